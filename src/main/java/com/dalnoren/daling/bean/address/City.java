/*
 * A city in a Province's list; it holds only Area's code and name.
 */
package com.dalnoren.daling.bean.address;

public class City extends Area {
}
