/*
 * A private photo's id and URL, with a helper that lists URLs.
 */
package com.telvelin.cecommon.data;

import java.util.ArrayList;
import java.util.List;

public class PrivatePhoto {
	public long PhotoId;
	public String PhotoUrl;
	
	/**
	 * Lists URLs in input order with nulls kept; an empty input gives an empty list.
	 */
	public static List<String> getUrlsList(List<PrivatePhoto> photos) {
		List<String> urls = new ArrayList<>();
		for (PrivatePhoto p: photos) {
			urls.add(p.PhotoUrl);
		}
		return urls;
	}
}
