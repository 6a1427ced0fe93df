/*
 * Process-wide singleton that keeps app state as Gson JSON strings in several private
 * SharedPreferences files: general settings and profile, liked items and lists, billing data,
 * per-user config and app config. Most getters are lazy: the first call decodes the stored JSON
 * into a cached field, later calls return that object, and setters update the cache and write the
 * JSON back. The id sets are wrapped as synchronized sets and rewritten whole after each change.
 * resetData drops the cached sets so the next access reloads them.
 */
package com.telvelin.cecommon.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.data.AppConfig;
import com.telvelin.cecommon.data.AreaInfo;
import com.telvelin.cecommon.data.EmojiConfig;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.ReplyMsgAlertInfo;
import com.telvelin.cecommon.utils.billing.Inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CEStorage {
    private static final String tag = CEStorage.class.getSimpleName();
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static CEStorage instance = new CEStorage();
    private static Gson gson = new Gson();
    private static final String c_LovedDataFile = "ce_loved_data";
    private static final String c_SimpleDataFile = "cedata";
    private static final String c_CEConfigFile = "ce_config";
    private static final String c_IntevtoryFile = "ce_inventory_data";
    private static final String c_AppConfigFile ="ce_app_config_data";
    /**
     * Held only in memory and never written to preferences, so it starts empty after a process
     * restart or a resetData call.
     */
    private Set<Long> sayHiUsers = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * In-memory flag only; it is not persisted.
     */
    private boolean needUpdateMyProfile;

    public boolean isNeedUpdateMyProfile() {
        return needUpdateMyProfile;
    }

    public void setNeedUpdateMyProfile(boolean needUpdateMyProfile) {
        this.needUpdateMyProfile = needUpdateMyProfile;
    }

    private CEStorage() {
    }

    public static CEStorage inst() {
        return instance;
    }

    /**
     * Clears only the cached sets, while the preference files keep their data. The next getter
     * call therefore reloads the old contents unless clearLovedDataFile ran first. Profile, area,
     * password and the other cached fields are left as they are.
     */
    public void resetData() {
        this.lovedBodyShows = null;
        this.heartMoveUserSet = null;
        this.sayHiUsers = Collections.synchronizedSet(new HashSet<Long>());
        this.blacklist = null;
    }

    /**
     * SharedPreferences apply updates the in-memory map at once and writes to disk in the
     * background, so a read right after this call already sees the new string.
     */
    private synchronized void saveToPreference(String dataFile, String key, String data) {
        SharedPreferences mySharedPreferences = DatingAppApplication.getAppContext().getSharedPreferences(dataFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, data);
        editor.apply();
    }

    private String getValue(String file, String key) {
        SharedPreferences mySharedPreferences = DatingAppApplication.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return mySharedPreferences.getString(key, "");
    }

    /**
     * Decodes the stored JSON into the type carried by the TypeToken. It returns null when the key
     * is empty or parsing throws; in that case the exception message is only logged as a warning.
     */
    private <T> T getObject(String file, String key, TypeToken<T> returnType) {
        T settings = null;
        String val = getValue(file, key);
        if ((val == null) || (key.length() == 0))
            return null;

        try {
            settings = gson.fromJson(val, returnType.getType());
        } catch (Exception ex) {
            Log.w(tag, ex.getMessage());
        }

        return settings;
    }

    /**
     * Serializes with the shared Gson instance and overwrites whatever JSON the key held before.
     */
    private void saveObject(String file, String key, Object obj) {
        String json = gson.toJson(obj);
        saveToPreference(file, key, json);
    }

    /**
     * Removes every key in the given file, not just one.
     */
    private void clearStorageData(String file) {
        SharedPreferences mySharedPreferences = DatingAppApplication.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
        mySharedPreferences.edit().clear().apply();
    }

    public void clearLovedDataFile() {
        clearStorageData(c_LovedDataFile);
    }

    private Member profile;

    /**
     * The result is cached after the first successful read. If nothing is stored the field stays
     * null, so each call repeats the read.
     */
    public Member getProfile() {
        if (null == profile) {
            profile = getObject(c_SimpleDataFile, "Profile", new TypeToken<Member>() {
            });
        }

        return profile;
    }

    public void setProfile(Member profile) {
        // A null profile, or one whose Id is 0, is ignored, leaving both the cached and the stored
        // copy unchanged.
        if (profile == null || profile.Id == 0) {
            return;
        }

        this.profile = profile;
        saveObject(c_SimpleDataFile, "Profile", profile);
    }


    private List<AreaInfo> area;

    /**
     * Same lazy caching as the profile, but setArea takes any list, null included, without the
     * checks setProfile makes.
     */
    public List<AreaInfo> getArea() {
        if (null == area) {
            area = getObject(c_SimpleDataFile, "AreaInfo", new TypeToken<List<AreaInfo>>() {
            });
        }

        return area;
    }

    public void setExitLogin(boolean exitLogin) {
        saveObject(c_SimpleDataFile, "exitLogin", exitLogin);
    }

    /**
     * A missing or unreadable value counts as false.
     */
    public boolean getExitLogin() {
        Boolean isExitLogin = getObject(c_SimpleDataFile, "exitLogin", new TypeToken<Boolean>() {
        });
        if (null == isExitLogin) {
            return false;
        }
        return isExitLogin;
    }

    public void setArea(List<AreaInfo> area) {
        this.area = area;
        saveObject(c_SimpleDataFile, "AreaInfo", area);
    }

    private Inventory skuDetailInventory = null;

    public Inventory getSkuDetailInventory() {
        if (null == skuDetailInventory) {
            skuDetailInventory = getObject(c_IntevtoryFile, "Inventory", new TypeToken<Inventory>() {
            });
        }

        return skuDetailInventory;
    }

    public void setSkuDetailInventory(Inventory inventory) {
        this.skuDetailInventory = inventory;
        saveObject(c_IntevtoryFile, "Inventory", inventory);
    }

    private String password;

    /**
     * Cached like the profile; setPassword(null) clears the field, so the next call reads storage
     * again.
     */
    public String getPassword() {
        if (null == password) {
            password = getObject(c_SimpleDataFile, "Password", new TypeToken<String>() {
            });
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        saveObject(c_SimpleDataFile, "Password", password);
    }

    private Long userId;
    public Long getUserId() {
        if(userId==null){
            userId = getObject(c_SimpleDataFile,"UserId",new TypeToken<Long>(){});
        }
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId=userId;
        saveObject(c_SimpleDataFile,"UserId",userId);
    }

    private Set<Long> lovedBodyShows;

    /**
     * On first use a missing stored set is created empty and saved at once, so the key exists from
     * then on; a stored set is wrapped for synchronized access.
     */
    public Set<Long> getLovedBodyShows() {
        if (null == lovedBodyShows) {
            Set<Long> temp = getObject(c_LovedDataFile, "LovedBodyShows", new TypeToken<HashSet<Long>>() {
            });
            if (null == temp) {
                lovedBodyShows = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "LovedBodyShows", lovedBodyShows);
            } else {
                lovedBodyShows = Collections.synchronizedSet(temp);
            }

        }

        return lovedBodyShows;
    }

    public boolean isBodyShowLoved(long bodyShowId) {
        return getLovedBodyShows().contains(bodyShowId);
    }

    /**
     * The whole set is serialized after every add, so each call rewrites the full JSON list, even
     * when the id was already present.
     */
    public void addLovedBodyShow(long bodyShowId) {
        getLovedBodyShows().add(bodyShowId);
        saveObject(c_LovedDataFile, "LovedBodyShows", getLovedBodyShows());
    }

    /**
     * Storage is written only when the id was present, so removing an unknown id costs no write.
     */
    public void removeLoveBodyShow(long bodyShowId) {
        Set<Long> bodyShows = getLovedBodyShows();

        if (bodyShows.contains(bodyShowId)) {
            bodyShows.remove(bodyShowId);
            saveObject(c_LovedDataFile, "LovedBodyShows", bodyShows);
        }
    }

    private Set<Long> heartMoveUserSet;

    /**
     * Uses the same load-or-create pattern as getLovedBodyShows, under its own key in the same
     * file.
     */
    public Set<Long> getHeartMoveUsers() {
        if (heartMoveUserSet == null) {
            Set<Long> temp = getObject(c_LovedDataFile, "HeartMoveUsers", new TypeToken<HashSet<Long>>() {
            });
            if (null == temp) {
                heartMoveUserSet = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "HeartMoveUsers", heartMoveUserSet);
            } else {
                heartMoveUserSet = Collections.synchronizedSet(temp);
            }
        }

        return heartMoveUserSet;
    }

    public void addHeartMoveUser(long userId) {
        getHeartMoveUsers().add(userId);
        saveObject(c_LovedDataFile, "HeartMoveUsers", getHeartMoveUsers());
    }

    public boolean isHeartMoveUser(long userId) {
        return getHeartMoveUsers().contains(userId);
    }

    public int getHeartMoveUsersCount() {
        return getHeartMoveUsers().size();
    }

    public void deleteHeartMoveUser(long userId) {
        Set<Long> heartMoveUser = getHeartMoveUsers();

        if (heartMoveUser.contains(userId)) {
            heartMoveUser.remove(userId);
            saveObject(c_LovedDataFile, "HeartMoveUsers", heartMoveUser);
        }
    }

    /**
     * Works like removeLoveBodyShow; both update the LovedBodyShows key.
     */
    public void deleteLovedBodyShow(long bodyShowId) {
        Set<Long> lovedBodyShowSet = getLovedBodyShows();

        if (lovedBodyShowSet.contains(bodyShowId)) {
            lovedBodyShowSet.remove(bodyShowId);
            saveObject(c_LovedDataFile, "LovedBodyShows", lovedBodyShowSet);
        }
    }

    private Set<Long> blacklist;

    /**
     * Kept under the "blackList" key in the same file as the liked sets, so clearLovedDataFile
     * wipes it too.
     */
    public Set<Long> getBlacklist() {
        if (null == blacklist) {
            Set<Long> temp = getObject(c_LovedDataFile, "blackList", new TypeToken<HashSet<Long>>() {
            });
            if (null == temp) {
                blacklist = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "blackList", blacklist);
            } else {
                blacklist = Collections.synchronizedSet(temp);
            }
        }

        return blacklist;
    }

    public void addToBlacklist(long userId) {
        getBlacklist().add(userId);
        saveObject(c_LovedDataFile, "blackList", getBlacklist());
    }

    public boolean isBlacklist(long userId) {
        return getBlacklist().contains(userId);
    }

    /**
     * Returns the same in-memory set as getSayHiUsers, so invited users and said-hi users share
     * one set of ids.
     */
    private Set<Long> getInvitedUsers() {
        return sayHiUsers;
    }

    public boolean hasInvitedUser(long userId) {
        return getInvitedUsers().contains(userId);
    }

    public void addInviteUser(long userId) {
        getInvitedUsers().add(userId);
    }

    public void setProductId(String productId) {
        saveObject(c_IntevtoryFile, "productId", productId);
    }

    /**
     * Not cached: each call reads and decodes the stored value again, as getOrderNo does too.
     */
    public String getProductId() {
        return getObject(c_IntevtoryFile, "productId", new TypeToken<String>() {
        });
    }

    public void setOrderNo(String orderNo) {
        saveObject(c_IntevtoryFile, "WXOrderNO", orderNo);
    }

    public String getOrderNo() {
        return getObject(c_IntevtoryFile, "WXOrderNO", new TypeToken<String>() {
        });
    }


    public void setLastBuyVipFailTime(long lastTime) {
        saveObject(c_IntevtoryFile, "LastBuyVipFailTime", lastTime);
    }

    /**
     * When no time is stored the result is 1000, not 0.
     */
    public long getLastBuyVipFailTime() {
        Long lastTime = getObject(c_IntevtoryFile, "LastBuyVipFailTime", new TypeToken<Long>() {
        });
        return lastTime == null ? 1000 : lastTime;
    }

    public void setToShowBuyVipFailTopTipWhenRestart(boolean isShow) {
        saveObject(c_IntevtoryFile, "BuyVipFailTopTip", isShow);
    }

    public boolean getToShowBuyVipFailTopTipWhenRestart() {
        Boolean result = getObject(c_IntevtoryFile, "BuyVipFailTopTip", new TypeToken<Boolean>() {
        });
        return result == null ? false : result;
    }

    /**
     * Stored as a JSON object of string pairs; the getter returns null when nothing was saved.
     */
    public void setChooseLoverCondition(HashMap<String, String> keyValuePairs) {
        saveObject(c_SimpleDataFile, "ChooseLoverCondition", keyValuePairs);
    }

    public HashMap<String, String> getChooseLoverCondition() {
        return getObject(c_SimpleDataFile, "ChooseLoverCondition", new TypeToken<HashMap<String, String>>() {
        });
    }

    /**
     * Counts the liked body shows currently held, not a separately stored counter.
     */
    public int getHeartBodyShowCount() {
        return getLovedBodyShows().size();
    }

    public void setHeartBodyShowCount() {
        // Stores the current liked-set size plus one, so three liked ids write 4.
        saveObject(c_LovedDataFile, "HeartBodyShowCount", getHeartBodyShowCount() + 1);
    }

    public void setReplyMsgAlertInfo(ReplyMsgAlertInfo replyInfo) {
        saveObject(c_SimpleDataFile, "ReplyMsgAlertInfo", replyInfo);
    }

    /**
     * When nothing is stored it returns a new object with Alert false and FreeMessageCount 0; that
     * default is not saved.
     */
    public ReplyMsgAlertInfo getReplyMsgAlertInfo() {
        ReplyMsgAlertInfo replyInfo = getObject(c_SimpleDataFile, "ReplyMsgAlertInfo", new TypeToken<ReplyMsgAlertInfo>() {
        });
        if (replyInfo == null) {
            replyInfo = new ReplyMsgAlertInfo();
            replyInfo.Alert = false;
            replyInfo.FreeMessageCount = 0;
        }
        return replyInfo;
    }

    public void setIsModifyProfile(boolean isModify) {
        saveObject(c_SimpleDataFile, "IsModifyProfile", isModify);
    }

    public boolean getIsModifyProfile() {
        Boolean isModifyProfile = getObject(c_SimpleDataFile, "IsModifyProfile", new TypeToken<Boolean>() {
        });
        if (null == isModifyProfile) {
            return false;
        }
        return isModifyProfile;
    }

    private Set<Long> getSayHiUsers() {
        return sayHiUsers;
    }

    public boolean hasSayHiToUser(long userId) {
        return getSayHiUsers().contains(userId);
    }

    public void addSayHiUser(long userId) {
        getSayHiUsers().add(userId);
    }

    /**
     * Each user has its own entry under "Config_" plus the id, so user 42 uses key Config_42, all
     * within the ce_config file.
     */
    public CEConfig.CEConfigSaveableData getCEConfigData(long user) {
        String keyName = "Config_" + user;
        return getObject(c_CEConfigFile, keyName, new TypeToken<CEConfig.CEConfigSaveableData>() {
        });
    }

    public void saveCEConfigData(CEConfig.CEConfigSaveableData data, long user) {
        String keyName = "Config_" + user;
        saveObject(c_CEConfigFile, keyName, data);
    }


    public void setMeetShakeOpportunity(int count){
        saveObject(c_SimpleDataFile,"MeetShakeOpportunity",count);
    }
    /**
     * Absent values read as 0, here and in getFirstOrLastUseTime.
     */
    public int getMeetShakeOpportunity(){
        Integer count=getObject(c_SimpleDataFile,"MeetShakeOpportunity",new TypeToken<Integer>(){});
        return count==null?0:count;
    }

    public void setFirstOrLastUseTime(long time){
        saveObject(c_SimpleDataFile,"Countdown",time);
    }

    public long getFirstOrLastUseTime(){
        Long countdown=getObject(c_SimpleDataFile,"Countdown",new TypeToken<Long>(){});
        return countdown==null?0:countdown;
    }

    public void setEmojiConfig(EmojiConfig emojiConfig){
        saveObject(c_AppConfigFile,"EmojiConfig",emojiConfig);
        return ;
    }

    /**
     * A missing config yields an empty emoji list rather than null, and that default is not
     * written back.
     */
    public EmojiConfig getEmojiConfig(){
        EmojiConfig emojiConfig=getObject(c_AppConfigFile,"EmojiConfig",new TypeToken<EmojiConfig>(){});
        if(emojiConfig==null){
            emojiConfig=new EmojiConfig();
            emojiConfig.Emojis=new ArrayList<>();
        }

        return emojiConfig;
    }

    public void setAppConfig(AppConfig appConfig){
        saveObject(c_AppConfigFile,"AppConfig",appConfig);
        return ;
    }

    /**
     * When nothing is stored the default has an empty emoji list and ShowAllMessage set to true;
     * it is not saved.
     */
    public AppConfig getAppConfig(){
        AppConfig appConfig=getObject(c_AppConfigFile,"AppConfig",new TypeToken<AppConfig>(){});
        if(appConfig==null){
            appConfig=new AppConfig();
            appConfig.EmojiConfig=new EmojiConfig();
            appConfig.EmojiConfig.Emojis=new ArrayList<>();
            appConfig.ShowAllMessage=true;
        }

        return appConfig;
    }

    public void setChatIntercept(boolean type){
        saveObject(c_SimpleDataFile,"DChatIntercept",type);
    }
    /**
     * Reads as false when unset.
     */
    public boolean getChatIntercept(){
        Boolean aBoolean=getObject(c_SimpleDataFile,"DChatIntercept",new TypeToken<Boolean>(){});
        return aBoolean == null ? false : aBoolean;
    }
}
