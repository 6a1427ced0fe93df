/*
 * Holds a chat contact's profile, read counters and VIP level, and serves height, weight, body
 * type and height-in-feet through IHeightWeight with getters that return the fields as stored.
 */
package com.telvelin.cecommon.data;

import java.util.Date;

public class ChatUserInfo implements IHeightWeight {
    public int Age;
    public String Area;
    public String BodyType;
    public int Gender;
    public int GiftReaded;
    public int Height;
    public String HeightFt;
    public String IconUrl;
    public Date LastActiveTime;
    public int MessageReaded;
    public String Name;
    public long UserId;
    public int VipLevel;
    public int VisitorReaded;
    public int Weight;

    @Override
    public String getBodyType() {
        return BodyType;
    }

    @Override
    public int getHeight() {
        return Height;
    }

    @Override
    public int getWeight() {
        return Weight;
    }

    @Override
    public String getHeightFt() {
        return HeightFt;
    }
}
