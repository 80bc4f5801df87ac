/*
 * Tests the bridge calls that use device features: QR scanning, location, photo picking and image
 * download, plus the long-press image menu. Each test grants the permissions it needs, calls a
 * bridge method, runs the main looper and checks the started intent, dialog, toast or the
 * javascript: URL handed to the page.
 */
package com.github.fenvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.amap.api.location.AMapLocation;
import com.github.fenvero.utils.LocationProvider;
import com.sun.net.httpserver.HttpServer;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * NATIVE graphics makes Bitmap.compress in jpeg() produce real JPEG bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest extends AppTest {

    @Test
    public void scanOpensScannerOnceAndQuotesTheCode() {
        grant(Manifest.permission.CAMERA);
        // Called twice before the looper runs; only one scanner start is expected, as the null
        // from the second started() shows.
        bridge.JsOpenScanFunction("onScan");
        bridge.JsOpenScanFunction("onScan");
        idle();
        Intent scan = started();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertNull(started());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "a'b\"c"));
        // The text reaches the page as a double-quoted string: the double quote is escaped as \"
        // and the single quote left alone.
        assertEquals("javascript:onScan(\"a'b\\\"c\")", url());
        // Result type 2 ends in the failed-decode toast instead of a page call.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", toast());
    }

    @Test
    public void locationFixReachesThePageAndErrorsToast() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bridge.JsStartLocationFunction("onLoc");
        idle();
        // A loading dialog shows while the first fix is awaited.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The field is read by reflection so the test can feed fixes straight to the provider's
        // listener.
        Field field = WebViewActivity.class.getDeclaredField("locationProvider");
        field.setAccessible(true);
        LocationProvider provider = (LocationProvider) field.get(activity);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        fix.setProvince("上海市");
        fix.setCity("上海市");
        fix.setDistrict("黄浦区");
        fix.setAddress("南京东路1号");
        provider.mLocationListener.onLocationChanged(fix);
        idle();
        assertFalse(loading.isShowing());
        // The fix goes to the page as one single-quoted JSON string, with latitude and longitude
        // as strings, e.g. 31.5 becomes "31.5".
        assertEquals("javascript:onLoc('{\"marsLat\":\"31.5\",\"marsLon\":\"121.25\",\"province\":\"上海市\",\"city\":\"上海市\","
                + "\"district\":\"黄浦区\",\"address\":\"南京东路1号\"}')", url());
        AMapLocation error = new AMapLocation("gps");
        // With an error code set, the activity toasts the error info instead of calling the page.
        error.setErrorCode(12);
        error.setErrorInfo("缺少定位权限");
        provider.mLocationListener.onLocationChanged(error);
        idle();
        // startsWith, since more text may follow the error info.
        assertTrue(toast().startsWith("定位失败：缺少定位权限"));
    }

    @Test
    public void pickedPhotoReachesThePageAsBase64() {
        // With no callback name and no permissions yet, no chooser dialog appears.
        bridge.JsCallPickPhoto("");
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // Of the two calls, the result goes to the second callback, onPhoto, as the final
        // assertion shows.
        bridge.JsCallPickPhoto("onAvatar");
        bridge.JsCallPickPhoto("onPhoto");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), "从相册选择");
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver answers this URI with the JPEG bytes, so the activity can read the
        // picked photo.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Only the data URL form is checked; the Base64 body itself is not compared.
        assertTrue(url(), url().matches("javascript:onPhoto\\('data:image/jpg;base64,[A-Za-z0-9+/=]+'\\)"));
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 4x4 bitmap at quality 90 makes a small valid JPEG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    @Test
    public void imageDownloadSavesToGalleryAndLongPressOffersBrowser() throws Exception {
        // An empty URL fails at once with the wrong-path toast.
        bridge.JsDownloadImageFunction("");
        idle();
        assertEquals("下载失败，下载路径不正确", toast());
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        byte[] jpeg = jpeg();
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/a.jpg", exchange -> {
            exchange.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jpeg);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            bridge.JsDownloadImageFunction(base + "/img/a.jpg");
            // The download runs off the main thread; await polls until the saved-to-gallery toast
            // appears.
            await(() -> "图片保存图库成功".equals(toast()));
            // No context serves this path, so the server answers 404 and the download fails.
            bridge.JsDownloadImageFunction(base + "/img/missing.jpg");
            await(() -> "下载失败".equals(toast()));
        } finally {
            server.stop(0);
        }

        // Long-press on an image hit result should offer to open that image URL in a browser.
        web.setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                android.webkit.WebView.HitTestResult.IMAGE_TYPE, "https://m.shop.example/a.jpg"));
        web.getOnLongClickListener().onLongClick(page);
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "在浏览器中打开"));
        assertEquals("https://m.shop.example/a.jpg", started().getDataString());
    }
}
