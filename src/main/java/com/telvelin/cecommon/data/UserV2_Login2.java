/*
 * Carries the member with options, an area list and a password.
 */
package com.telvelin.cecommon.data;

import java.util.List;

/**
 * 用户登录信息
 */
public class UserV2_Login2
{
    public Member.MemberWithOptions Member;  //和服务器接口中的Profile差不多。
    public List<AreaInfo> Area = null;// 地区显示信息
    public String password;
}
