/*
 * Records one gift sending: sender, time, gift and amount, with coin cost and charm gain kept as
 * strings.
 */
package com.telvelin.cecommon.data;

import java.util.Date;

public class UserSendGift
{
    public long SendId;
    public Date SendTime;
    public long SendUserId;
    public String SendUserIcon;  //存储路径不带域名
    public String SendUserName;
    public int Amount;
    public Gift Gift;
    public String CoinsCost;
    public String CharmIncrease;
}
