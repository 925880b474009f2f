/*
 * Reads rows from NEWSEDGE_INFO whose LAST_UPDATE_TIME is after a given value and turns each into
 * a NewsBean. getStmt builds the SQL with one placeholder, plus an optional ordering suffix that
 * must be set beforehand. setStmtValues binds the time from a NewsReferenceBean to that
 * placeholder, and inflateBusinessObject is then called once per row. The counters, timer and date
 * formatters are instance state shared across calls, so one instance tracks one stream of rows and
 * prints progress when more than a second has passed since its last print.
 */
package com.vallatro.accessor;

import com.vallatro.bean.NewsBean;
import com.vallatro.bean.NewsReferenceBean;
import com.vallatro.util.NewsURLManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class SelectAllLatestEdgeNewsDetailAccessor implements  DBSQLAccessor
{

    /**
     * Timer and counters for progress logging; count is reset after each print, total never is.
     */
    long beginTime =0L;
    long endTime=0L;
    int count = 0;
    int total = 0;
    /**
     * Parses NEWS_DATE text as day, abbreviated month and year followed by a 24-hour time; the
     * month name is read in the default locale.
     */
    private static final String       DATE_PATTERN             = "dd-MMM-yyyy:HH:mm:ss";
    private SimpleDateFormat          sdf                      = new SimpleDateFormat(DATE_PATTERN);
    /**
     * Display form with a 12-hour clock and AM/PM marker and no year.
     */
    private static final String       FORMAT_DATE_PATTERN             = "dd-MMM: hh:mma";
    private SimpleDateFormat          sdf_String                      = new SimpleDateFormat(FORMAT_DATE_PATTERN);
  
  /**
   * Appended verbatim right after the where condition, so it needs its own leading space; null
   * leaves the query unordered.
   */
  protected String orderByClause = null;
  
  public String getOrderByClause()
  {
    return orderByClause;
  }

  public void setOrderByClause(String orderByClause)
  {
    this.orderByClause = orderByClause;
  }

  
  /**
   * @see DBSQLAccessor#getStmt()
   */

  public String getStmt()
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append(" select n.STORY_ID, ");
    sb.append("        n.NEWS_DATE, ");
    sb.append("        n.NEWS_DESC, ");
    sb.append("        n.NEWS_LINK, ");
    sb.append("        n.SEQUENCE_ID, ");
    sb.append("        n.SOURCE,  ");
    sb.append("        n.TICKERS,  ");
    sb.append("        n.CATEGORIES,  ");
    sb.append("        n.LAST_UPDATE_TIME "); 
    sb.append(" from   NEWSEDGE_INFO n "); 
    sb.append(" where n.LAST_UPDATE_TIME > ?");
    
    
      if (orderByClause != null)
          {
              sb.append(orderByClause);
          }
    
    return sb.toString();
  }


  /**
   * @see DBSQLAccessor#setStmtValues(java.sql.Statement, java.lang.Object, java.lang.Object)
   */

  public void setStmtValues(Statement inputStmt, Object whereBO, Object businessObject) throws Exception
  {
    try
    {
      int i = 0;
      // A business object that is not a NewsReferenceBean throws ClassCastException unwrapped;
      // whereBO is not used.
      NewsReferenceBean nrbean = (NewsReferenceBean) businessObject;
      ((PreparedStatement) inputStmt).setLong(++i, nrbean.getLastUpdateTime());
     
    }
    catch (SQLException sqle)
    {
      // Only SQL failures are wrapped here, and the cause is kept.
      throw new Exception("SelectAllLatestEdgeNewsDetailAccessor: Error encountered within setStmtValues() method.", sqle);
    }
  }

  /**
   * @see DBSQLAccessor#inflateBusinessObject(java.sql.ResultSet)
   */
  public Object inflateBusinessObject(ResultSet rs) throws Exception
  {
    // On the first call beginTime is 0, so a line with count 0 prints at once; after that it
    // prints only when more than 1000 ms have passed.
    endTime = System.currentTimeMillis();
    if ((endTime-beginTime) >1000)
    {
        System.out.println("SelectAllLatestEdgeNewsDetailAccessor rows fetched : "+count+" total : "+total);
        count =0;
        beginTime = endTime;
    }
 
    try
    {
      // The fetch-size hint is set again on every row.
      rs.setFetchSize(1000);
        count++;
      total++;
      NewsBean bean = new NewsBean();
      // Column positions follow the select list in getStmt, so i runs from 1 to 9; change both
      // together.
      int i = 0;
      bean.setNewsID(rs.getLong(++i));
      String newsdate = rs.getString(++i);
      // Text that fails to parse gives a null timestamp, which formatDateAsString turns into an
      // empty string.
      bean.setNewsDate(parseDateStringAsSQLDate(newsdate));
      bean.setFormattedNewsDate(formatDateAsString(bean.getNewsDate()));
      bean.setHeadline(rs.getString(++i));
      bean.setNewsLink(NewsURLManager.formatNewsEdgeURL(rs.getString(++i)));
      bean.setSeqID(rs.getString(++i));
      bean.setNewsSource(rs.getString(++i));
      bean.setTickers(rs.getString(++i));
      bean.setCategories(rs.getString(++i));
      // Read as a long, matching the setLong binding in setStmtValues.
      bean.setLastUpdateTime(rs.getLong(++i));
      return bean;
      
    }
    catch (SQLException se)
    {
    	throw new Exception("SelectAllLatestEdgeNewsDetailAccessor.inflateBusinessObject encounters errors. ",se);
    }
  }
  
  /**
   * Returns null instead of throwing when the text is null or doesn't match DATE_PATTERN.
   */
  private java.sql.Timestamp parseDateStringAsSQLDate(String inDate)
  {
      java.util.Date convertDate = null;
      
      try
      {
          convertDate = sdf.parse(inDate);
      }
      catch (Exception e)
      {
          System.out.println("SelectAllLatestEdgeNewsDetailAccessor - inDate in error : "+inDate);
          e.printStackTrace();
          return null;
      }
      return new Timestamp(convertDate.getTime());
      
  }
  
  /**
   * Any formatting error, including a null timestamp, yields an empty string.
   */
  private String formatDateAsString(java.sql.Timestamp inDate)
  {
      
      try
      {
          return sdf_String.format(inDate);
      }
      catch (Exception e)
      {
          return "";
      }
      
  }

}
