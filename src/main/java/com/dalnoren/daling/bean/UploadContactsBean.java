/*
 * Pairs a contact name with a phone number for upload; the empty constructor leaves both null.
 */
package com.dalnoren.daling.bean;

import java.io.Serializable;

public class UploadContactsBean implements Serializable {

    public UploadContactsBean(){}

    public UploadContactsBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String name;
    public String phone;
}
