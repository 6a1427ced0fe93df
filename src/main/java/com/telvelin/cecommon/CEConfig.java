/*
 * Holds the request scheme, server host, terms URL and the international flag as static fields.
 * Class loading fills them from resources, reloadForUser swaps in a user's stored copy, and
 * saveForUser writes the current values back. c_AppVersion is set by
 * DatingAppApplication.setAppVersion and is neither saved nor reloaded here.
 */
package com.telvelin.cecommon;

import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.StringUtil;

/**
 * Server and build settings. Defaults come from res/values/config.xml; each user's copy is kept
 * through CEStorage.
 */
public class CEConfig {
    public static String c_RequestScheme = "http";
    public static String c_ServerHost;
    public static String c_TermUrl;
    public static int c_AppVersion;
    public static boolean c_IsInternational;

    static {
        reloadFromConfigResource();
    }

    public static void reloadFromConfigResource() {
        c_RequestScheme = "http";
        c_ServerHost = StringUtil.getString(R.string.server_host);
        c_TermUrl = c_RequestScheme + "://" + c_ServerHost + "/terms";
        c_IsInternational = StringUtil.getBoolean(R.bool.is_international);
    }

    public static void reloadForUser(long userId) {
        CEConfigSaveableData data = CEStorage.inst().getCEConfigData(userId);
        // No copy is stored for this user, so the resource defaults are restored rather than
        // keeping the previous user's values.
        if (data == null) {
            reloadFromConfigResource();
            return;
        }
        c_RequestScheme = data.RequestScheme;
        c_ServerHost = data.ServerHost;
        c_TermUrl = data.TermUrl;
        c_IsInternational = data.IsInternational;
    }

    public static void saveForUser(long userId) {
        CEConfigSaveableData data = new CEConfigSaveableData();
        data.RequestScheme = c_RequestScheme;
        data.ServerHost = c_ServerHost;
        data.TermUrl = c_TermUrl;
        data.IsInternational = c_IsInternational;
        CEStorage.inst().saveCEConfigData(data, userId);
    }

    public static class CEConfigSaveableData {
        public String RequestScheme;
        public String ServerHost;
        public String TermUrl;
        public boolean IsInternational;
    }
}
