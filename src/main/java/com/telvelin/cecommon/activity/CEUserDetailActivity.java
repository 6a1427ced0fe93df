/*
 * Abstract BaseActivity subclass with no behavior of its own; it only declares string constants
 * that serve as Intent extra keys for user-detail screens.
 */
package com.telvelin.cecommon.activity;

import com.telvelin.cecommon.BaseActivity;

abstract public class CEUserDetailActivity extends BaseActivity {

    public static final String c_ExtraFromChatListAdapter = "ExtraFromChat";
    /**
     * The key string differs from the constant name, so senders and readers must both use this
     * constant to agree.
     */
    public static final String c_ExtraDataFromCEUserHeadIconLineAdapter = "ExtraFromNearbyFragment";

    public static final String c_ExtraMemberId = "ExtraMemberId";
    public static final String c_ExtraMemberListStartIndex = "ExtraMemberListStartIndex";
}
