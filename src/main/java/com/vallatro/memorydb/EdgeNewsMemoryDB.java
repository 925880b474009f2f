/*
 * Keeps an in-memory index of news records that a background thread loads from the database, and
 * answers queries against it. The loader thread does one full load, then every five seconds asks
 * for rows newer than the highest last-update time seen so far, and adds each record to an id map
 * and to id-set indexes by day, ticker, category and source. For news dated on the current day, it
 * also records the highest news id per ticker for each source. Query methods read these shared
 * static maps, combine the id sets by the criteria's operation type, sort and cap the result, and
 * can hand it to NewsCompressor. Only the loader thread writes the indexes, and nothing here
 * removes an id once it is indexed.
 */
package com.vallatro.memorydb;

import com.vallatro.accessor.SelectAllLatestEdgeNewsDetailAccessor;
import com.vallatro.bean.EdgeNewsCriteriaBean;
import com.vallatro.bean.NewsBean;
import com.vallatro.bean.NewsReferenceBean;
import com.vallatro.helper.EdgeNewsBeanComparator;
import com.vallatro.helper.NewsCompressor;
import com.vallatro.util.JDBCSQLExecutor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton whose construction also starts the loader thread, so the first call to instance()
 * begins loading.
 */
public class EdgeNewsMemoryDB implements Runnable
{
	private static EdgeNewsMemoryDB instance;
	
	private static Thread thread;
    /**
     * News id to record; a later load of the same id replaces the stored bean.
     */
    private static ConcurrentHashMap<Long,NewsBean> newsMap = new ConcurrentHashMap<Long,NewsBean>();

    /**
     * Day key from createDateKey, such as year-9-5, to the ids of news with that news date.
     */
    private static ConcurrentHashMap<String,Set<Long>> dateMap = new ConcurrentHashMap<String,Set<Long>>();
    /**
     * Ticker to ids; pink-sheet ".PK" suffixes are stripped from query tickers before lookup, not
     * here.
     */
    private static ConcurrentHashMap<String,Set<Long>> companyMap = new ConcurrentHashMap<String,Set<Long>>();
    /**
     * Only categories that start with "IS/" are indexed here.
     */
    private static ConcurrentHashMap<String,Set<Long>> categoryMap = new ConcurrentHashMap<String,Set<Long>>();
    /**
     * Short source code (EDGE, BEN, MID, STR, FLY) from mapSource to ids.
     */
    private static ConcurrentHashMap<String,Set<Long>> sourceMap = new ConcurrentHashMap<String,Set<Long>>();
    
    /**
     * Shared by every createDateKey call, which is why that method is synchronized.
     */
    private static GregorianCalendar dateCal = new GregorianCalendar();
    
    /**
     * The five latest maps hold ticker to highest news id per source, filled only from news dated
     * on currentDate when it was loaded.
     */
    private static ConcurrentHashMap<String, Long> latestEdgeMap = new ConcurrentHashMap<String, Long> ();
    private static ConcurrentHashMap<String, Long> latestBenMap = new ConcurrentHashMap<String, Long> ();
    private static ConcurrentHashMap<String, Long> latestMidMap = new ConcurrentHashMap<String, Long> ();
    private static ConcurrentHashMap<String, Long> latestStrMap = new ConcurrentHashMap<String, Long> ();
    private static ConcurrentHashMap<String, Long> latestFlyMap = new ConcurrentHashMap<String, Long> ();
    
    /**
     * Written only by the loader thread before each load, so day rollover changes which records
     * reach processLatestNews.
     */
    private String currentDate = "";
    
    public static final String EDGE_SOURCE = "EDGE";
    public static final String BENZINGA_SOURCE = "BEN";
    public static final String MIDNIGHT_SOURCE = "MID";
    public static final String STREET_SOURCE = "STR";
    public static final String FLY_ON_THE_WALL_SOURCE = "FLY";
    
