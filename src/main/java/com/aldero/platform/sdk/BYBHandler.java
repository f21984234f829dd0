package com.aldero.platform.sdk;

/**
 * SDK用于处理平台回调数据的Handler
 */
public interface BYBHandler {
    /***
     * 自定义回调处理事件
     * @param result - 回调结果数据
     */
    public void handleBack(String result);
}
