/*
 * Online user count and a shake time interval, returned together.
 */
package com.telvelin.cecommon.data;

public class AppInfos {
	public int OnlineUsers;
	public long ShakeTimeInterval;
}
