package com.dalnoren.daling.bean;

/**
 * Every field here, flags included, is a string, so compare values as text.
 */
public class TextMessageExtraBean {
    public String url; // 图片地址
    public String status; // 1 销售    2 求购
    public String is_fresh; // 是否是新上架的
    public String content_id; // id
    public String is_belong; // 是否是收藏的 0 否 1 是
}
