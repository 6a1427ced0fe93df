/*
 * A full body-show post that adds text, author, timing, gift and love counts to the photo and
 * recording URLs inherited from BodyShowSummary.
 */
package com.telvelin.cecommon.data;

import java.util.Date;

public class BodyShow extends BodyShowSummary {
    public int CommmentsCount;
    public String Content;
    public String DisplayPubishTime;
    public int GiftCount;
    public String GiftUrl;
    private String[] giftUrls;
    public String[] GiftUrls;
    public String HeadIcon;
    public int LoveCount;
    public Date PublishTime;
    public String Title;
    public long UserId;
    public String UserName;
}
