/*
 * Holds the reply code, the only field read from a push reply.
 */
package com.solrovel.entity;

//推送应答
public class PushObj {
	public String ReplyCode;
}
