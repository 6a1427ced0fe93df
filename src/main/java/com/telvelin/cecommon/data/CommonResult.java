package com.telvelin.cecommon.data;

/**
 * A generic result that carries an integer result code and a message.
 */
public class CommonResult {
	public String msg;
	public int result;
}
