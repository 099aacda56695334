/*
 * Keeps the comma-separated, upper-case symbol list for one stocks bookmark and sends it to the
 * server as a request to add, replace or remove stocks. The constructor fills the list from the
 * bookmark's cached items that are valid stocks, and addStocksItem and removeStocksItem edit it
 * before the request is built. ConstructPOST picks the operation from the list and from the feed
 * last attached to the bookmark. ProcessResponse clears the cached items, lets the base class
 * refill them from the reply, then removes and records any stocks the reply marks invalid. Tokens,
 * no-items and base-class notifications are turned off, and this class notifies the caches itself.
 */
package com.calvetro.mpp.server;

import com.calvetro.mpp.common.ISupportProgress;
import com.calvetro.mpp.data.BaseItem;
import com.calvetro.mpp.data.Bookmark;
import com.calvetro.mpp.data.BookmarkItem;
import com.calvetro.mpp.data.Feed;
import com.calvetro.mpp.data.GroupDataCache;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.data.RssItem;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.EOFException;
import java.util.List;

// Server request that updates the stocks bookmark.
public class MppRSSStocks extends MppRSS
{
    private static final String TAG = "MppRSSStocks";
    private String mSymbols = "";
    /**
     * Comma-separated symbols removed by the last ProcessResponse; it stays empty until a response
     * is processed.
     */
    private String mInvalidStocks = ""; // keep a list of stock symbols flagged as invalid by the server

    public MppRSSStocks(ISupportProgress progress, String groupID)
    {
        super(progress, true);

        mSendTokens = false; //never send tokens for the stocks group
        mSendNoItems = false;
        mSendNotifications = false;

        // The bookmark id must be set before getCurrentStocks runs, because that method looks the
        // bookmark up by this id.
        mBookmarkId = groupID;
        mSymbols = getCurrentStocks();

    }

    @Override
    protected String TAG()
    {
        return TAG;
    }

    @Override
    public int getCallId()
    {
        return 311;
    }

    @Override
    protected void initialze_proxy()
    {
    }

    /**
     * Joins the symbol of every cached item that is a valid stock, so items ibm and msft give
     * "IBM,MSFT", and a bookmark with no such items gives an empty string. Every item of the
     * bookmark is cast to RssItem.
     */
    private String getCurrentStocks()
    {
        StringBuilder sb = new StringBuilder();

        BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);

        List<BaseItem> items = bItem.getItems();
        for ( BaseItem story : items )
        {
            RssItem item = (RssItem) story;
            if ( item.isStock() && item.isValidStock() )
            {
                sb.append(item.getSymbol()).append(",");
            }
        }

        // Drops the trailing comma left by the loop.
        if ( sb.length() > 0 )
            sb.setLength(sb.length() - 1);

