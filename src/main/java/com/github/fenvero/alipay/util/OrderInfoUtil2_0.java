package com.github.fenvero.alipay.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.github.fenvero.alipay.SignUtils;
import com.github.fenvero.config.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝App支付订单参数与RSA2签名
 */
public class OrderInfoUtil2_0 {

    /**
     * 构造App支付订单参数
     *
     * @param appId     支付宝应用ID，为空时取Constants中的配置
     * @param subject   商品名称
     * @param body      商品描述
     * @param orderNo   订单号
     * @param price     价格
     * @param notifyUrl 异步通知地址
     */
    public static Map<String, String> buildOrderParamMap(String appId, String subject, String body,
                                                         String orderNo, String price, String notifyUrl) {
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("timeout_express", "30m");
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
            bizContent.put("total_amount", price);
            bizContent.put("subject", subject);
            bizContent.put("body", body);
            bizContent.put("out_trade_no", orderNo);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", TextUtils.isEmpty(appId) ? Constants.ALIPAY_APP_ID : appId);
        params.put("biz_content", bizContent.toString());
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        params.put("notify_url", notifyUrl);
        return params;
    }

    /**
     * 用Constants中的RSA2私钥对参数签名，返回 sign=URL编码后的签名
     */
    public static String getSign(Map<String, String> params) {
        String sign = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(Constants.ALIPAY_RSA2_PRIVATE, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(key);
            signature.update(SignUtils.getSignContent(params).getBytes("UTF-8"));
            sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            Log.e("OrderInfoUtil2_0", "RSA2签名失败，请检查Constants.ALIPAY_RSA2_PRIVATE", e);
        }
        return "sign=" + sign;
    }
}
