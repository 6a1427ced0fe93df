/*
 * A process-wide singleton that mirrors one profile's chat users and messages between SQLite and
 * memory. Every public entry calls ensureLoaded, which reopens and reloads everything when the
 * profile in CEStorage has changed, so callers never see another profile's data. users holds each
 * known user once, and each behaviour type's MapAndList shares those same objects, sorted newest
 * active first with a count of unread users. chatMessages caches page 1 of each chat so that
 * addMessages can append to it live. Changes run under the instance lock; the listener call and
 * the broadcast happen after the lock is released.
 */
package com.telvelin.cecommon.storage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.RichMessage;
import com.telvelin.cecommon.utils.MyProfileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Messages and chat users of the stored profile, kept in its own database (AppDataBaseHelper) and
 * in memory. A user is in a behaviour type's list while that type's read flag is not NotExist.
 * Changes are made on the main thread and broadcast as c_UnReadMessageCountChange.
 */
public class MessageStorage {
    private static final String TAG = MessageStorage.class.getSimpleName();
    /**
     * Broadcast action sent after every change to read flags or lists. Delivery is limited to this
     * app's own package.
     */
    public static final String c_UnReadMessageCountChange = "com.telvelin.UnReadMessageCountChange";

    private static MessageStorage instance;

    public interface IOnUserMessageChanged {
        void onUserMessageChanged();
    }

    /**
     * map gives lookup by user id and list gives display order. Both hold the same objects and are
     * always changed together, so a user appears in a type's list at most once.
     */
    public static class MapAndList {
        public Map<Long, ChatUserInfo> map = new HashMap<>();
        public List<ChatUserInfo> list = new ArrayList<>();
        /**
         * Set under the storage lock. Being atomic, it can be read from other threads without
         * taking that lock.
         */
        public AtomicInteger unReadCount = new AtomicInteger(0);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppDataBaseHelper dataBaseHelper;
    private SQLiteDatabase db;
    /**
     * Profile id whose database is open, or 0 when no profile is stored. ensureLoaded compares it
     * with the current profile on every call.
     */
    private long loadedProfileId;
    /**
     * Highest MessageId among messages not sent by the user. It starts from the database maximum
     * over messages addressed to this profile.
     */
    private long lastReceivedMessageId;
    private final Map<Long, ChatUserInfo> users = new HashMap<>();
    private final Map<CoreEnums.MessageBehaviorType, MapAndList> behaviorUserInfos = new HashMap<>();
    /**
     * Page-1 chat lists, keyed by the other side's user id. The same list objects are returned by
     * getChatMessages, so the messages addMessages appends are visible to whoever holds them.
     */
    private final Map<Long, List<RichMessage>> chatMessages = new HashMap<>();
    /**
     * Only one listener is kept; setting another replaces it. Received messages count as read on
     * arrival only when they come from listenerUserId while a listener is set.
     */
    private long listenerUserId;
    private IOnUserMessageChanged listener;

    private static final Comparator<ChatUserInfo> c_LastActiveFirst = new Comparator<ChatUserInfo>() {
        @Override
        public int compare(ChatUserInfo lhs, ChatUserInfo rhs) {
            // rhs is compared before lhs to sort newest first. A null time counts as 0, so such
            // users sort last.
            return Long.compare(time(rhs.LastActiveTime), time(lhs.LastActiveTime));
        }
    };

    public static synchronized MessageStorage inst() {
        if (instance == null) {
            instance = new MessageStorage();
        }
        return instance;
    }

    private MessageStorage() {
    }

    /** Drops the data in memory and closes the database; the next use opens the stored profile's. */
    public synchronized void resetData() {
        if (dataBaseHelper != null) {
            dataBaseHelper.close();
        }
        // Setting db to null is what makes the next ensureLoaded reload, even when the profile has
        // not changed.
        dataBaseHelper = null;
        db = null;
        users.clear();
        behaviorUserInfos.clear();
        chatMessages.clear();
        lastReceivedMessageId = 0;
    }

    public synchronized void reload() {
        resetData();
        ensureLoaded();
    }

    public synchronized MapAndList getBehaviorUserInfos(CoreEnums.MessageBehaviorType type) {
        ensureLoaded();
        // ensureLoaded creates an entry for every enum value, so this is never null for a non-null
        // type. Types without a read column, such as Recommend, stay empty.
        return behaviorUserInfos.get(type);
    }

