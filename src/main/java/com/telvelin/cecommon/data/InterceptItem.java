package com.telvelin.cecommon.data;

/**
 * One profile item tied to an InterceptItemEnum type, with its value, server parameter name and
 * edit flag.
 */
public class InterceptItem {
	public CoreEnums.InterceptItemEnum interceptType;
	public boolean isNotEdit;
	public String serverParamName;
	public String value;
}
