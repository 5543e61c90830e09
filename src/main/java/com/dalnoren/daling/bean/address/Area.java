package com.dalnoren.daling.bean.address;

/**
 * A place of assets/city.json: its code (an adcode) and name. fastjson fills it through the
 * setters.
 */
public class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
