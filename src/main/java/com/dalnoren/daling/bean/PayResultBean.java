/*
 * Holds a payment result's goods number and payment order serial, as strings.
 */
package com.dalnoren.daling.bean;

public class PayResultBean {
    public String goods_no;
    public String pay_ordersn;

}
