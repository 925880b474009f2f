/*
 * Checks EdgeNewsMemoryDB end to end against an H2 in-memory database: class-level setup creates
 * NEWSEDGE_INFO, inserts five stories dated relative to today, then polls the singleton until each
 * is indexed. All tests share that database and loader, so rows added by one test remain for the
 * rest; those stories use tickers of their own (NEWCO, DUSK). Expected id lists run from the
 * highest story id down, not by news date.
 */
package com.vallatro.memorydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallatro.bean.EdgeNewsCriteriaBean;
import com.vallatro.bean.NewsBean;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class EdgeNewsMemoryDBTest
{
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Matches the text stored in NEWS_DATE; its first 12 characters are the "dd-MMM-yyyy:" day
     * part, to which an HH:mm:ss time is appended.
     */
    private static final SimpleDateFormat ROW_DATE = new SimpleDateFormat("dd-MMM-yyyy:HH:mm:ss");
    private static final SimpleDateFormat CRITERIA_DATE = new SimpleDateFormat("MM/dd/yy");
    private static Connection conn;
    private static EdgeNewsMemoryDB db;

    @BeforeClass
    public static void loadSeedRows() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so other
        // connections to it see these rows.
        conn = DriverManager.getConnection("jdbc:h2:mem:newsdb;DB_CLOSE_DELAY=-1", "sa", "");
        conn.createStatement().execute("RUNSCRIPT FROM 'classpath:/newsedge_info.sql'");
        insert(101, 0, "09:30:00", "Acme beats estimates", " www.example.com/a1 ", "Benzinga", "ACME,", "IS/EARN,Earnings");
        insert(102, 0, "10:00:00", "Acme and Bolt merge", "https://example.com/a2", "StreetInsider", "ACME,BOLT", "IS/MNA");
        insert(103, 1, "12:00:00", "Bolt recall", null, "Reuters", "BOLT", "IS/EARN");
        insert(104, 3, "12:00:00", "Cog guidance", null, "TheFlyOnTheWall", "COG", "Guidance");
        insert(105, 0, "08:00:00", "Bolt upgrade", null, "Benzinga", "BOLT", "Analyst");
        // The singleton is fetched only after the seed rows exist; waitFor then blocks until they
        // are indexed.
        db = EdgeNewsMemoryDB.instance();
        waitFor(101, 102, 103, 104, 105);
    }

    private static void insert(long id, int daysAgo, String time, String headline, String link, String source, String tickers, String categories) throws Exception
    {
        // Columns in order: story id, date text, headline, link, sequence text "S" plus id,
        // source, tickers, categories, last-update millis.
        PreparedStatement ps = conn.prepareStatement("insert into NEWSEDGE_INFO values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ps.setLong(1, id);
        // For daysAgo 1 and time "12:00:00" this yields yesterday's day part followed by 12:00:00.
        ps.setString(2, ROW_DATE.format(new Date(System.currentTimeMillis() - daysAgo * DAY)).substring(0, 12) + time);
        ps.setString(3, headline);
        ps.setString(4, link);
        ps.setString(5, "S" + id);
        ps.setString(6, source);
        ps.setString(7, tickers);
        ps.setString(8, categories);
        ps.setLong(9, System.currentTimeMillis());
        ps.executeUpdate();
    }

    // a story is fully indexed once the loader has dropped its categories
    private static void waitFor(long... ids) throws Exception
    {
        for (long id : ids)
        {
            // Gives up after 300 tries of 50 ms, about 15 seconds per story.
            for (int tries = 0; db.getNewsByID(id) == null || db.getNewsByID(id).getCategories() != null; tries++)
            {
                assertTrue("story " + id + " not loaded", tries < 300);
                Thread.sleep(50);
            }
        }
    }

    private static EdgeNewsCriteriaBean criteria(String tickers, String categories, String sources, int daysBack, int operationType)
    {
        EdgeNewsCriteriaBean bean = new EdgeNewsCriteriaBean();
        bean.setTickers(tickers);
        bean.setCategories(categories);
        bean.setSources(sources);
        bean.setOperationType(operationType);
        // A negative daysBack leaves both dates null; otherwise the range runs from daysBack days
        // ago to yesterday, so today's stories fall outside any range and daysBack 1 covers
        // yesterday alone.
        if (daysBack >= 0)
        {
            bean.setStartDate(CRITERIA_DATE.format(new Date(System.currentTimeMillis() - daysBack * DAY)));
            bean.setEndDate(CRITERIA_DATE.format(new Date(System.currentTimeMillis() - DAY)));
        }
        return bean;
    }

    private static List<Long> ids(Collection<NewsBean> news)
    {
        List<Long> ids = new ArrayList<Long>();
        for (NewsBean bean : news)
        {
            ids.add(bean.getNewsID());
        }
        return ids;
    }

    private static Object uncompress(byte[] bytes) throws Exception
    {
        return new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes))).readObject();
    }

    @Test
    public void loadsRowsAndPicksUpNewerRowsOnNextPoll() throws Exception
    {
        NewsBean acme = db.getNewsByID(101);
        Date today = new Date();
        // The stored text parses in the local zone to today at 09:30:00.
        assertEquals(ROW_DATE.parse(ROW_DATE.format(today).substring(0, 12) + "09:30:00").getTime(), acme.getNewsDate().getTime());
        assertEquals(new SimpleDateFormat("dd-MMM").format(today) + ": 09:30AM", acme.getFormattedNewsDate());
        assertEquals("http://www.example.com/a1", acme.getNewsLink());
        assertEquals("https://example.com/a2", db.getNewsByID(102).getNewsLink());
        assertNull(db.getNewsByID(103).getNewsLink());
        assertEquals("ACME", acme.getTickers());
        assertEquals("Benzinga", acme.getNewsSource());

        // Story 106 is inserted after the first load, so finding it shows a later poll reads new
        // rows.
        insert(106, 10, "07:00:00", "Newco listed", null, "Benzinga", "NEWCO", "IS/IPO");
        // Story 107 has no NEWS_DATE, and the next assertion shows it never appears under NEWCO.
        conn.createStatement().execute("insert into NEWSEDGE_INFO (STORY_ID, NEWS_DATE, TICKERS, LAST_UPDATE_TIME) values (107, null, 'NEWCO', " + System.currentTimeMillis() + ")");
        waitFor(106);
        // No date range is set, so the ten-day-old 106 still qualifies.
        assertEquals(Arrays.asList(106L), ids(db.getNews(criteria("NEWCO", null, null, -1, 0), 10)));

        // a row without a date is left out and the polls go on
        insert(108, 10, "08:00:00", "Newco follow-up", null, "Benzinga", "NEWCO", "IS/IPO");
        waitFor(108);
    }

    @Test
    public void getNewsCombinesTickersCategoriesDatesAndSources() throws Exception
    {
        // Under operation 0 the ACME stories 101 and 102 and the IS/EARN stories 101 and 103 merge
        // without duplicates.
        assertEquals(Arrays.asList(103L, 102L, 101L), ids(db.getNews(criteria("ACME", "IS/EARN", null, -1, 0), 10)));
        assertEquals(Arrays.asList(101L), ids(db.getNews(criteria("ACME", "IS/EARN", null, -1, 1), 10)));
        // With tickers null, operation 1 filters on categories alone rather than returning
        // nothing.
        assertEquals(Arrays.asList(103L, 101L), ids(db.getNews(criteria(null, "IS/EARN", null, -1, 1), 10)));
        // Stories 102 and 105 are tagged BOLT too but dated today, past the range's end.
        assertEquals(Arrays.asList(103L), ids(db.getNews(criteria("BOLT", null, null, 1, 0), 10)));
        // Dates alone select: 104 is three days back and 103 one, both inside the range.
        assertEquals(Arrays.asList(104L, 103L), ids(db.getNews(criteria(null, null, null, 3, 0), 10)));
        // Source code BEN keeps the Benzinga rows 105 and 101 and drops 102 (StreetInsider) and
        // 103 (Reuters).
        assertEquals(Arrays.asList(105L, 101L), ids(db.getNews(criteria("ACME,BOLT", null, "BEN", -1, 0), 10)));
        assertEquals(Arrays.asList(104L), ids(db.getNews(criteria("COG", null, "FLY", -1, 0), 10)));
        // The full match is 105, 103, 102, 101; a limit of 2 keeps the first two.
        assertEquals(Arrays.asList(105L, 103L), ids(db.getNews(criteria("ACME,BOLT", null, null, -1, 0), 2)));

        // only IS/ categories are indexed; unparseable dates leave the date out; no criteria, no news
        assertTrue(db.getNews(criteria(null, "Earnings", null, -1, 0), 10).isEmpty());
        EdgeNewsCriteriaBean badDates = criteria("COG", null, null, -1, 0);
        badDates.setStartDate("yesterday");
        badDates.setEndDate("13/45/2x");
        assertEquals(Arrays.asList(104L), ids(db.getNews(badDates, 10)));
        assertTrue(db.getNews(new EdgeNewsCriteriaBean(), 10).isEmpty());
    }

    @Test
    public void getNewsByTickersListsEachTicker() throws Exception
    {
        // The "BOLT.PK" request comes back under the key "BOLT".
        HashMap<String, ArrayList<NewsBean>> map = db.getNewsByTickers(criteria("ACME,BOLT.PK", null, null, -1, 0), 10);
        assertEquals(2, map.size());
        assertEquals(Arrays.asList(102L, 101L), ids(map.get("ACME")));
        // Story 102, tagged ACME and BOLT, is listed under both keys.
        assertEquals(Arrays.asList(105L, 103L, 102L), ids(map.get("BOLT")));
        assertTrue(db.getNewsByTickers(criteria("", null, null, -1, 0), 10).isEmpty());
    }

    @Test
    public void getLatestNewsByTickersTakesTodaysNewestFromTheSources() throws Exception
    {
        // ACME maps to 102 over 101, and BOLT to 105 although 102, also tagged BOLT, is timed
        // 10:00 against 08:00; COG is missing because its only story, 104, is three days old and
        // from a source not listed.
        HashMap<String, NewsBean> latest = db.getLatestNewsByTickers("ACME,BOLT.PK,COG", "BEN,STR");
        assertEquals(2, latest.size());
        assertEquals(102L, latest.get("ACME").getNewsID());
        assertEquals(105L, latest.get("BOLT").getNewsID());
        // Limited to BEN, ACME falls back to its Benzinga story 101.
        assertEquals(101L, db.getLatestNewsByTickers("ACME", "BEN").get("ACME").getNewsID());
        assertTrue(db.getLatestNewsByTickers("BOLT", "EDGE").isEmpty());
        assertTrue(db.getLatestNewsByTickers("", "BEN").isEmpty());

        // past midnight the next poll takes the new day's stories
        Field currentDate = EdgeNewsMemoryDB.class.getDeclaredField("currentDate");
        currentDate.setAccessible(true);
        currentDate.set(db, "2000-1-1");
        insert(110, 0, "00:01:00", "Dusk opens", null, "Benzinga", "DUSK", "Opening");
        waitFor(110);
        assertEquals(110L, db.getLatestNewsByTickers("DUSK", "BEN").get("DUSK").getNewsID());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void compressedResultsReadBackAsThePlainOnes() throws Exception
    {
        EdgeNewsCriteriaBean bean = criteria("ACME,BOLT", null, null, -1, 0);
        // The bytes deserialize to a List in the same order getNews returns, headed by 105.
        List<NewsBean> news = (List<NewsBean>) uncompress(db.getCompressedNews(bean, 10));
        assertEquals(ids(db.getNews(bean, 10)), ids(news));
        assertEquals("Bolt upgrade", news.get(0).getHeadline());

        // The by-ticker form is a list of per-ticker lists, compared with a fresh map's values()
        // in iteration order, which assumes both maps iterate their keys the same way.
        List<List<NewsBean>> byTicker = (List<List<NewsBean>>) uncompress(db.getCompressedNewsByTickers(bean, 10));
        List<List<Long>> expected = new ArrayList<List<Long>>();
        for (ArrayList<NewsBean> list : db.getNewsByTickers(bean, 10).values())
        {
            expected.add(ids(list));
        }
        assertEquals(2, byTicker.size());
        assertEquals(expected, Arrays.asList(ids(byTicker.get(0)), ids(byTicker.get(1))));
    }
}
