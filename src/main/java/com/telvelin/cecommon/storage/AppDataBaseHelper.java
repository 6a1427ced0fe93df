/*
 * Opens a per-user SQLite database through the SQLiteOpenHelper lifecycle at schema version 1.
 * When the framework first creates the file, onCreate builds a ChatUserInfo table of chat partners
 * with three read-state columns, a Message table, and composite indexes. Each read-state column is
 * paired with LastActiveTime in an index, and messages are indexed by BehaviorType,
 * OtherSideUserId and Time.
 */
package com.telvelin.cecommon.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvelin.cecommon.DatingAppApplication;

public class AppDataBaseHelper extends SQLiteOpenHelper {
    public AppDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public AppDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The file name comes from the stored profile: "dating_" plus the profile Id, or "dating_0"
     * when no profile is stored. For example, profile Id 42 opens dating_42. The profile is read
     * at construction, so a helper built before setProfile points at dating_0.
     */
    public AppDataBaseHelper() {
        this(DatingAppApplication.getInstance().getApplicationContext(), "dating_" + ((CEStorage.inst().getProfile() == null) ? 0 : CEStorage.inst().getProfile().Id), null, 1);
    }

    /**
     * UserId is an AUTOINCREMENT primary key, so an insert that supplies an id keeps that id.
     * VisitReaded, GiftReaded and MessageReaded default to -1 and LastMessage to an empty string
     * when omitted, and BodyType and HeightFt have no NOT NULL rule.
     */
    final static String c_Create_ChatUser_Table = "create table ChatUserInfo (" +
                                            "UserId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                            "Name TEXT NOT NULL," +
                                            "Age INTEGER NOT NULL," +
                                            "Gender INTEGER NOT NULL," +
                                            "Height INTEGER NOT NULL," +
                                            "Weight INTEGER NOT NULL," +
                                            "Area TEXT NOT NULL," +
                                            "VipLevel INTEGER NOT NULL," +
                                            "IconUrl TEXT NOT NULL," +
                                            "LastActiveTime INTEGER NOT NULL," +
                                            "BodyType TEXT DEFAULT ''," +
                                            "HeightFt TEXT DEFAULT ''," +
                                            "VisitReaded INTEGER NOT NULL DEFAULT -1," +
                                            "GiftReaded INTEGER NOT NULL DEFAULT -1," +
                                            "MessageReaded INTEGER NOT NULL DEFAULT -1," +
                                            "LastMessage TEXT NOT NULL DEFAULT ''" +
                                            ")";

    final static String c_Create_ChatUserInfo_Index_LastActiveTime = "create index IDX_ChatUserInfo_LastActiveTime on ChatUserInfo(LastActiveTime)";
    final static String c_Create_ChatUserInfo_Index_GiftReaded = "create index IDX_ChatUserInfo_GiftReaded on ChatUserInfo(GiftReaded, LastActiveTime)";
    final static String c_Create_ChatUserInfo_Index_MessageReaded = "create index IDX_ChatUserInfo_MessageReaded on ChatUserInfo(MessageReaded, LastActiveTime)";
    final static String c_Create_ChatUserInfo_Index_VisitReaded = "create index IDX_ChatUserInfo_VisitReaded on ChatUserInfo(VisitReaded, LastActiveTime)";

    /**
     * BehaviorType leads the index, so it serves lookups that filter on BehaviorType and
     * OtherSideUserId and then order or range over Time.
     */
    final static String c_Create_Message_Index_OtherSideUserId = "create index IDX_Message_UserId on Message(BehaviorType, OtherSideUserId, Time)";

    final static String c_Create_ChatMessage_Table = "CREATE TABLE " +
            "Message (" +
            "Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "MessageId INTEGER NOT NULL," +
            "UserId INTEGER NOT NULL," +
            "Content TEXT NOT NULL," +
            "Time INTEGER NOT NULL," +
            "ContentType INTEGER NOT NULL," +
            "BehaviorType INTEGER NOT NULL," +
            "ToUserId INTEGER NOT NULL," +
            "OtherSideUserId INTEGER NOT NULL," +
            "Readed INTEGER NOT NULL DEFAULT 0" +
            ")";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is created before the indexes that name it; creating an index first would
        // make execSQL throw because its table does not yet exist.
        db.execSQL(c_Create_ChatUser_Table);

        db.execSQL(c_Create_ChatUserInfo_Index_VisitReaded);
        db.execSQL(c_Create_ChatUserInfo_Index_MessageReaded);
        db.execSQL(c_Create_ChatUserInfo_Index_GiftReaded);

        db.execSQL(c_Create_ChatMessage_Table);
        db.execSQL(c_Create_Message_Index_OtherSideUserId);
    }
}
