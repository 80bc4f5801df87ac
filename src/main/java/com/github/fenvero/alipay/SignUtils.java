package com.github.fenvero.alipay;

import com.github.fenvero.config.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付签名
 */
public class SignUtils {

    /**
     * 按key排序拼接为 k=v&k=v
     */
    public static String getSignContent(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(params.get(key));
        }
        return sb.toString();
    }

    /**
     * 微信支付App签名：排序后的参数拼上商户API密钥，MD5后转大写
     */
    public static String genAppSign(PayReq req) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        String content = getSignContent(params) + "&key=" + Constants.WECHAT_API_KEY;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
