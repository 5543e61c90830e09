/*
 * Declares the chainable setup calls and the response parsing that MyBasePresenter implements,
 * with progressShow and addRequestParams returning the presenter.
 */
package com.dalnoren.daling.retrofit.utils;

import com.dalnoren.daling.data.BaseDataBean;

import java.util.Map;

import retrofit2.Response;

public interface PresenterInterface {

    MyBasePresenter progressShow(boolean isShowProgress, String msg);//显示圈圈

    MyBasePresenter addRequestParams(Map<String, ?> requestData);

    BaseDataBean resolveResponse(Response<String> response);//处理返回的内容
}
