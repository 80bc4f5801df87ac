/*
 * Tests payment and WeChat login: WeChat pay checks, the WeChat and Alipay signing helpers,
 * Alipay's result broadcast, Alipay auth result parsing and the WeChat login round trip. The login
 * test runs a local HTTP server answering like the WeChat API and points Constants.WECHAT_API_URL
 * at it. It feeds SDK responses to WXEntryActivity through answer; the resulting broadcasts reach
 * the web activity, which makes a page call or a toast.
 */
package com.github.fenvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.github.fenvero.alipay.AuthResult;
import com.github.fenvero.alipay.SignUtils;
import com.github.fenvero.alipay.util.OrderInfoUtil2_0;
import com.github.fenvero.config.Constants;
import com.github.fenvero.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentLoginTest extends AppTest {

    @Test
    public void wechatPayNeedsWechatAndAllKeys() {
        // WeChat is not installed on the test device, so a complete order only yields the
        // environment toast.
        bridge.wxpay("{\"appId\":\"wx1\",\"partner\":\"p\",\"nonceStr\":\"n\",\"package\":\"prepay_id=wx99\",\"timeStamp\":\"1\",\"targetUrl\":\"t\"}");
        idle();
        assertEquals(activity.getString(R.string.wechat_environment), toast());
        // reset clears the recorded toast, so the null check below means no new toast.
        ShadowToast.reset();
        // With only appId, no toast at all: the call stops before the install check.
        bridge.wxpay("{\"appId\":\"wx1\"}");
        idle();
        assertNull(toast());
    }

    @Test
    public void wechatPaySignIsUpperMd5OfSortedFieldsAndKey() throws Exception {
        PayReq req = new PayReq();
        req.appId = "wx1";
        req.partnerId = "p";
        req.prepayId = "wx99";
        req.packageValue = "Sign=WXPay";
        req.nonceStr = "n";
        req.timeStamp = "1";
        // Expected sign input: lowercase keys in ascending order joined with &, then &key= and the
        // API key; the sign is its uppercase hex MD5.
        String content = "appid=wx1&noncestr=n&package=Sign=WXPay&partnerid=p&prepayid=wx99&timestamp=1&key=" + Constants.WECHAT_API_KEY;
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"))) {
            // %02X writes two uppercase hex digits per byte, so the 16-byte digest becomes 32
            // characters.
            md5.append(String.format("%02X", b));
        }
        assertEquals(md5.toString(), SignUtils.genAppSign(req));
    }

    @Test
    public void alipayRunsPayTaskAndBroadcastsItsAnswer() throws Exception {
        // Here the pay task does not succeed, so its first broadcast is PAY_FAILURE carrying the
        // pay_result_error text.
        bridge.alipay("{\"orderNumber\":\"N1\",\"payables\":\"0.01\",\"noticeUrl\":\"notify\",\"tragetUrl\":\"t\"}");
        // The pay task answers from another thread; wait for its broadcast.
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent answer = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.github.ecs.PAY_FAILURE", answer.getAction());
        assertEquals(activity.getString(R.string.pay_result_error), answer.getStringExtra("pay_error"));
    }

    @Test
    public void alipayOrderIsSignedWithRsa2() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // A fresh 2048-bit key, PKCS#8-encoded as getEncoded gives it, replaces the configured key
        // so the sign can be checked with the matching public key.
        Constants.ALIPAY_RSA2_PRIVATE = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("", "Shop", "Pay", "N1", "0.01", "https://n");
        assertEquals("YOUR_ALIPAY_APP_ID", params.get("app_id"));
        assertTrue(params.get("biz_content").contains("\"out_trade_no\":\"N1\""));
        String sign = OrderInfoUtil2_0.getSign(params);
        Signature verify = Signature.getInstance("SHA256WithRSA");
        verify.initVerify(keys.getPublic());
        verify.update(SignUtils.getSignContent(params).getBytes("UTF-8"));
        // getSign returns sign= plus the URL-encoded Base64 signature; substring(5) drops the
        // five-character prefix before decoding.
        assertTrue(verify.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
        Map<String, String> sorted = new HashMap<>();
        sorted.put("b", "2");
        sorted.put("a", "1");
        // getSignContent sorts keys, so inserting b then a still yields a=1&b=2.
        assertEquals("a=1&b=2", SignUtils.getSignContent(sorted));
    }

    @Test
    public void authResultReadsCodesFromResult() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        // The result holds key="value" pairs joined by &; AuthResult strips the quotes, giving 200
        // and A1.
        raw.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"");
        AuthResult result = new AuthResult(raw, true);
        assertEquals("9000", result.getResultStatus());
        assertEquals("200", result.getResultCode());
        assertEquals("A1", result.getAuthCode());
    }

    @Test
    public void wechatLoginAnswerReachesThePage() throws Exception {
        // With WeChat absent the login call only toasts.
        bridge.JsWechatLoginFunction("{\"appId\":\"wx1\"}");
        idle();
        assertEquals(activity.getString(R.string.wechat_environment), toast());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> reply(exchange,
                exchange.getRequestURI().getQuery().contains("code=C1") ? "{\"access_token\":\"T\",\"openid\":\"O1\"}" : "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
        server.createContext("/sns/userinfo", exchange -> reply(exchange,
                "{\"openid\":\"O1\",\"nickname\":\"Li'Lei\",\"sex\":1,\"headimgurl\":\"https://img/1\"}"));
        server.start();
        // Sends WXEntryActivity's requests to the local server; this static field stays changed
        // for later tests in the same run.
        Constants.WECHAT_API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            answer(BaseResp.ErrCode.ERR_OK, "C1", null);
            await(() -> url().startsWith("javascript:H5_APPLogin"));
            // openid, nickname and headimgurl arrive as double-quoted JSON strings, so slashes
            // show as \/ and the nickname's single quote passes unchanged; sex arrives as '1' and
            // the fourth argument is empty.
            assertEquals("javascript:H5_APPLogin(\"O1\",\"Li'Lei\",'1','',\"https:\\/\\/img\\/1\")", url());
            answer(BaseResp.ErrCode.ERR_OK, "BAD", null);
            // The token error's errmsg reaches the user as a toast.
            await(() -> "invalid code".equals(toast()));
        } finally {
            server.stop(0);
        }
        // Cancel and denied responses make no HTTP call, so they can run after the server stops.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, null);
        idle();
        assertEquals(activity.getString(R.string.auth_cancel), toast());
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null);
        idle();
        assertEquals(activity.getString(R.string.auth_error), toast());
    }

    /**
     * Sends status 200 with the exact body length so the client reads the whole body.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** WeChat hands its answer to the app's WXEntryActivity through the SDK's own channel. */
    private void answer(int errCode, String code, String errStr) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.code = code;
        resp.state = "wechat_sdk_auth";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The wrapper reports WeChat's package name as the sender's; send must return true, and
        // the activity it starts is read back by started() to build WXEntryActivity.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        Robolectric.buildActivity(WXEntryActivity.class, started()).setup();
    }
}
