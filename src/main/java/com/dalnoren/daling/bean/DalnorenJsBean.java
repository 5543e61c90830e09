/*
 * Carries a protocol name, an arbitrary payload object and a callback name.
 */
package com.dalnoren.daling.bean;

/**
 * 客户端给服务器发送的消息
 */
public class DalnorenJsBean {
    public String protocol;
    public Object data;
    public String callback;
}
