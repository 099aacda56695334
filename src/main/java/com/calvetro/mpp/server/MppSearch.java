/*
 * Sends a search request to the search servlet and loads the matching items into the item cache.
 * ConstructPOST adds the base parameters, one key parameter per search word or double-quoted
 * phrase, fixed size limits, the bookmark id, an optional token and an items flag. ProcessResponse
 * resets the report counts, gunzips and SAX-parses the reply with MppRSSHandler, saves the item
 * cache and, when mSendNotifications is set, notifies both caches.
 */
package com.calvetro.mpp.server;

import com.calvetro.mpp.common.ISupportProgress;
import com.calvetro.mpp.data.Configuration;
import com.calvetro.mpp.data.GroupDataCache;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

// Server interface for search requests.
public class MppSearch extends MppRSSBase{

    private static final String TAG = "MppSearch";

    private static final String KEY = "key";
    private static final String TOKEN = "token";
    private static final String ITEMS = "items";
    private static final String SEARCH_AND = " and ";
    private static final String SEARCH_OR = " or ";
    private static final String SEARCH_NOT = " not ";

    /**
     * Sent as the f parameter. It stays empty with the constructor that takes no bookmark, and is
     * still sent in that case.
     */
    private String mBookmark = "";
    private static final String USE_CHANNEL_ID = "f";

    protected String mKey;

    protected GroupDataCache gCache = null;
    protected ItemsDataCache iCache = null;

    /**
     * When true, ConstructPOST adds items=1.
     */
    protected boolean mItemSearch = true;

    protected boolean mSendNotifications = true;
    /**
     * Added as the token parameter only when it is non-null and non-empty; this class never
     * assigns it.
     */
    protected String mToken = null;

    public MppSearch(ISupportProgress progress, String key, String bookmark, boolean bItemsSearch)
    {
        super(progress);

        SERVLET = "search?";

        mItemSearch = bItemsSearch;

        mBookmark = bookmark;

        mKey = key;
    }

    public MppSearch(ISupportProgress progress, String key, boolean bItemsSearch)
    {
        super(progress);

        SERVLET = "search?";

        mItemSearch = bItemsSearch;

        mKey = key;
    }

    /**
     * Turns mKey into key parameters. The pattern yields runs of characters that are neither
     * whitespace nor quotes, double-quoted phrases and single-quoted phrases. Double-quoted
     * phrases are sent whole, with their quotes. Anything else is split on spaces, and each word
     * is sent unless it is exactly and, or, or not. For apple and "red fruit" not pear the keys
     * are apple, "red fruit" and pear. The check is case-sensitive, so AND is sent as a key.
     */
    private void parseSearchTerm(StringBuilder strBuilder)
    {
        if(strBuilder != null)
        {
            // Splits the text into unquoted words and quoted phrases
            Pattern quotedStrings = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");
            Matcher matcher = quotedStrings.matcher(mKey);

            while(matcher.find())
            {
                String phrase = matcher.group();

                // Keep double-quoted phrases together as a single key
                if(phrase.contains("\""))
                    addParam(strBuilder, KEY, phrase);
                // Otherwise add each word as its own key, skipping the search operators
                else
                {
                    // Only single-quoted phrases can contain spaces here, so 'big apple' becomes
                    // one key starting with a quote mark and one key ending with one.
                    String[] andKeys = phrase.split(" ");
                    for(String key : andKeys)
                    {
                        if(!key.equals(SEARCH_AND.trim()) && !key.equals(SEARCH_OR.trim()) && !key.equals(SEARCH_NOT.trim()))
                        {
                            addParam(strBuilder, KEY, key);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String TAG()
    {
        return TAG;
    }

    @Override
    public int getCallId()
    {
        return 326;
    }

    @Override
    protected void initialze_proxy()
    {

    }

    /**
     * Returns the base class's POST parameters without the search parameters that ConstructPOST
     * adds.
     */
    protected String ConstructBaseURL()
    {
        return super.ConstructPOST();
    }

    @Override
    protected String ConstructURL()
    {
        return super.ConstructURL();
    }

    @Override
    protected String ConstructPOST()
    {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(super.ConstructPOST());

        // Add the search keys
        parseSearchTerm(strBuilder);

        // Results are capped at 200 items, and the size limit comes from Configuration.
        addParam(strBuilder, "maxitems", "200");
        addParam(strBuilder, "maxsize", Configuration.getMaxSize());

        addParam(strBuilder, USE_CHANNEL_ID, mBookmark);


        if ( mToken != null && mToken.length() > 0 )
            addParam(strBuilder, TOKEN, mToken);

        if ( mItemSearch )
            addParam(strBuilder, ITEMS, "1");


        return strBuilder.toString();
    }

    /**
     * Reports are reset before parsing so counts from an earlier search do not carry over. Parse
     * errors are only logged: the cache is still saved, notifications still follow, and the method
     * always returns true.
     */
    @Override
    public boolean ProcessResponse() throws EOFException
    {
        gCache = GroupDataCache.getInstance();
        iCache = ItemsDataCache.getInstance();

        // Clear all the previous computed counts
        iCache.resetReports();

        try
        {
            ByteArrayInputStream stm = new ByteArrayInputStream(data);
            GZIPInputStream gs = new GZIPInputStream(stm);
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            // Refuse external entities where the parser supports it
            try
            {
                // A feature the parser lacks raises a SAXException subclass, which is ignored so
                // parsing continues with the parser's defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }
            /* Create a new ContentHandler and apply it to the XML-Reader*/
            MppRSSHandler handler = new MppRSSHandler(this);

            xr.setContentHandler(handler);

            /* Parse the gzipped response data. */
            xr.parse(new InputSource(gs));

            gs.close();
        }
        catch (IOException e)
        {
            Diagnostics.e(TAG, e);
        }
        catch (SAXException e)
        {
            Diagnostics.e(TAG, e);
        }
        catch (ParserConfigurationException e)
        {
            Diagnostics.e(TAG, e);
        }
        catch (Exception e)
        {
            Diagnostics.e(TAG, e);
        }

        // Runs even when parsing failed, so whatever the handler stored before the error is saved.
        ItemsDataCache.SaveToCache();

        if ( mSendNotifications == true )
        {
            Diagnostics.d(TAG, "notifyPossibleChanges bookmarkid=SEARCH");
            ItemsDataCache.getInstance().notifyPossibleChanges();
            GroupDataCache.getInstance().resetNotifications();
        }
        return true;
    }
}
