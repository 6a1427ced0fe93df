/*
 * An area entry with an abbreviation, an integer key and a display value.
 */
package com.telvelin.cecommon.data;

public class AreaInfo {
    public String Abbr;
	public int Key;
	public String Value;
}
