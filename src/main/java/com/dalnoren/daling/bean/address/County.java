/*
 * A distinct Area subtype that adds no fields or behavior.
 */
package com.dalnoren.daling.bean.address;

public class County extends Area {
}
