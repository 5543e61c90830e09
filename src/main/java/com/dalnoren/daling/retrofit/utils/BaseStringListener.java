/*
 * Callback contract like BaseListener, but the reply is handed over unparsed as a string.
 */
package com.dalnoren.daling.retrofit.utils;

/**
 * 服务器请求结果回调，返回数据以字符串的形式返回
 */
public interface BaseStringListener {
    /**
     * Gets the raw response text on success.
     */
    void onSuccess(String response);
    /**
     * 访问失败说明没有得到合适的数据返回。返回数据以字符串的形式返回
     */
    void onFailure(String response);
    /**
     * 访问出错，说明是技术异常
     */
    void onError(String error);
}
