/*
 * SAX handler that turns the server's RSS into bookmark stories in ItemsDataCache. startElement
 * opens a channel's bookmark or a new item, or attaches enclosures and stock data to the open
 * item. endElement stores a finished item in its bookmark, sorts the bookmark when its channel
 * closes, and passes any other closing element's text to the item through setField. mText is
 * cleared at every start tag, so at an end tag it holds the text read since the latest start tag.
 */
package com.calvetro.mpp.server;

import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.BookmarkItem;
import com.calvetro.mpp.data.Enclosure;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.data.RssItem;
import com.calvetro.mpp.debug.Diagnostics;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's RSS: each channel (its id) fills that bookmark's stories, each item becomes
 * an RssItem with its enclosures and stock fields, and the channel ids become the reports.
 */
public class MppRSSHandler extends DefaultHandler
{
    private final MppRSSBase mRequest;
    /**
     * Taken once when the handler is built, so every channel and item of this parse goes into the
     * same cache.
     */
    private final ItemsDataCache mCache = ItemsDataCache.getInstance();
    private BookmarkItem mBookmark = null;
    private RssItem mItem = null;
    private final StringBuilder mText = new StringBuilder();

    public MppRSSHandler(MppRSSBase request)
    {
        mRequest = request;
    }

    // A parser that is not namespace-aware may give the name as qName only.
    private static String tag(String localName, String qName)
    {
        return localName.length() > 0 ? localName : qName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        String name = tag(localName, qName);
        mText.setLength(0);
        if ( name.equals("channel") )
        {
            String id = atts.getValue("id");
            String label = atts.getValue("label");
            // A channel without a label uses its id as the label; an existing bookmark is returned
            // as it is, keeping its old label.
            mBookmark = mCache.createBookmarkItem(id, label != null ? label : id);
            mBookmark.clear();
            // Each channel's id is recorded so that getReports lists the bookmarks this response
            // filled.
            mCache.addReport(id);
        }
        else if ( name.equals("item") && mBookmark != null )
        {
            // Items outside a channel are skipped, and while mItem stays null their enclosure and
            // stock elements are skipped too.
            String id = atts.getValue("id");
            mItem = new RssItem(id, mBookmark.Id);
            // When another bookmark already holds a story with this id, the new one is marked as
            // its duplicate, unless the held copy is itself a duplicate; getItem returns the first
            // match in bookmark order.
            BaseItem original = mCache.getItem(id);
            if ( original != null && !original.isDupItem() && !original.getBookmarkId().equals(mBookmark.Id) )
                mItem.setDupOf(original.getBookmarkId());
            // Saved when the saved bookmark holds a story with the same id.
            mItem.setSaved(mCache.getBookmarkForSaved().getItem(id) != null);
        }
        else if ( name.equals("enclosure") && mItem != null )
        {
            Enclosure enc = new Enclosure(atts.getValue("type"), atts.getValue("url"), mItem.getId());
            String caption = atts.getValue("caption");
            if ( caption != null )
                enc.setContent(caption);
            mItem.addEnclosure(enc);
        }
        else if ( name.equals("stock") && mItem != null )
        {
            mItem.setStock(atts.getValue("symbol"), atts.getValue("valid"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        String name = tag(localName, qName);
        if ( name.equals("item") && mItem != null )
        {
            // mItem is set only while a channel is open, so mBookmark is non-null here.
            mBookmark.AddItem(mItem);
            mItem = null;
        }
        else if ( name.equals("channel") && mBookmark != null )
        {
            Diagnostics.d(mRequest.TAG(), "channel " + mBookmark.Id + ": " + mBookmark.getItemsCount() + " items");
            mBookmark.Sort();
            mBookmark = null;
        }
        else if ( mItem != null )
        {
            mItem.setField(name, mText.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // A parser may deliver one element's text in several pieces, so each piece is appended
        // rather than assigned.
        mText.append(ch, start, length);
    }
}
