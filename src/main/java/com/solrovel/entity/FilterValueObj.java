/*
 * One filter option: its index, key name, key value and a selected flag.
 */
package com.solrovel.entity;

public class FilterValueObj {
	public int intIndex;
	public String strKeyName;
	public String strKeyValue;
	public boolean isSelect;

}
