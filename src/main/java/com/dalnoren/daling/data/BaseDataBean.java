package com.dalnoren.daling.data;

/**
 * One backend reply, {"code":int,"msg":string,"response":any,"other":any}, read by Gson:
 * objects become maps, arrays lists.
 */
public class BaseDataBean {
    public int code;
    public String msg;
    public Object response;
    public Object other;
}
