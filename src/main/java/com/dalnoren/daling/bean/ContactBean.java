/*
 * Holds one address-book contact for lists, serializable so whole entries can be passed along.
 */
package com.dalnoren.daling.bean;

import java.io.Serializable;

/**
 * @description 通讯录列表数据实体
 */

public class ContactBean implements Serializable {

    public String phone;
    public String userid;
    public String avatar;
    public String nickname;
    public String level;  // 头像等级
    public String gender; //性别 男 女
    public String age;   // 年龄
    public String property; //属性
    public String moto;  // 个性签名
    public String province;
    public String ordervip;
    public String vip;   // 会员 0 普通会员 1 金牌会员 2 蓝牌会员 5钻石会员
    public String letters;  // 首字母
    public String nameSpelling; // 名字拼音
    public String url;
    /**
     * Selection flag for pick lists; both constructors leave it false.
     */
    public boolean isChoosed = false;

    /**
     * Short form for entries that need only identity, avatar, name, membership tier and link;
     * every other field stays null and isChoosed stays false.
     */
    public ContactBean(String userid, String avatar, String nickname, String vip, String url) {
        this.userid = userid;
        this.avatar = avatar;
        this.nickname = nickname;
        this.vip = vip;
        this.url = url;
    }

    /**
     * Full form, assigning each argument to its same-named field; phone is not among the arguments
     * and stays null here too.
     */
    public ContactBean(String userid, String avatar, String nickname, String level,
                       String gender, String age, String property, String moto, String province,
                       String ordervip, String vip, String letters,
                       String nameSpelling,String url) {
        this.userid = userid;
        this.avatar = avatar;
        this.nickname = nickname;
        this.level = level;
        this.gender = gender;
        this.age = age;
        this.property = property;
        this.moto = moto;
        this.province = province;
        this.ordervip = ordervip;
        this.vip = vip;
        this.letters = letters;
        this.nameSpelling = nameSpelling;
        this.url = url;
    }

    /**
     * Only accessor in the class; every other field is read directly.
     */
    public String getLetters() {
        return letters;
    }
}
