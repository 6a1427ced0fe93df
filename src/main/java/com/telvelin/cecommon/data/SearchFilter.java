package com.telvelin.cecommon.data;

public class SearchFilter
{
    public String Province = "0";//省份 返回省份里面的列表 0代表任意 (必填)
    public boolean IsOnline; // 是否显示在线用户 默认否
    public int OnlineFlag;//只获取在线用户。1：最近1天；2：最近2天；3：最近3天；不传参数，值为空也可以
    public int AgeMin; //最小年龄 18
    public int AgeMax;//最大年龄 120
    public int HeightMin;   //最小身高
    public int HeightMax;   //最大身高
    public int IncomeMin;   //最小经济
    public int IncomeMax;   //最大经济
    public String Education; //学历
    public String Work; //选择的行业为多个行业 使用逗号分隔传入行业文本
    public boolean OnlyNearByUser; //只获取我附近的用户 默认是否
}
