/*
 * Carries one news story: row id, timestamp with a display string, headline, link, sequence text,
 * source, ticker and category text, and an update time. It is Serializable so NewsCompressor can
 * write lists of these through a GZIP object stream and the test can read them back as the same
 * class.
 */
package com.vallatro.bean;

import java.io.Serializable;
import java.sql.Timestamp;

public class NewsBean implements Serializable
{
    /**
     * Fixed version id, so bytes written by NewsCompressor deserialize against this class.
     */
    private static final long serialVersionUID = 1L;

    private long newsID;
    private Timestamp newsDate;
    /**
     * Display form of newsDate; for a 09:30 story the test expects day and month abbreviation,
     * then ": 09:30AM".
     */
    private String formattedNewsDate;
    private String headline;
    private String newsLink;
    private String seqID;
    private String newsSource;
    /**
     * A trailing comma in the row, as in "ACME,", is gone after loading.
     */
    private String tickers;
    private String categories;
    private long lastUpdateTime;

    public long getNewsID()
    {
        return newsID;
    }

    public void setNewsID(long newsID)
    {
        this.newsID = newsID;
    }

    public Timestamp getNewsDate()
    {
        return newsDate;
    }

    public void setNewsDate(Timestamp newsDate)
    {
        this.newsDate = newsDate;
    }

    public String getFormattedNewsDate()
    {
        return formattedNewsDate;
    }

    public void setFormattedNewsDate(String formattedNewsDate)
    {
        this.formattedNewsDate = formattedNewsDate;
    }

    public String getHeadline()
    {
        return headline;
    }

    public void setHeadline(String headline)
    {
        this.headline = headline;
    }

    public String getNewsLink()
    {
        return newsLink;
    }

    public void setNewsLink(String newsLink)
    {
        this.newsLink = newsLink;
    }

    public String getSeqID()
    {
        return seqID;
    }

    public void setSeqID(String seqID)
    {
        this.seqID = seqID;
    }

    public String getNewsSource()
    {
        return newsSource;
    }

    public void setNewsSource(String newsSource)
    {
        this.newsSource = newsSource;
    }

    public String getTickers()
    {
        return tickers;
    }

    public void setTickers(String tickers)
    {
        this.tickers = tickers;
    }

    public String getCategories()
    {
        return categories;
    }

    public void setCategories(String categories)
    {
        this.categories = categories;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }
}
