/*
 * Photo and recording URLs of a body-show entry, plus a helper that lists the photo URLs.
 */
package com.telvelin.cecommon.data;

import java.util.ArrayList;
import java.util.List;

public class BodyShowSummary {
    public long BodyShowId;
    public String PhotoUrl;
    public String PhotoUrlIcon;
	public String RecordingUrl;
	
    /**
     * Keeps input order and null entries, and accepts lists of subclasses such as BodyShow.
     */
    public static List<String> getUrls(List<? extends BodyShowSummary> bodyShows) {
        List<String> urls = new ArrayList<>();
        for (BodyShowSummary b : bodyShows) {
            urls.add(b.PhotoUrl);
        }
        return urls;
    }
}
