/*
 * Holds a WeChat login result: openid, nickname, sex, avatar and access token.
 */
package com.dalnoren.daling.bean;

import java.io.Serializable;

public class WeiXinLoginReturnBean implements Serializable {
    public String openid;
    public String nickname;
    public String sex;
    public String headimgurl;

    public String access_token;
}
