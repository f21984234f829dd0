/*
 * Connects a host app to an external platform app through URI schemes. init stores the application
 * context, the appid and the host's own scheme, then passes any query carried by the launching
 * Intent to the handler. pay and authorise put request fields into a JSONObject, have BYBVariable
 * turn it into a platform URI and open it with an ACTION_VIEW activity. Replies come back as an
 * Intent whose data URI query goes to the registered handler through openUrlListener. All state is
 * static and shared, so init must succeed before pay, authorise or isInstalled can use _var and
 * _context.
 */
package com.aldero.platform.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏平台SDK接口
 */
public class BYBSDK {

    /**
     * Holds the application context rather than the Activity, so it can be used after the caller
     * is gone.
     */
    public static Context _context = null;//应用上下文
    private static BYBVariable _var = null;//接口集成常量
    private static BYBHandler _handler = null;//处理器


    /**
     * SDK初始化
     *
     * @param act     应用Activity实例,传入Intent和Context
     * @param appid   平台appid
     * @param scheme  用以接收回调数据的scheme
     * @param handler SDK返回数据的处理器(可传null)
     */
    public static void init(Activity act, String appid, String scheme, BYBHandler handler) {
        if (act == null) {
            dialogTip("参数不能为空");
            return;
        }
        // Set before the appid and scheme checks so that dialogTip can show a Toast for those
        // failures; a failed init still leaves this set.
        _context = act.getApplicationContext();
        if (appid == null || appid.isEmpty()) {
            dialogTip("参数不能为空");
            return;
        }
        if (scheme == null || scheme.isEmpty()) {
            dialogTip("参数不能为空");
            return;
        }
        // BYBVariable keeps its fields in static storage, so the values written here are shared by
        // every instance.
        _var = new BYBVariable();
        _var.setAppID(appid);
        _var.setObjScheme(scheme);
        _handler = handler;
        // Handles the Intent that started the Activity, so a reply delivered at launch reaches the
        // handler set just above; later Intents need their own openUrlListener call.
        openUrlListener(act.getIntent());
    }

    /**
     * 设置SDK返回结果处理器
     *
     * @param handler SDK返回数据的处理器
     */
    public static void setListener(BYBHandler handler) {
        // Replaces the handler from init; passing null stops delivery in openUrlListener.
        _handler = handler;
    }

    /**
     * 调起游戏平台付款
     *
     * @param prepayid  预支付订单号
     * @param nonce     随机字符串
     * @param timestamp 时间戳
     * @param sign      签名
     */
    public static void pay(String prepayid, String nonce, String timestamp, String sign) {
        // The fields are checked in order, only the first empty one is reported, and nothing is
        // sent.
        if (prepayid == null || prepayid.isEmpty()) {
            dialogTip("prepayid不能为空");
            return;
        }
        if (nonce == null || nonce.isEmpty()) {
            dialogTip("nonce不能为空");
            return;
        }
        if (timestamp == null || timestamp.isEmpty()) {
            dialogTip("timestamp不能为空");
            return;
        }
        if (sign == null || sign.isEmpty()) {
            dialogTip("sign不能为空");
            return;
        }
        try {
            // Scheme tells the platform where to send its reply, and each value is URL-encoded
            // when the URI is built.
            JSONObject para = new JSONObject();
            para.put("ReqType", "pay");
            para.put("AppID", _var.getAppID());
            para.put("PrepayID", prepayid);
            para.put("Nonce", nonce);
            para.put("TimeStamp", timestamp);
            para.put("sign", sign);
            para.put("Scheme", _var.getObjScheme());
            para.put("PackageName", _context.getPackageName());
            openAppByScheme(_var.createData(para));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户授权
     */
    public static void authorise() {
        try {
            JSONObject para = new JSONObject();
            para.put("ReqType", "auth");
            para.put("AppID", _var.getAppID());
            para.put("PackageName", _context.getPackageName());
            para.put("Scheme", _var.getObjScheme());
            openAppByScheme(_var.createData(para));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //根据传入参数打开游戏平台
    private static void openAppByScheme(String para) {
        Log.d("openAppByScheme", para);
        // The whole request travels as the query of the platform URI; if no app handles it, the
        // exception is only printed and the caller gets no signal.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(para));
        // NEW_TASK is required because startActivity is called on the application context, not on
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            _context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取Intent中携带的跳转参数，有数据时交给处理器处理
     *
     * @param intent Activity Intent对象
     */
    public static void openUrlListener(Intent intent) {
        // A null intent throws NullPointerException at getData, which is caught and printed.
        try {
            Uri uri = intent.getData();
            if (uri == null)
                return;
            String data = uri.getQuery();
            if (data == null || data.isEmpty())
                return;
            Log.d("openUrlListener", data);
            // The handler receives the whole query string unparsed, such as "a=1&b=2".
            if (_handler != null)
                _handler.handleBack(data);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测游戏平台是否已安装
     *
     * @return 检测结果 {@link Boolean}
     */
    public static Boolean isInstalled() {
        return checkAppInstalled("com.byb.game.platform");
    }


    /**
     * 弹出提示框
     *
     * @param content 提示框文本内容
     */
    private static void dialogTip(String content) {
        // Before init sets _context there is no context for a Toast, so the message goes to the
        // log instead.
        if (_context == null) {
            Log.w("dialogTip", content);
            return;
        }
        Toast.makeText(_context, content, Toast.LENGTH_LONG).show();

    }

    /**
     * 检测APP是否安装
     *
     * @param pkgName APP包名
     * @return 检测结果
     */
    private static boolean checkAppInstalled(String pkgName) {
        if (pkgName == null || pkgName.isEmpty())
            return false;
        PackageInfo packageInfo;
        try {
            // A missing package throws NameNotFoundException, which makes the method return false.
            packageInfo = _context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
