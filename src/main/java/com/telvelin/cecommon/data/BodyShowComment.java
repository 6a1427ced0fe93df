/*
 * One comment on a body-show post, with its author, text and time fields.
 */
package com.telvelin.cecommon.data;

import java.util.Date;

public class BodyShowComment {
    public Date CommmentTime;
    public String Content;
    public String DispayCommmentTime;
    public String HeadIcon;
    public long UserId;
    public String UserName;
}
