/*
 * Opens the SDK's database through one process-wide SQLiteOpenHelper and creates the referrer
 * table when the database file is first created.
 */
package com.quarelix.nativesdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database.
 */
public class DbHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "ak_native_sdk.db";
    private static final int DB_VERSION = 1;
    
    private static DbHelper sSelf;
    
    private DbHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    public static synchronized DbHelper getInstance(Context context)
    {
        if (sSelf == null)
        {
            // The application context keeps an Activity from being held by the static instance.
            sSelf = new DbHelper(context.getApplicationContext());
        }
        return sSelf;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Making campaign_id the primary key is what lets ReferRecordDao's CONFLICT_IGNORE keep a
        // single record per campaign.
        db.execSQL("CREATE TABLE " + ReferRecordDao.TABLE + " (campaign_id INTEGER PRIMARY KEY,"
            + " referrer TEXT NOT NULL, first_seen INTEGER NOT NULL)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
