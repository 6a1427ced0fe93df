/*
 * Register reply: member with options, area list, password and numeric id.
 */
package com.telvelin.cecommon.data;

import java.util.List;

public class UserV2_Register
{
    public Member.MemberWithOptions Member;  //和服务器接口中的Profile差不多。
    public List<AreaInfo> Area = null;
    public String password;
    public long id;
}
