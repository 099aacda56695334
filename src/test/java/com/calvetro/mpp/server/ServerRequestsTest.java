/*
 * Tests the server request classes MppRSS, MppSearch, MppRSSStocks and MppResource. Request bodies
 * are checked through ConstructPOST and read with param. Responses are applied through
 * Process(false) or ProcessResponse, and the tests then inspect the bookmarks in ItemsDataCache
 * and the themes in ThemeCache. Some state carries between requests: MppResource.Token is static
 * and is added to later bodies, and a stocks request starts from the symbols its bookmark already
 * holds.
 */
package com.calvetro.mpp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvetro.mpp.TestSupport;
import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.BookmarkItem;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.data.RssItem;
import com.calvetro.mpp.data.ThemeCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	/** The values of one parameter of a request body, decoded. */
	private static List<String> param(String body, String name) throws Exception {
		List<String> values = new ArrayList<String>();
		// The match includes "=", so "key" never picks up "keys=...". Every value is kept in body
		// order, and a missing parameter gives an empty list. For example,
		// "key=apple&key=%22red+fruit%22" yields apple and "red fruit".
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				values.add(URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static List<String> ids(String bookmarkId) {
		List<String> ids = new ArrayList<String>();
		// Ids come back in the bookmark's own item order, which the assertions on order rely on.
		for (BaseItem item : ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId).getItems()) {
			ids.add(item.getId());
		}
		return ids;
	}

	@Test
	public void searchFillsSearchBookmarkWithDupsOfKnownStories() throws Exception {
		// NEWS is loaded first so the search can recognise n1 as a story it already holds.
		MppRSS news = new MppRSS(null, false);
		news.mBookmarkId = "NEWS";
		assertTrue(news.Process(false));
		final AtomicInteger notified = new AtomicInteger();
		ItemsDataCache.getInstance().setChangeListener(() -> notified.incrementAndGet());

		assertTrue(new MppSearch(null, "harbour", true).Process(false));
		// The known story n1 is stored in SEARCH as a duplicate whose resolveDupItem returns the
		// very NEWS object, while the new s2 is a plain item. The change listener fires once for
		// the whole search, and the reports become "reports=SEARCH".
		assertEquals(Arrays.asList("s2", "n1"), ids("SEARCH"));
		assertEquals(1, notified.get());
		assertEquals("reports=SEARCH", ItemsDataCache.getInstance().getReports());
		BaseItem found = ItemsDataCache.getInstance().getBookmarkItemById("SEARCH").getItem("n1");
		assertTrue(found.isDupItem());
		assertSame(ItemsDataCache.getInstance().getBookmarkItemById("NEWS").getItem("n1"), found.resolveDupItem());
		assertFalse(ItemsDataCache.getInstance().getBookmarkItemById("SEARCH").getItem("s2").isDupItem());

		TestSupport.start(); // saved: there after a fresh load
		assertEquals(Arrays.asList("s2", "n1"), ids("SEARCH"));
	}

	@Test
	public void searchKeysSkipOperatorsAndKeepQuotedRuns() throws Exception {
		// The words and, or and not are dropped. A double-quoted run stays one key with its
		// quotes, while single quotes do not group, so 'pie crust' splits into "'pie" and
		// "crust'". The last argument true adds items=1, and the two-argument form with false
		// leaves items out.
		String body = new MppSearch(null, "apple and \"red fruit\" or 'pie crust' not pear", "NEWS", true).ConstructPOST();
		assertEquals(Arrays.asList("apple", "\"red fruit\"", "'pie", "crust'", "pear"), param(body, "key"));
		assertEquals(Arrays.asList("200"), param(body, "maxitems"));
		assertEquals(Arrays.asList("NEWS"), param(body, "f"));
		assertEquals(Arrays.asList("1"), param(body, "items"));
		assertEquals(new ArrayList<String>(), param(new MppSearch(null, "x", false).ConstructPOST(), "items"));
	}

	@Test
	public void stocksAddQuotesAndDropInvalidSymbols() throws Exception {
		MppRSSStocks stocks = new MppRSSStocks(null, "MYSTOCKS");
		// Symbols are upper-cased and the empty entry between the commas is skipped. They are sent
		// as "stock", a carriage return, then the comma-joined list. After Process, each valid
		// symbol becomes an item with id "STK_" plus the symbol, and the rejected ZZZZ is reported
		// through getInvalidStocks.
		stocks.addStocksItem("ibm,,msft,zzzz");
		assertEquals(Arrays.asList("stock\rIBM,MSFT,ZZZZ"), param(stocks.ConstructPOST(), "typeadd"));
		assertTrue(stocks.Process(false));
		assertEquals(Arrays.asList("STK_IBM", "STK_MSFT"), ids("MYSTOCKS"));
		assertEquals("ZZZZ", stocks.getInvalidStocks());
		assertEquals("IBM", ((RssItem) ItemsDataCache.getInstance().getBookmarkItemById("MYSTOCKS").getItem("STK_IBM")).getSymbol());

		// the next request starts from the valid symbols the bookmark holds
		MppRSSStocks again = new MppRSSStocks(null, "MYSTOCKS");
		again.removeStocksItem("IBM");
		// The result of this Process is not checked; only the remaining items and the empty
		// invalid list are.
		again.Process(false);
		assertEquals(Arrays.asList("STK_MSFT"), ids("MYSTOCKS"));
		assertEquals("", again.getInvalidStocks());
	}

	@Test
	public void stockSymbolsDeduplicatedByDottedRoots() throws Exception {
		MppRSSStocks stocks = new MppRSSStocks(null, "MYSTOCKS");
		stocks.addStocksItem("msft,ibm,msft"); // the first MSFT is dropped: another follows
		// Result traced: the first call gives IBM,MSFT. In the second call, IBM.L gives way to the
		// IBM already held, BP gives way to the later BP.N, and AAPL is appended.
		stocks.addStocksItem("ibm.l,bp,bp.n,aapl");
		assertEquals(Arrays.asList("stock\rIBM,MSFT,BP.N,AAPL"), param(stocks.ConstructPOST(), "typeadd"));
	}

	@Test
	public void stockRequestReplacesThePreviousFeedOrRemovesIt() throws Exception {
		// MARKETS is sent as a replacement of "feeds/markets" with remain=F_MARKETS and no
		// typeadd, unlike MYSTOCKS. Removing its only symbol sends typerm with an empty list, and
		// Process then empties the bookmark.
		MppRSSStocks markets = new MppRSSStocks(null, "MARKETS");
		markets.addStocksItem("aapl");
		String body = markets.ConstructPOST();
		assertEquals(Arrays.asList("stock\rfeeds/markets\rAAPL"), param(body, "typerepl"));
		assertEquals(Arrays.asList("F_MARKETS"), param(body, "remain"));
		assertEquals(new ArrayList<String>(), param(body, "typeadd"));

		markets.removeStocksItem("AAPL");
		assertEquals(Arrays.asList("stock\r"), param(markets.ConstructPOST(), "typerm"));
		markets.Process(false);
		assertEquals(0, ItemsDataCache.getInstance().getBookmarkItemById("MARKETS").getItemsCount());
	}

	@Test
	public void resourceThemesAndTokenFromServer() throws Exception {
		// Loading the initial resource replaces the static Token, whose value "0" would mean it
		// was never set. The same token then shows up in ThemeCache's tokens and in a later MppRSS
		// body as tok_res_config.
		assertTrue(new MppResource(null, MppResource.InitialResource).Process(false));
		assertFalse(MppResource.Token.equals("0"));
		ThemeCache themes = ThemeCache.getInstance();
		assertEquals("#0B3D91", themes.getBehavior("default", "headline"));
		assertEquals("#101010", themes.getBehavior("night", "background"));
		assertEquals("&tok_res_config=" + MppResource.Token, themes.getTokens());

		MppRSS rss = new MppRSS(null, false);
		rss.mBookmarkId = "NEWS";
		assertEquals(Arrays.asList(MppResource.Token), param(rss.ConstructPOST(), "tok_res_config"));
	}

	@Test
	public void themeLinesWithoutKeySkipped() throws Exception {
		// The response is fed in directly: the gzipped data and an X-Token header are set on the
		// object before ProcessResponse. Each line splits at its first "=", so "bg=a=b" gives
		// "a=b". A line with no "=" or with an empty key is skipped, and so is the blank line. The
		// header value is stored under "tok_" plus the resource name, here tok_res_local.
		MppResource resource = new MppResource(null, "res_local");
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(gz);
		out.write("<resources><resource name=\"t\" type=\"config\">\nbg=a=b\nno value\n=orphan\n\nfg=red\n</resource></resources>".getBytes("UTF-8"));
		out.close();
		resource.data = gz.toByteArray();
		resource.headers = new HashMap<String, List<String>>();
		resource.headers.put("X-Token", Arrays.asList("T9"));
		resource.ProcessResponse();
		HashMap<String, String> theme = ThemeCache.getInstance().getTheme("t");
		assertEquals("a=b", theme.get("bg"));
		assertEquals("red", theme.get("fg"));
		assertEquals("T9", theme.get("tok_res_local"));
		assertEquals(4, theme.size()); // bg, fg and the two token entries
	}
}
