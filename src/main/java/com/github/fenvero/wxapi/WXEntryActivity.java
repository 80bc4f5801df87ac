/*
 * Receives WeChat SDK callbacks and, for a login authorization, turns the returned code into user
 * info off the main thread, then reports the outcome as a broadcast. onCreate and onNewIntent hand
 * the incoming intent to the SDK, which calls onReq or onResp; the activity finishes right after
 * either. A successful response starts a worker thread that calls the token endpoint and then the
 * userinfo endpoint through getJson. It broadcasts AUTH_SUCCESS with the user JSON, or
 * AUTH_FAILURE with the error text; a cancel broadcasts AUTH_CANCEL.
 */
package com.github.fenvero.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.github.fenvero.config.Constants;
import com.github.fenvero.utils.CommonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微信回调：登录授权的结果换取用户信息后以广播通知WebViewActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
        // If the SDK does not take the intent, no callback will come, so the activity closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newly delivered message.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                final String code = ((SendAuth.Resp) resp).code;
                // The two HTTP calls block, so they run on their own thread; finish() below runs
                // without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestUserInfo(code);
                    }
                }).start();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                sendBroadcast(new Intent("com.github.ecs.AUTH_CANCEL"));
            } else {
                // Any other code, such as ERR_AUTH_DENIED, sends the SDK's errStr, which may be
                // null.
                sendAuthFailure(resp.errStr);
            }
        }
        finish();
    }

    /**
     * 用code换取access_token，再获取用户信息
     */
    private void requestUserInfo(String code) {
        try {
            // Step one trades the one-time code for an access token and openid; every query value
            // is URL-encoded.
            JSONObject token = getJson(Constants.WECHAT_API_URL + "/sns/oauth2/access_token?appid="
                    + encode(Constants.WECHAT_APP_ID) + "&secret=" + encode(Constants.WECHAT_APP_SECRET)
                    + "&code=" + encode(code) + "&grant_type=authorization_code");
            // Step two uses that token and openid; a missing key makes getString throw, which ends
            // in a failure broadcast.
            JSONObject userInfo = getJson(Constants.WECHAT_API_URL + "/sns/userinfo?access_token="
                    + encode(token.getString("access_token")) + "&openid=" + encode(token.getString("openid")));
            Intent intent = new Intent("com.github.ecs.AUTH_SUCCESS");
            intent.putExtra("auth_data", userInfo.toString());
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            sendAuthFailure(e.getMessage());
        }
    }

    private JSONObject getJson(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        // getInputStream throws for HTTP error statuses; the exception goes up to requestUserInfo,
        // which broadcasts it as a failure.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CommonUtils.copy(in, out);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // Errors can arrive in a 200 body; optInt gives 0 when errcode is absent, so normal
            // bodies pass. For example {"errcode":40029,"errmsg":"invalid code"} throws with
            // message "invalid code".
            if (json.optInt("errcode") != 0) {
                throw new Exception(json.optString("errmsg"));
            }
            return json;
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    private void sendAuthFailure(String error) {
        Intent intent = new Intent("com.github.ecs.AUTH_FAILURE");
        intent.putExtra("auth_error", error);
        sendBroadcast(intent);
    }
}
