/*
 * Holds the search criteria that EdgeNewsMemoryDB's news lookups read, as plain strings and ints
 * set one field at a time; the test builds one per query.
 */
package com.vallatro.bean;

public class EdgeNewsCriteriaBean
{
    /**
     * Comma-separated tickers such as "ACME,BOLT".
     */
    private String tickers;
    private String categories;
    private String sources;
    /**
     * Dates as MM/dd/yy text; both stay null when no date range is wanted.
     */
    private String startDate;
    private String endDate;
    /**
     * In the test, 0 lets ticker and category matches add up while 1 keeps only stories matching
     * both: ACME with IS/EARN gives 103, 102, 101 under 0 but only 101 under 1.
     */
    private int operationType;
    private int operationType1;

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

    public String getSources()
    {
        return sources;
    }

    public void setSources(String sources)
    {
        this.sources = sources;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public int getOperationType()
    {
        return operationType;
    }

    public void setOperationType(int operationType)
    {
        this.operationType = operationType;
    }

    public int getOperationType1()
    {
        return operationType1;
    }

    public void setOperationType1(int operationType1)
    {
        this.operationType1 = operationType1;
    }
}
