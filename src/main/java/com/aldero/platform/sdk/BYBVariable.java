package com.aldero.platform.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK接口结构类
 */
public class BYBVariable {
    private static final String scheme = "bybgameplatform";//游戏平台Scheme协议头

    private static String appid = "";//平台appid
    private static String objScheme = "";//第三方应用的Scheme

    /**
     * 获取游戏平台Scheme协议头
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * 将表单数据生成为Scheme
     *
     * @param formData 表单数据，格式为Key=value&Key=value.....
     */
    public String createData(String formData) {
        // formData is appended unchanged, so the caller must already have encoded its values.
        return getScheme() + "://?" + formData;
    }

    /**
     * 将json数据生成为Scheme
     *
     * @param obj json对象
     */
    public String createData(JSONObject obj) {
        return getScheme() + "://?" + obj2Formdata(obj);
    }

    //json转表单
    private String obj2Formdata(JSONObject data) {
        // Each value is read with getString, URL-encoded as UTF-8 and joined as key=value&, while
        // keys stay unencoded; {"ReqType":"pay","Nonce":"a b"} gives "ReqType=pay&Nonce=a+b".
        try {
            String formData = "";
            Iterator<String> iter = data.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = URLEncoder.encode(data.getString(key), "UTF-8");
                formData += key + "=" + value + "&";
            }
            // Drops the "&" added after the last pair.
            return formData.substring(0, formData.length() - 1);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    //设置平台APPID
    public void setAppID(String aid) {
        appid = aid;
    }

    //获取平台APPID
    public final String getAppID() {
        return appid;
    }

    //设置第三方应用的Scheme
    public void setObjScheme(String scheme) {
        objScheme = scheme;
    }

    //获取当前第三方应用的Scheme
    public final String getObjScheme() {
        return objScheme;
    }
}
