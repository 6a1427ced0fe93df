/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.telvelin.cecommon.data;

public class VipPriceMap
{
}
