/*
 * Chat message carrying read state, content and behavior types, and a recipient;
 * getOtherSideUserId returns ToUserId when the current user sent it, otherwise UserId.
 */
package com.telvelin.cecommon.data;

import com.telvelin.cecommon.utils.MyProfileUtil;

public class RichMessage extends Message
{
    public CoreEnums.DBReaded Readed = CoreEnums.DBReaded.NotRead;
    public int ContentType;	//0普通消息，1图片，2帖子；
    public int BehaviorType;//客户端可不管，在这里简单判断一下修改Content发送就行，参考描述：0、无操作；1、更新聊天窗口礼物列表;2、更新聊天窗口礼物爆灯；3、金额改变动画
    public long ToUserId;

    public long getOtherSideUserId()
    {
        return this.UserId == MyProfileUtil.myId() ? this.ToUserId : this.UserId;
    }
}
