/*
 * Holds a member together with their body shows and private photos.
 */
package com.telvelin.cecommon.data;

import java.util.List;

public class ProfileWithBodyShows
{
    public List<BodyShow> BodyShows;
    public Member Member;
    public List<PrivatePhoto> PrivatePhotos;
}
