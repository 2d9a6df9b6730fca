/*
 * An immutable row of the referrer table, built by ClickManager after a click and by
 * ReferRecordDao when reading.
 */
package com.quarelix.nativesdk.core;

/**
 * An install referrer that the ad network gave for a clicked campaign, and when it was stored.
 */
public class ReferRecord
{
    private final long campaignId;
    private final String referrer;
    /**
     * ReferRecordDao.queryAll orders records by this value.
     */
    private final long firstSeen;
    
    public ReferRecord(long campaignId, String referrer, long firstSeen)
    {
        this.campaignId = campaignId;
        this.referrer = referrer;
        this.firstSeen = firstSeen;
    }
    
    public long getCampaignId()
    {
        return campaignId;
    }
    
    public String getReferrer()
    {
        return referrer;
    }
    
    /**
     * The time in milliseconds when the record was stored.
     */
    public long getFirstSeen()
    {
        return firstSeen;
    }
}
