package com.dalnoren.daling.bean;

/**
 * One row of the city picker: name, city code and the name's pinyin (used for sorting, the
 * letter index and search).
 */
public class ChooseCityBean {
    private String name;
    private String areaId;
    private String pinyin;

    public ChooseCityBean(String name, String areaId, String pinyin) {
        this.name = name;
        this.areaId = areaId;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getPinyin() {
        return pinyin;
    }
}