        return sb.toString().toUpperCase();
    }

    /**
     * Reports whether searchSymbol matches any entry of the comma-separated symbolList, ignoring a
     * suffix after the first period on either side, so "BP.L" matches "BP" and "VOD" matches
     * "VOD.L". Null or empty input on either side gives false. List entries are trimmed, but
     * searchSymbol is not.
     */
    private boolean containsSymbol(String searchSymbol, String symbolList)
    {
        boolean result = true;

        if ( searchSymbol == null || searchSymbol.length() < 1 ||
             symbolList == null || symbolList.length() < 1 )
        {
            result = false;
        }
        else
        {
            String[] symList = symbolList.split(",");
            String[] rootSearchSymbol = searchSymbol.split("\\.");

            for (int i = 0; i < symList.length; i++)
            {
                // Matches on the whole entry, or on the root of the search symbol when that symbol
                // has a suffix.
                if ( searchSymbol.equals(symList[i].trim()) || ( rootSearchSymbol.length > 1 && rootSearchSymbol[0].trim().equals(symList[i].trim())) )
                {
                    return result; //exact match found
                }

                // The entry itself has a suffix, so its root is compared with the search symbol
                // and with the search symbol's root.
                String[] rootListSymbol = symList[i].split("\\.");
                if ( rootListSymbol.length > 1 )
                {
                    if ( searchSymbol.equals(rootListSymbol[0].trim()) ||
                            ( rootSearchSymbol.length > 1 &&
                                    rootSearchSymbol[0].trim().equals(rootListSymbol[0].trim()) ) )
                    {
                        return result;
                    }
                }
            }

            result = false;
        }

        return result;
    }

    /**
     * Appends new symbols from a comma-separated input. It drops empty pieces, symbols repeated
     * later in the same input and symbols already in the list, so only the last copy of a
     * duplicate in the input survives. For "ibm,msft,ibm" with an empty list, the first IBM is
     * skipped because "MSFT,IBM" follows it, then MSFT and the final IBM are kept, giving
     * "MSFT,IBM".
     */
    public void addStocksItem(String symbol)
    {
        String s = symbol.toUpperCase();
        StringBuilder cleanIncomingSymbols = new StringBuilder();

        //remove duplicates so that the server doesn't have to
        String[] newSyms = s.split(",");
        int prevPosition = 0, position;

        for (int i = 0; i < newSyms.length; i++)
        {
            // position lands just past the comma that ends piece i, so s.substring(prevPosition)
            // is the text after that piece. When no comma remains, indexOf gives -1, position
            // becomes 0 and prevPosition becomes the length, which leaves an empty remainder.
            position = s.indexOf(',', prevPosition) + 1;
            prevPosition = ( position == 0 ) ? s.length() : position;

            if ( newSyms[i].length() > 0 && //catch empties
                    ( !containsSymbol(newSyms[i], s.substring(prevPosition)) && //then check the remainder for duplicates
                        !containsSymbol(newSyms[i], mSymbols) ) ) //then check the existing list
            {
                if ( cleanIncomingSymbols.length() > 0 ) { cleanIncomingSymbols.append(','); }

                cleanIncomingSymbols.append(newSyms[i].trim());
            }
        }

        // A separator is added only when both sides are non-empty, so the list never starts or
        // ends with a comma.
        if ( mSymbols.length() > 0 && cleanIncomingSymbols.length() > 0 ){ mSymbols += ","; }
        mSymbols += cleanIncomingSymbols.toString();
    }

    /**
     * Rebuilds the list without any entry exactly equal to symbol, removing every copy. The
     * comparison is case-sensitive and untrimmed.
     */
    public void removeStocksItem(String symbol)
    {
        String value = mSymbols;
        if (!value.equals(""))
        {
            String[] stocks = value.split(",");
            value = "";
            for (int i = 0; i < stocks.length; i++)
            {
                if (!stocks[i].equals(symbol))
                {
                    if (!value.equals(""))
                        value += ",";
                    value += stocks[i];
                }
            }
            mSymbols = value;
        }

    }

    /**
     * Collects the symbol of each cached stock item that the response flagged as invalid, removes
     * that item from the bookmark, and stores the symbols comma-joined in mInvalidStocks.
     */
    private void searchForInvalidStockItems()
    {
        BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);

        StringBuilder sb = new StringBuilder();

        List<BaseItem> items = bItem.getItems();

        for ( BaseItem story : items )
        {
            RssItem item = (RssItem) story;
            if ( item.isStock() && !item.isValidStock() )
            {
                sb.append(item.getSymbol()).append(",");
                bItem.RemoveItem(story);
                Diagnostics.i(TAG, "Remove invalid stock symbol " + item.getSymbol());
            }
        }

        if ( sb.length() > 0 )
        {
            sb.setLength( sb.length() - 1);
        }

        mInvalidStocks = sb.toString();
    }

    public String getInvalidStocks()
    {
        return mInvalidStocks;
    }


    /**
     * Takes the last comma-separated entry of the bookmark content as the id of the stocks feed
     * from an earlier request and keeps it in mRemain. An empty list sends typerm. A list with no
     * earlier feed link sends typeadd with the list. Otherwise typerepl sends "stock", the old
     * link and the new list, separated by carriage returns.
     */
    @Override
    protected String ConstructPOST()
    {
        // typeadd=stock[cr]symbol1,symbol2,symbol3
        String previousStockUrl = "";

        Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
        if ( bookmark != null )
        {
            String[] content = bookmark.getContent().split(",");

            String myStocksFeed = content[ content.length -1 ]; //remainder string
            mRemain = myStocksFeed;

            Feed prevStockFeed = GroupDataCache.getInstance().getFeedById( myStocksFeed );

            if ( prevStockFeed != null )
            {
                previousStockUrl = prevStockFeed.Link;
            }
        }

        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(super.ConstructPOST());

        if ( mSymbols.length() == 0 )
        {
            addParam(strBuilder, "typerm", "stock\r");
        }
        else
        {
            if ( previousStockUrl.length() == 0 )
            {
                addParam(strBuilder, "typeadd", "stock\r" + mSymbols);
            }
            else
            {
                addParam(strBuilder, "typerepl", "stock\r" + previousStockUrl + "\r" + mSymbols);
            }
        }

        return strBuilder.toString();
    }

    /**
     * The cached items are cleared before super.ProcessResponse so the bookmark holds only items
     * from this reply. The invalid-stock scan must run afterwards because it reads the validity
     * that the reply set. Always returns true.
     */
    @Override
    public boolean ProcessResponse() throws EOFException
    {
        mInvalidStocks = ""; //clear the invalid symbols found by a previous request

        BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
        if ( bItem != null ) { bItem.clear(); } //remove any report items list from previous stocks request

        super.ProcessResponse();

        searchForInvalidStockItems();

        ItemsDataCache.getInstance().notifyPossibleChanges();
        GroupDataCache.getInstance().resetNotifications();

        return true;
    }
}
