package com.telvelin.cecommon.data;

import java.util.List;

public class VipPrice
{
    public int VipLevel;//         int VIP等级 1:VIP 1;VIP 3; 2：VIP 6;VIP 12; 3:女士赠送vip
    public String DiscountDesc;//    string 优惠文本
    public List<com.telvelin.cecommon.data.PriceList> PriceList;
}
