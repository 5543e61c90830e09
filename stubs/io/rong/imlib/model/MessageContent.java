// Stand-in for RongCloud IMLib's MessageContent (not served here): the body of a message, optionally
// carrying the sender's UserInfo.
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
