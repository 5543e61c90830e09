/*
 * Serializable wrapper holding only a tag string to return on callback.
 */
package com.dalnoren.daling.bean;

import java.io.Serializable;

public class JsCallBackDataBean implements Serializable {
    public String returnTag;
}