    /**
     * SimpleDateFormat is not thread-safe, so getNews parses inside synchronized(sdf).
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
	
	/**
	 * Synchronized so that concurrent first callers create only one instance and so start only one
	 * loader thread.
	 */
	public static synchronized EdgeNewsMemoryDB instance()
	{
		if (EdgeNewsMemoryDB.instance == null)
		{
			EdgeNewsMemoryDB.instance = new EdgeNewsMemoryDB();
		}
		return EdgeNewsMemoryDB.instance;
	}
	
	
    private EdgeNewsMemoryDB()
    {
    	try
    	{
    		// The thread runs this object's run method, so it starts before the constructor
    		// returns.
    		EdgeNewsMemoryDB.thread = new Thread(this);
    		EdgeNewsMemoryDB.thread.start();
    		System.out.println("EdgeNewsMemoryDB instance has been successfully started!");
    	}
    	catch (Exception e)
    	{
    		System.out.println("Exception encountered while starting EdgeNewsMemoryDB thread - " + e.getMessage());
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * Loader loop; the first load passes doGC true and a zero watermark, and each later load
     * passes back the watermark it returned.
     */
    public void run()
    {
    	try
    	{
    		currentDate = createDateKey(System.currentTimeMillis());
    		long newsTime = selectNewsDetail(0L, true);
    		
    		while (true)
    		{
    			try
    			{
    				// An interrupt is swallowed, so it only shortens one wait and does not stop
    				// the loop.
    				Thread.sleep (5000);
    			}
    			catch (Exception iex)
    			{
    			}
    			
    			// Refreshed before every load so that news for a new day feeds the latest maps.
    			currentDate = createDateKey(System.currentTimeMillis());
    			newsTime = selectNewsDetail(newsTime, false);
    		}
    	}
    	catch (Exception e)
    	{
    		System.out.println("Exception encountered within EdgeNewsMemoryDB run method - " + e.getMessage());
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * Loads rows through the accessor with newsTime as the last-update time, indexes each one and
     * returns the highest last-update time seen, or newsTime unchanged when no row is newer or the
     * select fails.
     */
    private long selectNewsDetail(long newsTime, boolean doGC) throws Exception
    {
        long beginTime = 0; 
        
        NewsReferenceBean nrb = new NewsReferenceBean();
        nrb.setLastUpdateTime(newsTime);
       
        beginTime = System.currentTimeMillis();
        System.out.println("Selecting all Edge news detail data ...");
        
    	JDBCSQLExecutor sqlrunner = JDBCSQLExecutor.getInstance();
    	
    	Vector<NewsBean> edgeNews = new Vector<NewsBean>();
    	// A failed select is logged and leaves edgeNews empty, so the watermark stays the same and
    	// the next cycle asks again.
    	try
    	{
    		SelectAllLatestEdgeNewsDetailAccessor accessor = new SelectAllLatestEdgeNewsDetailAccessor();
    		sqlrunner.executeCursorSelect (accessor, nrb, nrb, 0, edgeNews );
    	}
    	catch (Exception e)
        {
            System.out.println("selectNewsDetail.SelectAllLatestEdgeNewsDetailAccessor - db select exception occurred. ");
            e.printStackTrace();
         }
        
        long endTime = System.currentTimeMillis();
        System.out.println("Time to retrieve all Edge news details : " + (endTime - beginTime));
        System.out.println("Number of Edge news detail records retrieved : " + edgeNews.size());
        System.out.println(new java.util.Date() + " Processing Edge news records ...");
        
        NewsBean bean;
        Long key;
        Iterator<NewsBean> it = edgeNews.iterator();
        Set<Long> newsByDateList;
        String dateKey;
        while (it.hasNext())
        {
        	bean = it.next();
        	// Each record has its own try, so one bad record is logged and skipped without losing
        	// the rest of the batch.
        	try {
        	// remove trailing comma from the ticker list
    		String tickers = bean.getTickers();
    		int length = 0;
    		if(tickers !=null) {
    			length = tickers.length();
    		}
    		// Only the stored ticker string changes; the tokenizers already skip the empty token a
    		// trailing comma would leave.
    		if(length>0 && tickers.charAt(length -1) == ','){
    			bean.setTickers(tickers.substring(0, tickers.length()-1));
    		}
        	
        	key = Long.valueOf(bean.getNewsID());
        	newsMap.put(key, bean);
        	
        	dateKey = createDateKey(bean.getNewsDate().getTime());
        	newsByDateList = dateMap.get(dateKey);
        	// The get-then-put is not atomic, but only the loader thread reaches this code, so no
        	// other writer can race it.
        	if (newsByDateList == null)
        	{
        		newsByDateList = Collections.synchronizedSet(new HashSet<Long>());
        		dateMap.put(dateKey, newsByDateList);
        	}
        	
        	long curNewsTime = bean.getLastUpdateTime();
        	// Tracks the largest last-update time in the batch; for example, rows with times 10,
        	// 40 and 25 raise a watermark of 5 to 40.
        	if (curNewsTime > newsTime)
        	{
        		newsTime = curNewsTime;
        	}
        	
        	synchronized (newsByDateList)
        	{
        		newsByDateList.add(key);
        	}
        	
        	// Only news dated on the current day can become a ticker's latest item.
        	if (currentDate.equals(dateKey))
        	{
        		processLatestNews(key, bean);
        	}
        	
        	processTickers(key, bean);
        	processCategories(key, bean);
        	processSource(key, bean);
        	// Categories are dropped once indexed, so stored beans no longer carry them.
        	bean.setCategories(null);
        	} catch (Exception e) {
        		System.out.println("EdgeNewsMemoryDB.selectNewsDetail exception for news " + bean.getNewsID() + " - " + e.getMessage());
        		e.printStackTrace();
        	}
        }
        
        // Only on the first, full load, which is the large allocation.
        if (doGC)
        {
        	System.out.println("Free memory prior to GC : " + Runtime.getRuntime().freeMemory());
        	System.gc();
        	System.out.println("Free memory post GC     : " + Runtime.getRuntime().freeMemory());
        }
        
        System.out.println("Date map size     : " + dateMap.size());
        System.out.println("Company map size  : " + companyMap.size());
        System.out.println("Category map size : " + categoryMap.size());
        System.out.println("Source map size : " + sourceMap.size());

        System.out.println("EdgeNewsMemoryDB -  Finished selecting / processing Edge news records ...");
        
        return newsTime;
    }
    
	
	/**
	 * Builds a year-month-day key in the default time zone with no zero padding; Calendar months
	 * start at 0, so month index 8 becomes 9.
	 */
	private synchronized String createDateKey(long time) throws Exception
	{
		dateCal.clear();
		dateCal.setTimeInMillis(time);
		
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf(dateCal.get(Calendar.YEAR)));
		sb.append("-");
		sb.append(String.valueOf(dateCal.get(Calendar.MONTH) + 1));
		sb.append("-");
		sb.append(String.valueOf(dateCal.get(Calendar.DATE)));
		
		return sb.toString();
	}
	
	
	/**
	 * For each ticker, keeps the larger of the stored id and this key in the map that
	 * mapCollection picks for the record's full source name.
	 */
	private void processLatestNews(Long key, NewsBean bean)
	{
		if (bean.getTickers() == null)
		{
			return;
		}
		
		StringTokenizer st = new StringTokenizer (bean.getTickers(), ",");
		String ticker;

		while (st.hasMoreTokens())
		{
			ticker = st.nextToken();
			if (ticker != null)
			{
				ConcurrentHashMap<String, Long> map = mapCollection(bean.getNewsSource());
				Long id = map.get(ticker);
				
				if ( id == null )
				{
					map.put(ticker, key);
				}
				else
				{
					// Ids are compared as numbers, so a higher id counts as newer regardless of
					// load order.
					if ( key > id )
					{
						map.put(ticker, key);
					}
				}
			}
		}
	
	}
	
	
	/**
	 * Adds the id to the ticker's set, creating the set on first use; a repeated ticker or reload
	 * adds nothing new because it is a set.
	 */
	private void processTickers(Long key, NewsBean bean)
	{
		if (bean.getTickers() == null)
		{
			return;
		}
		StringTokenizer st = new StringTokenizer (bean.getTickers(), ",");
		String ticker;
		Set<Long> list;
		while (st.hasMoreTokens())
		{
			ticker = st.nextToken();
			if (ticker != null)
			{
				list = companyMap.get(ticker);
				if (list == null)
				{
					list = Collections.synchronizedSet(new HashSet<Long>());
					companyMap.put(ticker, list);
				}
				synchronized (list)
				{
					list.add(key);
				}
			}
		}
	}
	
	
	private void processCategories(Long key, NewsBean bean)
	{
		if (bean.getCategories() == null)
		{
			return;
		}
		
		StringTokenizer st = new StringTokenizer (bean.getCategories(), ",");
		String category;
		Set<Long> list;
		while (st.hasMoreTokens())
		{
			category = st.nextToken();
			// Tokens without the "IS/" prefix are ignored, so only those categories can be
			// queried.
			if ((category != null) && (category.startsWith("IS/")))
			{
				list = categoryMap.get(category);
				if (list == null)
				{
					list = Collections.synchronizedSet(new HashSet<Long>());
					categoryMap.put(category, list);
				}
				synchronized (list)
				{
					list.add(key);
				}
			}
		}
	}
	
	/**
	 * Picks a latest map from a full source name as stored on the bean; null or unknown names fall
	 * back to the EDGE map.
	 */
	private ConcurrentHashMap<String, Long> mapCollection(String source)
	{
		if ( source == null )
		{
			return latestEdgeMap;
		}
		else
		{
			if ( source.equalsIgnoreCase("Benzinga"))
			{
				return latestBenMap;
			}
			else if ( source.equalsIgnoreCase("Midnight Trader"))
			{
				return latestMidMap;
			}
			else if ( source.equalsIgnoreCase("StreetInsider"))
			{
				return latestStrMap;
			}
			else if ( source.equalsIgnoreCase("TheFlyOnTheWall"))
			{
				return latestFlyMap;
			}
			else
			{
				return latestEdgeMap;
			}
		}
	}

	
	/**
	 * Same selection as mapCollection but keyed by the short codes that callers pass in,
	 * case-insensitively; null or unknown codes pick the EDGE map.
	 */
	private ConcurrentHashMap<String, Long> mapSourceCollection(String source)
	{
		if ( source == null )
		{
			return latestEdgeMap;
		}
		else
		{
			if ( source.equalsIgnoreCase(BENZINGA_SOURCE))
			{
				return latestBenMap;
			}
			else if ( source.equalsIgnoreCase(MIDNIGHT_SOURCE))
			{
				return latestMidMap;
			}
			else if ( source.equalsIgnoreCase(STREET_SOURCE))
			{
				return latestStrMap;
			}
			else if ( source.equalsIgnoreCase(FLY_ON_THE_WALL_SOURCE))
			{
				return latestFlyMap;
			}
			else
			{
				return latestEdgeMap;
			}
		}
	}

	/**
	 * Turns a full source name into its short code, with EDGE as the default for any other name.
	 */
	private String mapSource(String source)
	{
		if ( source.equalsIgnoreCase("Benzinga"))
		{
			return BENZINGA_SOURCE;
		}
		else if ( source.equalsIgnoreCase("Midnight Trader"))
		{
			return MIDNIGHT_SOURCE;
		}
		else if ( source.equalsIgnoreCase("StreetInsider"))
		{
			return STREET_SOURCE;
		}
		else if ( source.equalsIgnoreCase("TheFlyOnTheWall"))
		{
			return FLY_ON_THE_WALL_SOURCE;
		}
		else
		{
			return EDGE_SOURCE;
		}
	}
	/**
	 * Records with a null source are not added to any source set.
	 */
	private void processSource(Long key, NewsBean bean)
	{
		if (bean.getNewsSource() == null )
		{
			return;
		}
		
		String mappedSource = EDGE_SOURCE;
		String source = bean.getNewsSource();
		if (source != null)
		{
			mappedSource = mapSource(source);
		}		
		
		Set<Long> list = sourceMap.get(mappedSource);
		
		if (list == null)
		{
			list = Collections.synchronizedSet(new HashSet<Long>());
			sourceMap.put(mappedSource, list);
		}
		
		synchronized (list)
		{
			list.add(key);
		}
		
	}
	
	/**
	 * Collects ids for every day from beginDate's day to endDate's day; if either bound is null
	 * the result is empty.
	 */
	private Set<Long> findNewsByDateRange(Timestamp beginDate, Timestamp endDate) throws Exception
	{
		Set<Long> results = new HashSet<Long>();

		String startDay = null;
		String endDay = null;
		
		if (beginDate != null)
		{
			startDay = createDateKey(beginDate.getTime());
			if (endDate != null)
			{
				endDay = createDateKey(endDate.getTime());
				Set<Long> newsByDateList = dateMap.get(startDay);
				if (newsByDateList != null)
				{
					synchronized (newsByDateList)
					{
						results.addAll(newsByDateList);
					}
				}
				
				
				// test endday
				newsByDateList = dateMap.get(endDay);
				if (newsByDateList != null)
				{
					synchronized (newsByDateList)
					{
						results.addAll(newsByDateList);
					}
				}
				
				
				if (endDay == null)
				{
					return results;
				}
				
				// Whole days between the instants, rounded down; for example, 23:00 to 01:00 the
				// next day gives 0, and that end day is covered only by the explicit end-day
				// lookup above.
				long difference = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
				
				Calendar roller = new GregorianCalendar();
				roller.setTimeInMillis(beginDate.getTime());
				
				String key;
				for (long i = 0; i < difference; i++)
				{
					// Steps one day at a time from the begin instant, so days 1 through difference
					// after the start are added; midnight to midnight two days later adds start+1
					// and start+2.
					roller.add(Calendar.DAY_OF_YEAR, 1);
					key = createDateKey(roller.getTimeInMillis());
					newsByDateList = dateMap.get(key);
					if (newsByDateList != null)
					{
						synchronized (newsByDateList)
						{
							results.addAll(newsByDateList);
						}
					}
				}
			}
		}
		
		return results;
	}
	

	/**
	 * Unions the id sets of all given tickers; null or empty input yields an empty set.
	 */
	private Set<Long> findNewsByTickers(String[] tickerList)
	{
		Set<Long> results = new HashSet<Long>();
		
		if (tickerList == null || tickerList.length == 0)
		{
			return results;
		}
		else
		{
			String tick;
			Set<Long> data;
			for (int i = 0; i < tickerList.length; i++)
			{
				tick = tickerList[i];
			    if(tick.toUpperCase().endsWith(".PK"))
			    {
			    	// The index comes from the upper-cased copy, which has the same length, so
			    	// "abc.pk" becomes "abc".
			    	tick = tick.substring(0,tick.toUpperCase().indexOf(".PK"));
			    }
				data = companyMap.get(tick);
				if (data != null)
				{
					// Locks the set while copying it, because addAll iterates and the loader may
					// be adding ids to it.
					synchronized (data)
					{
						results.addAll(data);
					}
				}
			}
		}
		
		return results;
	}
	
	
	/**
	 * Category names must match exactly, including the "IS/" prefix.
	 */
	private Set<Long> findNewsByCategories(String[] categoryList)
	{
		Set<Long> results = new HashSet<Long>();
		
		if (categoryList == null || categoryList.length == 0)
		{
			return results;
		}
		else
		{
			String category;
			Set<Long> data;
			for (int i = 0; i < categoryList.length; i++)
			{
				category = categoryList[i];
				data = categoryMap.get(category);
				if (data != null)
				{
					synchronized (data)
					{
						results.addAll(data);
					}
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Source entries must be the short codes, since sourceMap is keyed by them.
	 */
	private Set<Long> findNewsBySources(String[] sourceList)
	{
		Set<Long> results = new HashSet<Long>();
		
		if (sourceList == null || sourceList.length == 0)
		{
			return results;
		}
		else
		{
			String source;
			Set<Long> data;
			for (int i = 0; i < sourceList.length; i++)
			{
				source = sourceList[i];
				data = sourceMap.get(source);
				if (data != null)
				{
					synchronized (data)
					{
						results.addAll(data);
					}
				}
			}
		}
		
		return results;
	}

	
	/**
	 * Creating the instance starts the loader thread, which keeps the process alive.
	 */
	public static void main(String[] args)
	{
		EdgeNewsMemoryDB.instance();
	}
	
	
	public byte[] getCompressedNews(EdgeNewsCriteriaBean bean, int maxRows)
	{
		ArrayList<NewsBean> results = getNews(bean, maxRows);
		return NewsCompressor.compress(results);
	}
	
	
	/**
	 * Compresses the per-ticker lists as a collection, so the ticker keys are not passed to the
	 * compressor.
	 */
	public byte[] getCompressedNewsByTickers(EdgeNewsCriteriaBean bean, int maxRows)
	{
		HashMap<String,ArrayList<NewsBean>> map = getNewsByTickers(bean, maxRows);
		return NewsCompressor.compress(map.values());
	}
	
	/**
	 * For each ticker, returns the record with the highest latest-map id across the requested
	 * source codes; tickers with no entry in any of those maps are left out.
	 */
	public HashMap<String,NewsBean> getLatestNewsByTickers(String tickers, String sources)
	{
		long startTime= System.currentTimeMillis();
		HashMap<String,NewsBean> map = new HashMap<String,NewsBean>();
		if (tickers == null || tickers.length() < 1)
		{
			return map;
		}
		
		String[] tickerArray = tickers.split(",");
		String[] sourceArray = sources.split(",");
		
		for ( int i = 0; i < tickerArray.length; i++ )
		{
			if ( (tickerArray[i] != null ) && (tickerArray[i].length() > 0 ) )
			{
				if(tickerArray[i].toUpperCase().endsWith(".PK"))
				{
					tickerArray[i] = tickerArray[i].substring(0,tickerArray[i].toUpperCase().indexOf(".PK"));
				}
 				ArrayList<Long> idList = new ArrayList<Long>();
 				for ( int j = 0; j < sourceArray.length; j++ )
 				{
 					ConcurrentHashMap<String, Long> searchMap = mapSourceCollection(sourceArray[j]);
 					Long id = searchMap.get(tickerArray[i]);
 					if ( id != null )
					{
 						idList.add(id);
					}
 				}
 				if ( idList.size() > 0 )
 				{
 					// Collections.max picks the highest id among sources; for example, 12 from BEN
 					// and 30 from EDGE selects record 30.
 					map.put(tickerArray[i], newsMap.get(Collections.max(idList)));
 				}
			}
		}

		long endTime= System.currentTimeMillis();
		long timeTaken= endTime-startTime;
		System.out.println("getLatestNewsByTickers to fetch news - "+timeTaken);
		System.out.println("getLatestNewsByTickers: map size- "+map.size());
		return map;
	}

	/**
	 * Runs getNews once per ticker with otherwise identical criteria; tickers are keyed after
	 * ".PK" stripping, so a repeated ticker replaces its earlier list.
	 */
	public HashMap<String,ArrayList<NewsBean>> getNewsByTickers(EdgeNewsCriteriaBean bean, int maxRows)
	{
		long startTime= System.currentTimeMillis();
		
		// Copies every criterion except tickers so each getNews call sees exactly one ticker.
		EdgeNewsCriteriaBean tempBean = new EdgeNewsCriteriaBean();
		tempBean.setCategories(bean.getCategories());
		tempBean.setEndDate(bean.getEndDate());
		tempBean.setOperationType(bean.getOperationType());
		tempBean.setOperationType1(bean.getOperationType1());
		tempBean.setSources(bean.getSources());
		tempBean.setStartDate(bean.getStartDate());
		
		HashMap<String,ArrayList<NewsBean>> map = new HashMap<String,ArrayList<NewsBean>>();
		
		String tickers = bean.getTickers();
		
		String[] tickerList = null;
		
		if (tickers != null && tickers.equals("") == false)
		{
			tickerList = tickers.split(",");
		}
		
		String ticker;
		
		if (tickerList != null)
		{
			for (int i = 0; i < tickerList.length; i++)
			{
				ticker = tickerList[i];
				
				if (ticker != null && ticker.equals("") == false)
				{
					 if(ticker.toUpperCase().endsWith(".PK"))
					 {
						 ticker = ticker.substring(0,ticker.toUpperCase().indexOf(".PK"));
					 }
					
					 tempBean.setTickers(ticker);
					 ArrayList<NewsBean> list = getNews(tempBean, maxRows);
					 map.put(ticker, list);
				}
			}

		}
		
		long endTime= System.currentTimeMillis();
		long timeTaken= endTime-startTime;
		System.out.println("getNewsByTickers to fetch news - "+timeTaken);
		System.out.println("getNewsByTickers: map size- "+map.size());
		return map;
	}
	
	
	public NewsBean getNewsByID(long id)
	{
		return newsMap.get(id);
	}
	
	
	/**
	 * Builds id sets for each criterion, combines them by operation type, then filters by date and
	 * source, sorts with EdgeNewsBeanComparator and returns at most maxRows beans.
	 */
	public ArrayList<NewsBean> getNews(EdgeNewsCriteriaBean bean, int maxRows)
	{
		long startTime= System.currentTimeMillis();
		ArrayList<NewsBean> newsList = new ArrayList<NewsBean>();
		
		NewsBean newsBean;
		Set<Long> result = new HashSet<Long>();
		
		String[] tickerList = null;
		String[] categoryList = null;
		String[] sourceList = null;
		
		String tickers = bean.getTickers();
		if (tickers != null && tickers.equals("") == false)
		{
			tickerList = tickers.split(",");
		}
		
		String categories = bean.getCategories();
		if (categories != null && categories.equals("") == false)
		{
			categoryList = categories.split(",");
		}
		
		String sources = bean.getSources();
		if (sources != null && sources.equals("") == false)
		{
			sourceList = sources.split(",");
		}
		
		Timestamp startDate = null;
		Timestamp endDate = null;
		try
		{
			// Both dates are parsed as MM/dd/yy; if either is missing or fails to parse, the date
			// filter is skipped below.
			synchronized (sdf)
			{
				startDate = new Timestamp(sdf.parse(bean.getStartDate()).getTime());
				endDate = new Timestamp(sdf.parse(bean.getEndDate()).getTime());
			}
		}
		catch (Exception e)
		{
			// do nothing, the dates stay null if parsing fails
		}
		
		try {
		Set<Long> newsIDsByDate = findNewsByDateRange(startDate, endDate);
		Set<Long> newsIDsByTicker = findNewsByTickers(tickerList);
		Set<Long> newsIDsByCategory = findNewsByCategories(categoryList);
		Set<Long> newsIDsBySource = findNewsBySources(sourceList);
		
		// Any operation type other than 0 or 1 leaves result empty here, so only the date-only
		// path below can add ids.
		switch(bean.getOperationType())
		{
			// Union: news matching any ticker or any listed category.
			case 0: // "OR" the search results of tickers and categories
				result.addAll(newsIDsByTicker);
				result.addAll(newsIDsByCategory);
				break;
				
			// With tickers and categories, only ids in both sets remain; for example, ticker ids
			// {1,2,3} and category ids {2,3,4} give {2,3}.
			case 1: // "AND" case -- needs to have ticker list for this to be valid
				result.addAll(newsIDsByTicker);
				if (categories != null && categories.equals("") == false)
				{					
					if (tickerList != null && tickerList.length != 0)
					{
						result.retainAll(newsIDsByCategory);
					} else {
						// no need to retain the tickers just add categories
						result.addAll(newsIDsByCategory);
					}
				}
				break;
		} // end switch
		
		// Date ids narrow a ticker or category result but become the whole result when neither was
		// given, so a date-only query returns that range.
		if (startDate != null && endDate != null)
		{
			if ((categories != null && categories.equals("") == false)
					|| (tickerList != null && tickerList.length != 0))
			{
				result.retainAll(newsIDsByDate);
			} else {
				result.addAll(newsIDsByDate);
			}			
		}

		// Sources only ever narrow the result, so sources without other matching criteria return
		// nothing.
		if(sourceList != null && sourceList.length > 0)
		{
			result.retainAll(newsIDsBySource);
		}
		
		Long[] newsIds = result.toArray(new Long[0]);
		Arrays.sort(newsIds, new EdgeNewsBeanComparator());
		
		// Takes the first maxRows ids in sorted order; a maxRows of zero or below gives an empty
		// list when any id matched.
		if (result.size() > maxRows)
		{
			for (int i = 0; i < maxRows; i++)
			{
				
				newsBean = newsMap.get(newsIds[i]);
				if (bean != null)
				{
					newsList.add(newsBean);
				}
			}
		}
		else
		{
			for (int i = 0; i < newsIds.length; i++)
			{
				newsBean = newsMap.get(newsIds[i]);
				if (bean != null)
				{
					newsList.add(newsBean);
				}
			}
		}
		long endTime= System.currentTimeMillis();
		long timeTaken= endTime-startTime;
		System.out.println("getNews to fetch news - "+timeTaken);
		System.out.println("getNews: map size- "+newsList.size());
		} catch (Exception nex) {
			System.out.println("EdgeNewsMemoryDB.getNews exception - " + nex.getMessage());
			nex.printStackTrace();
		}
		return newsList;
	}
}
