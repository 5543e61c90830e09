/*
 * Holds one configurable menu row's display title and return tag.
 */
package com.dalnoren.daling.bean;

import java.io.Serializable;

public class ConfigMenuDataBean implements Serializable{

    public String title;  // 列表名称
    public String returnTag; // 当点击该项时，将该字段回调给服务器
}