    /** A user not stored yet gets an empty placeholder, which is not stored. */
    public synchronized ChatUserInfo getUserInfo(long userId) {
        ensureLoaded();
        ChatUserInfo info = users.get(userId);
        if (info == null) {
            // The placeholder is not put into users. A later addUserInfos or addMessages for this
            // id creates its own object.
            info = newUserInfo(userId);
        }
        return info;
    }

    /**
     * The chat with userId, oldest first. Page 1 is the live list that addMessages appends to.
     */
    public synchronized List<RichMessage> getChatMessages(long userId, int page, int pageSize) {
        ensureLoaded();
        // Only page 1 is cached. Every other page is queried again on each call.
        List<RichMessage> messages = page == 1 ? chatMessages.get(userId) : null;
        if (messages != null) {
            return messages;
        }
        messages = new ArrayList<>();
        // Rows come newest first with a limit and offset, and each is inserted at index 0 to make
        // the page oldest first. For example, pageSize 20 and page 2 give offset 20, which is the
        // 21st to 40th newest messages shown oldest first.
        Cursor c = db.rawQuery("select * from Message where BehaviorType = ? and OtherSideUserId = ? order by Time desc, Id desc limit ? offset ?",
                new String[]{String.valueOf(CoreEnums.MessageBehaviorType.Chat.val()), String.valueOf(userId),
                        String.valueOf(pageSize), String.valueOf((page - 1) * pageSize)});
        try {
            while (c.moveToNext()) {
                messages.add(0, readMessage(c));
            }
        } finally {
            c.close();
        }
        if (page == 1) {
            // Page 1 is cached even when it is empty, so later chats from this user are appended
            // to it.
            chatMessages.put(userId, messages);
        }
        return messages;
    }

    public synchronized long getLastReceivedMessageId() {
        ensureLoaded();
        return lastReceivedMessageId;
    }

    public synchronized void setOnUserMessageChangedListener(long userId, IOnUserMessageChanged l) {
        listenerUserId = userId;
        listener = l;
    }

    public synchronized void removeUserMessageChangedListener() {
        // listenerUserId stays set but has no effect once listener is null.
        listener = null;
    }

    /** Stores or refreshes users' infos; their read flags and last active time stay as stored. */
    public synchronized void addUserInfos(List<ChatUserInfo> infos) {
        ensureLoaded();
        for (ChatUserInfo info : infos) {
            ChatUserInfo old = users.get(info.UserId);
            if (old != null) {
                // The incoming object takes over the stored read flags and the later of the two
                // active times, then replaces the old object in every list and map. This way each
                // user stays one shared object.
                info.MessageReaded = old.MessageReaded;
                info.VisitorReaded = old.VisitorReaded;
                info.GiftReaded = old.GiftReaded;
                info.LastActiveTime = time(old.LastActiveTime) > time(info.LastActiveTime) ? old.LastActiveTime : info.LastActiveTime;
                for (MapAndList mapAndList : behaviorUserInfos.values()) {
                    int i = mapAndList.list.indexOf(old);
                    if (i >= 0) {
                        mapAndList.list.set(i, info);
                        mapAndList.map.put(info.UserId, info);
                    }
                }
            } else {
                // A user new to storage gets NotExist for every type, so it joins no list until a
                // message of that type arrives.
                info.MessageReaded = info.VisitorReaded = info.GiftReaded = CoreEnums.DBReaded.NotExist.val();
            }
            users.put(info.UserId, info);
            // Saved without a last message, so the stored LastMessage column keeps its value.
            saveUser(info, null);
        }
    }

