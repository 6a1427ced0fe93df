package com.telvelin.cecommon.data;

/**
 * 回复消息后显示前显示提示信息
 */
public class ReplyMsgAlertInfo
{
    public int FreeMessageCount;	// 非VIP一天的免费提醒次数

    /**
     * "Alert": true,//如果免费提醒次数已经用完，此值返回true
     //     "AlertTitle": "",//alert显示的标题
     //     "AlertContent": "",//alert显示的内容
     //     "AlertOption": "",//选项，0 ->告知本地显示提醒信息，中间以分号分割：无免费提醒次数和充值两项都显示，多个提醒次数间用,分割；0;1;2;3;4;5,6,7,8,9,10
     //     "AlertGoButtonText": "开通VIP",
     //     "AlertCancelButtonText": "取消",
     */

    public boolean Alert;
    public String AlertTitle;
    public String AlertContent;
    public String AlertOption;
    public String AlertGoButtonText;
    public String AlertCancelButtonText;
}
