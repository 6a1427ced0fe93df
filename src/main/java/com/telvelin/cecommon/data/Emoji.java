package com.telvelin.cecommon.data;

/**
 * One emoji entry: group, ids, position, name, resource id and URL.
 */
public class Emoji {
	public String Group;
	public int Id;
	public int Index;
	public String Name;
	public int ResId;
	public String Url;
}
