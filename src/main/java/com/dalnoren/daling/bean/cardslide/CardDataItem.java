package com.dalnoren.daling.bean.cardslide;

public class CardDataItem {
    public String birthday; // 生日
    public String xingzuo; // 星座 双子
    public String age; // 年龄
    public String userid; // 用户Id
    public String userName; // 用户名
    public String imagePath; // 用户头像
    public String characterLabel; // 性格标签 户外派 夜店派
    public String hobbyLabel;  // 私人定制
    public String gender;
    /**
     * Photo count is held as a string, so parse it before doing arithmetic.
     */
    public String photosNum;
}
