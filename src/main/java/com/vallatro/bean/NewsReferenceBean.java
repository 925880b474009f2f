/*
 * Wraps a single long update time behind one getter and setter.
 */
package com.vallatro.bean;

public class NewsReferenceBean
{
    private long lastUpdateTime;

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }
}
