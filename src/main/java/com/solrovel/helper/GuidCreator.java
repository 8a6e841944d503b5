/*
 * Each instance draws one random UUID when it is created and returns the same 36-character text
 * from every toString call.
 */
package com.solrovel.helper;

import java.util.UUID;

//GUID生成(带"-")
public class GuidCreator {

	private final String guid = UUID.randomUUID().toString();

	@Override
	public String toString() {
		return guid;
	}
}