    /**
     * Stores the messages, puts their other sides into the lists of their behaviour types (a
     * received one unread, unless its chat is open) and appends chats to the live lists. Runs on
     * the main thread; from another thread it is posted there.
     */
    public void addMessages(final List<RichMessage> messages) {
        // The messages list is used later on the main thread, so a caller on another thread should
        // not change it after the call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addMessages(messages);
                }
            });
            return;
        }
        boolean notifyListener = false;
        IOnUserMessageChanged l;
        synchronized (this) {
            ensureLoaded();
            long myId = MyProfileUtil.myId();
            for (RichMessage m : messages) {
                long otherSideUserId = m.getOtherSideUserId();
                // Every message is written to the Message table before its type is checked,
                // including types that get no list.
                insertMessage(m, otherSideUserId);
                if (m.UserId != myId) {
                    // Messages the user sent do not move lastReceivedMessageId.
                    lastReceivedMessageId = Math.max(lastReceivedMessageId, m.MessageId);
                }
                CoreEnums.MessageBehaviorType type = CoreEnums.MessageBehaviorType.valueOf(m.BehaviorType);
                // Unknown behaviour codes, and types without a read column, are stored but update
                // no user or list.
                if (type == null || readColumn(type) == null) {
                    continue;
                }
                ChatUserInfo info = users.get(otherSideUserId);
                if (info == null) {
                    info = newUserInfo(otherSideUserId);
                    users.put(otherSideUserId, info);
                }
                if (time(m.Time) > time(info.LastActiveTime)) {
                    info.LastActiveTime = m.Time;
                }
                // The user's own messages are marked read. A received one is read only when its
                // chat has the listener; for example, with a listener on user 7, a message from 7
                // is stored as Readed.
                boolean read = m.UserId == myId || (listener != null && listenerUserId == otherSideUserId);
                setReaded(info, type, (read ? CoreEnums.DBReaded.Readed : CoreEnums.DBReaded.NotRead).val());
                // The message content becomes the user's stored LastMessage, so after a batch each
                // user keeps the content of their last message in list order.
                saveUser(info, m.Content);
                MapAndList mapAndList = behaviorUserInfos.get(type);
                // put returns null only when the user is new to this type's map, so each user is
                // added to the list once.
                if (mapAndList.map.put(otherSideUserId, info) == null) {
                    mapAndList.list.add(info);
                }
                if (type == CoreEnums.MessageBehaviorType.Chat) {
                    List<RichMessage> chat = chatMessages.get(otherSideUserId);
                    // Appends only when page 1 of this chat is cached. Otherwise the next
                    // getChatMessages reads the message from the database.
                    if (chat != null) {
                        chat.add(m);
                    }
                    notifyListener |= listener != null && listenerUserId == otherSideUserId;
                }
            }
            // One sort and one count after the loop, rather than one per message.
            sortAndCountUnRead();
            // The listener is copied under the lock, so the call below uses the listener that was
            // current when the batch was applied.
            l = listener;
        }
        if (notifyListener) {
            // Called after the lock is released, so the listener's work does not hold up other
            // threads waiting on the storage.
            l.onUserMessageChanged();
        }
        sendUnReadMessageCountChange();
    }

    public void markAsRead(long userId) {
        synchronized (this) {
            ensureLoaded();
            // Only the Chat list is consulted. A user not in it is ignored and nothing is
            // broadcast.
            ChatUserInfo info = behaviorUserInfos.get(CoreEnums.MessageBehaviorType.Chat).map.get(userId);
            if (info == null) {
                return;
            }
            info.MessageReaded = CoreEnums.DBReaded.Readed.val();
            saveUser(info, null);
            // Only read flags changed, not active times, so counting is enough and the lists keep
            // their order.
            countUnRead();
        }
        sendUnReadMessageCountChange();
    }

    public void markAllAsRead(CoreEnums.MessageBehaviorType type) {
        synchronized (this) {
            ensureLoaded();
            String column = readColumn(type);
            if (column == null) {
                return;
            }
            // Flags in memory are set for each listed user. The single UPDATE then turns every
            // NotRead in that column to Readed, including rows for users who are not in the list.
            for (ChatUserInfo info : behaviorUserInfos.get(type).list) {
                setReaded(info, type, CoreEnums.DBReaded.Readed.val());
            }
            ContentValues values = new ContentValues();
            values.put(column, CoreEnums.DBReaded.Readed.val());
            db.update("ChatUserInfo", values, column + " = ?", new String[]{String.valueOf(CoreEnums.DBReaded.NotRead.val())});
            countUnRead();
        }
        sendUnReadMessageCountChange();
    }

    /** Opens the stored profile's database and loads it, when it is not the one loaded. */
    private void ensureLoaded() {
        // No stored profile maps to id 0, which still opens a database and counts as a profile
        // change from any real id.
        long profileId = CEStorage.inst().getProfile() == null ? 0 : CEStorage.inst().getProfile().Id;
        if (db != null && profileId == loadedProfileId) {
            return;
        }
        resetData();
        loadedProfileId = profileId;
        // The gender-relative image placeholders follow the user whose data is loaded.
        CEOptionsConfig.reload();
        dataBaseHelper = new AppDataBaseHelper();
        db = dataBaseHelper.getWritableDatabase();
        for (CoreEnums.MessageBehaviorType type : CoreEnums.MessageBehaviorType.values()) {
            behaviorUserInfos.put(type, new MapAndList());
        }
        Cursor c = db.rawQuery("select * from ChatUserInfo", null);
        try {
            while (c.moveToNext()) {
                ChatUserInfo info = readUser(c);
                users.put(info.UserId, info);
                for (CoreEnums.MessageBehaviorType type : CoreEnums.MessageBehaviorType.values()) {
                    // A user joins a type's list when its flag is Readed or NotRead, the same rule
                    // addMessages applies when it sets a flag.
                    if (readColumn(type) != null && getReaded(info, type) != CoreEnums.DBReaded.NotExist.val()) {
                        behaviorUserInfos.get(type).map.put(info.UserId, info);
                        behaviorUserInfos.get(type).list.add(info);
                    }
                }
            }
        } finally {
            c.close();
        }
        sortAndCountUnRead();
        // Counts only messages addressed to this profile. The user's own sent messages never raise
        // the starting value.
        c = db.rawQuery("select max(MessageId) from Message where ToUserId = ?", new String[]{String.valueOf(profileId)});
        try {
            lastReceivedMessageId = c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Orders every list newest first and counts its unread users. */
    private void sortAndCountUnRead() {
        for (MapAndList mapAndList : behaviorUserInfos.values()) {
            Collections.sort(mapAndList.list, c_LastActiveFirst);
        }
        countUnRead();
    }

    private void countUnRead() {
        for (Map.Entry<CoreEnums.MessageBehaviorType, MapAndList> e : behaviorUserInfos.entrySet()) {
            int count = 0;
            for (ChatUserInfo info : e.getValue().list) {
                // Only NotRead counts; Readed and NotExist do not.
                if (getReaded(info, e.getKey()) == CoreEnums.DBReaded.NotRead.val()) {
                    count++;
                }
            }
            e.getValue().unReadCount.set(count);
        }
    }

    private void sendUnReadMessageCountChange() {
        DatingAppApplication app = DatingAppApplication.getInstance();
        // setPackage keeps the broadcast inside this app.
        app.sendBroadcast(new Intent(c_UnReadMessageCountChange).setPackage(app.getPackageName()));
    }

    /** The read-flag column of a behaviour type; Recommend has none. */
    private static String readColumn(CoreEnums.MessageBehaviorType type) {
        switch (type) {
            case Chat:
                return "MessageReaded";
            case Visitor:
                return "VisitReaded";
            case Gift:
                return "GiftReaded";
            default:
                // Every other type gets null, which callers use to skip that type.
                return null;
        }
    }

    private static int getReaded(ChatUserInfo info, CoreEnums.MessageBehaviorType type) {
        switch (type) {
            case Chat:
                return info.MessageReaded;
            case Visitor:
                return info.VisitorReaded;
            case Gift:
                return info.GiftReaded;
            default:
                // NotExist for types without a column, so ensureLoaded and countUnRead never count
                // them.
                return CoreEnums.DBReaded.NotExist.val();
        }
    }

    private static void setReaded(ChatUserInfo info, CoreEnums.MessageBehaviorType type, int readed) {
        switch (type) {
            case Chat:
                info.MessageReaded = readed;
                break;
            case Visitor:
                info.VisitorReaded = readed;
                break;
            case Gift:
                info.GiftReaded = readed;
                // Types without a column are left unchanged.
                break;
        }
    }

    private static long time(Date date) {
        return date == null ? 0 : date.getTime();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static ChatUserInfo newUserInfo(long userId) {
        ChatUserInfo info = new ChatUserInfo();
        info.UserId = userId;
        info.Name = "";
        info.Area = "";
        info.IconUrl = "";
        // Text fields start empty and every read flag starts at NotExist, so the new user is in no
        // type's list.
        info.MessageReaded = info.VisitorReaded = info.GiftReaded = CoreEnums.DBReaded.NotExist.val();
        return info;
    }

    private void saveUser(ChatUserInfo info, String lastMessage) {
        ContentValues values = new ContentValues();
        values.put("UserId", info.UserId);
        values.put("Name", text(info.Name));
        values.put("Age", info.Age);
        values.put("Gender", info.Gender);
        values.put("Height", info.Height);
        values.put("Weight", info.Weight);
        values.put("Area", text(info.Area));
        values.put("VipLevel", info.VipLevel);
        values.put("IconUrl", text(info.IconUrl));
        values.put("LastActiveTime", time(info.LastActiveTime));
        values.put("BodyType", text(info.BodyType));
        values.put("HeightFt", text(info.HeightFt));
        values.put("VisitReaded", info.VisitorReaded);
        values.put("GiftReaded", info.GiftReaded);
        values.put("MessageReaded", info.MessageReaded);
        // LastMessage is written only when one is given, so calls from addUserInfos and the
        // markAsRead methods keep the stored value.
        if (lastMessage != null) {
            values.put("LastMessage", lastMessage);
        }
        // Updates by UserId and inserts only when no row matched, so each user has one row.
        if (db.update("ChatUserInfo", values, "UserId = ?", new String[]{String.valueOf(info.UserId)}) == 0) {
            db.insert("ChatUserInfo", null, values);
        }
    }

    private ChatUserInfo readUser(Cursor c) {
        ChatUserInfo info = new ChatUserInfo();
        info.UserId = c.getLong(c.getColumnIndex("UserId"));
        info.Name = c.getString(c.getColumnIndex("Name"));
        info.Age = c.getInt(c.getColumnIndex("Age"));
        info.Gender = c.getInt(c.getColumnIndex("Gender"));
        info.Height = c.getInt(c.getColumnIndex("Height"));
        info.Weight = c.getInt(c.getColumnIndex("Weight"));
        info.Area = c.getString(c.getColumnIndex("Area"));
        info.VipLevel = c.getInt(c.getColumnIndex("VipLevel"));
        info.IconUrl = c.getString(c.getColumnIndex("IconUrl"));
        // A stored 0 reads back as the epoch rather than null. time() gives 0 in both cases, so
        // sorting treats them alike.
        info.LastActiveTime = new Date(c.getLong(c.getColumnIndex("LastActiveTime")));
        info.BodyType = c.getString(c.getColumnIndex("BodyType"));
        info.HeightFt = c.getString(c.getColumnIndex("HeightFt"));
        info.VisitorReaded = c.getInt(c.getColumnIndex("VisitReaded"));
        info.GiftReaded = c.getInt(c.getColumnIndex("GiftReaded"));
        info.MessageReaded = c.getInt(c.getColumnIndex("MessageReaded"));
        return info;
    }

    private void insertMessage(RichMessage m, long otherSideUserId) {
        ContentValues values = new ContentValues();
        values.put("MessageId", m.MessageId);
        values.put("UserId", m.UserId);
        values.put("Content", text(m.Content));
        values.put("Time", time(m.Time));
        values.put("ContentType", m.ContentType);
        values.put("BehaviorType", m.BehaviorType);
        values.put("ToUserId", m.ToUserId);
        values.put("OtherSideUserId", otherSideUserId);
        // A message without a read state is stored as NotRead.
        values.put("Readed", (m.Readed == null ? CoreEnums.DBReaded.NotRead : m.Readed).val());
        db.insert("Message", null, values);
    }

    private RichMessage readMessage(Cursor c) {
        RichMessage m = new RichMessage();
        m.MessageId = c.getLong(c.getColumnIndex("MessageId"));
        m.UserId = c.getLong(c.getColumnIndex("UserId"));
        m.Content = c.getString(c.getColumnIndex("Content"));
        m.Time = new Date(c.getLong(c.getColumnIndex("Time")));
        m.ContentType = c.getInt(c.getColumnIndex("ContentType"));
        m.BehaviorType = c.getInt(c.getColumnIndex("BehaviorType"));
        m.ToUserId = c.getLong(c.getColumnIndex("ToUserId"));
        m.Readed = CoreEnums.DBReaded.valueOf(c.getInt(c.getColumnIndex("Readed")));
        return m;
    }
}
