/*
 * Holds one chat-list conversation as public string fields, serializable so it can be passed along
 * whole. Identity rests on chatid alone, so two entries with different timestamps or unread counts
 * still match in list lookups and hash collections.
 */
package com.dalnoren.daling.bean;

import java.io.Serializable;

/**
 * 单聊时的实体bean
 */
public class ChatItemDataBean implements Serializable {
    public String propositionId;
    public String id;
    public String chatid;
    public String avatar;
    public String updatetime;
    public String lasttime;
    public String lastcontent;
    /**
     * Counts are kept as strings, and a new entry starts at "0" rather than null.
     */
    public String unreadcount = "0";
    public String kind;        //sale 售卖  proposition 求购
    public String pairdate;   //约会时间
    //是否是圈子主人/是否是群主
    public String groupOwnerId;
    //私聊的标签,name是Nickname  group的标签,name是groupName
    public String name;
    public String isTop = "0";
    public String skillid;  //技能id


    //只按chatid判断是否为同一会话
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ChatItemDataBean) {
            ChatItemDataBean chatItemDataBean = (ChatItemDataBean) o;
            return this.chatid.equals(chatItemDataBean.chatid);
        } else {
            // Reached only for null or a non-ChatItemDataBean argument, where Object's identity
            // check returns false.
            return super.equals(o);
        }
    }

    // 与equals一致,按chatid取哈希值
    @Override
    public int hashCode() {
        return chatid != null ? chatid.hashCode() : 0;
    }
}
