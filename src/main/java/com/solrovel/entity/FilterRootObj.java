/*
 * One filter group: its index, id, name and the list of selectable values it offers.
 */
package com.solrovel.entity;

import java.util.ArrayList;

public class FilterRootObj {
	public int intFilterIndex;
	public String strFilterId;
	public String strFilterName;
	public ArrayList<FilterValueObj> lsFilterValue;
}
