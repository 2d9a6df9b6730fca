/*
 * Reads and writes ReferRecord rows in the table that DbHelper creates, through a single instance
 * bound to the first helper it is given.
 */
package com.quarelix.nativesdk.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarelix.nativesdk.core.ReferRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored install referrers, one per campaign.
 */
public class ReferRecordDao
{
    static final String TABLE = "refer_record";
    
    private static ReferRecordDao sSelf;
    
    private final DbHelper helper;
    
    private ReferRecordDao(DbHelper helper)
    {
        this.helper = helper;
    }
    
    /**
     * A helper passed on later calls is ignored.
     */
    public static synchronized ReferRecordDao getInstance(DbHelper helper)
    {
        if (sSelf == null)
        {
            sSelf = new ReferRecordDao(helper);
        }
        return sSelf;
    }
    
    /**
     * All records, oldest first.
     */
    public List<ReferRecord> queryAll()
    {
        List<ReferRecord> records = new ArrayList<ReferRecord>();
        // Opening the database here also creates it, and its table, on first use.
        Cursor c = helper.getReadableDatabase().query(TABLE,
            new String[] {"campaign_id", "referrer", "first_seen"}, null, null, null, null,
            "first_seen");
        try
        {
            while (c.moveToNext())
            {
                // Column indexes follow the projection above: 0 is campaign_id, 1 is referrer and
                // 2 is first_seen.
                records.add(new ReferRecord(c.getLong(0), c.getString(1), c.getLong(2)));
            }
        }
        finally
        {
            // Closed in finally, so the cursor is released even if reading fails.
            c.close();
        }
        return records;
    }
    
    /**
     * Stores the record unless its campaign has one already, so the first referrer stays.
     */
    public void insert(ReferRecord record)
    {
        ContentValues values = new ContentValues();
        values.put("campaign_id", record.getCampaignId());
        values.put("referrer", record.getReferrer());
        values.put("first_seen", record.getFirstSeen());
        // With the primary key, CONFLICT_IGNORE turns a second insert for campaign 3 into a no-op,
        // leaving the first referrer and time in place.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
            SQLiteDatabase.CONFLICT_IGNORE);
    }
}
