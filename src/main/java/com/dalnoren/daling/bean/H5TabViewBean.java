/*
 * Holds one tab's title, callback tag and content as key-value maps.
 */
package com.dalnoren.daling.bean;

import java.util.ArrayList;
import java.util.Map;

public class H5TabViewBean {
    public String title;
    public String callbackTag;
    public ArrayList<Map<String, Object>> content;
}
