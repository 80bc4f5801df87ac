/*
 * Wraps an AMap location client set up for a single high-accuracy fix with address lookup, no
 * location cache and a 15 s HTTP timeout. The listener given to getInstance receives the results.
 * Callers call start to request a fix, stop to halt it, and destroy to release the client.
 */
package com.github.fenvero.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationProvider{
    private Context mContext          = null;
    private AMapLocationClient mLocationClient      = null;
    public  AMapLocationListener mLocationListener = null;
    public  AMapLocationClientOption mLocationOption = null;
    /**
     * The lock is per instance, so it only orders calls made on the same provider.
     */
    private Object objLock = new Object();

    private LocationProvider(Context context, AMapLocationListener listener) {
        mContext = context;
        mLocationListener = listener;
        synchronized (objLock) {
            if(mLocationClient == null) {
                mLocationClient = new AMapLocationClient(mContext);
                // Builds or reuses the cached options and applies them before the listener is
                // attached.
                mLocationClient.setLocationOption(getDefaultLocationClientOption());
                mLocationClient.setLocationListener(mLocationListener);
            }
        }
    }

    /**
     * 获取LocationProvider的实例
     */
    public static LocationProvider getInstance(Context context, AMapLocationListener listener) {
        // Creates a new provider on every call, so each call owns its own client and lock.
        return new LocationProvider(context, listener);
    }
    /**
     * 初始化定位参数
     */
    public AMapLocationClientOption getDefaultLocationClientOption() {
        // The options are built once per provider and cached in the public field, so later calls
        // return that same object.
        if(mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocation(true);
            mLocationOption.setNeedAddress(true);
            // 15000 ms is 15 seconds.
            mLocationOption.setHttpTimeOut(15000);
            mLocationOption.setLocationCacheEnable(false);
        }
        return mLocationOption;
    }

    /**
     * 开始定位
     */
    public void start(){
        synchronized (objLock) {
            if(mLocationClient != null) {
                mLocationClient.startLocation();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stop(){
        synchronized (objLock) {
            if(mLocationClient != null) {
                mLocationClient.stopLocation();
            }
        }
    }

    /**
     * 销毁定位
     */
    public void destroy(){
        synchronized (objLock) {
            if(mLocationClient != null) {
                // Calls the client's onDestroy but keeps the reference, so the null checks in
                // start and stop still pass afterwards.
                mLocationClient.onDestroy();
            }
        }
    }

}
