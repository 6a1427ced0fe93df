/*
 * Server reply for a WeChat prepay order; WXPayPresenterImpl stores orderNO and copies the signing
 * fields into a PayReq.
 */
package com.telvelin.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class WeiChatCreateOrder
{
    public String orderNO; //订单号
    public String appid;    //微信appid
    public String prepayid;
    public String timestamp;
    public String partnerid;
    public String sign;
    @SerializedName("package") // "package" 是 Java 关键字
    public String package_;
    public String noncestr;
    public String return_code;
    public String return_msg;
}
