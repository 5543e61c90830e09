/*
 * Callback contract for server requests whose reply is parsed into a BaseDataBean, with separate
 * paths for an unusable reply and a technical error.
 */
package com.dalnoren.daling.retrofit.utils;

import com.dalnoren.daling.data.BaseDataBean;

/**
 * 服务器请求结果回调，返回数据封装为 BaseDataBean
 */
public interface BaseListener {
    /**
     * Receives the parsed reply when the request returns usable data.
     */
    void onSuccess(BaseDataBean baseDataBean);
    /**
     * 访问失败说明没有得到合适的数据返回
     */
    void onFailure(BaseDataBean baseDataBean);
    /**
     * 访问出错，说明是技术异常
     */
    void onError(String error);
}
