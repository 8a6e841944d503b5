/*
 * Pairs one top-level entity with the list of entities loaded under it.
 */
package com.solrovel.main;

import com.solrovel.entity.ZWModelEntity;

import java.util.ArrayList;

public class GovBean {

	public ZWModelEntity zWModelEntity;
	public ArrayList<ZWModelEntity> list;
	
}
