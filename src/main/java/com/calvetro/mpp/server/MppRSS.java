package com.calvetro.mpp.server;

import com.calvetro.mpp.common.ISupportProgress;
import com.calvetro.mpp.data.GroupDataCache;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.data.ThemeCache;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.EOFException;

/**
 * Asks the server for the stories of one bookmark (mBookmarkId).
 */
public class MppRSS extends MppRSSBase
{
    private static final String TAG = "MppRSS";

    public String mBookmarkId = "";
    public String mRemain = "";             // feed ids sent as "remain" when set
    public boolean mSendTokens = true;      // send the theme tokens so the server answers only changes
    public boolean mSendNoItems = false;    // ask for the channel without its items
    public boolean mSendNotifications;      // notify the shown list once the answer is stored

    public MppRSS(ISupportProgress progress, boolean bSendNotifications)
    {
        super(progress);

        SERVLET = "rss?";
        mSendNotifications = bSendNotifications;
    }

    @Override
    protected String TAG()
    {
        return TAG;
    }

    @Override
    public int getCallId()
    {
        return 310;
    }

    @Override
    protected void initialze_proxy()
    {
    }

    @Override
    protected String ConstructPOST()
    {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(super.ConstructPOST());
        addParam(strBuilder, "id", mBookmarkId);
        if ( mRemain.length() > 0 )
            addParam(strBuilder, "remain", mRemain);
        if ( mSendNoItems )
            addParam(strBuilder, "noitems", "1");
        if ( mSendTokens )
            strBuilder.append(ThemeCache.getInstance().getTokens());

        return strBuilder.toString();
    }

    @Override
    public boolean ProcessResponse() throws EOFException
    {
        ItemsDataCache.getInstance().resetReports();
        boolean parsed = true;
        try
        {
            parseResponse();
        }
        catch (Exception e)
        {
            Diagnostics.e(TAG, e);
            parsed = false;
        }

        ItemsDataCache.SaveToCache();

        if ( mSendNotifications )
        {
            ItemsDataCache.getInstance().notifyPossibleChanges();
            GroupDataCache.getInstance().resetNotifications();
        }
        return parsed;
    }
}
