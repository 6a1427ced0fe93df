package com.telvelin.cecommon.data;

import java.util.Date;

/**
 * A message's id, user id, content and time.
 */
public class Message {
    public String Content;
    public long MessageId;
    public Date Time;
    public long UserId;
}
