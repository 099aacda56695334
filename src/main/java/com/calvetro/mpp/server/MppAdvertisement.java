/*
 * Builds the ad servlet request for one tab and, for a fetch, parses the reply into the public ad
 * fields. A non-null report makes the call a view or click report: it adds report and type to the
 * POST and skips parsing. The one-argument constructor passes a null report and type -1, which
 * selects the fetch call id.
 */
package com.calvetro.mpp.server;

import com.calvetro.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Properties;

/**
 * Fetches the next ad of a tab, or reports a view (type 0) or a click (type 1) of one. The ad comes
 * as "name=value" lines: image, link, text, alttext, audit, report and ttl (ms).
 */
public class MppAdvertisement extends MppServerBase
{
    private static final String TAG = "MppAdvertisement";

    public String mImage = "";
    public String mLink = "";
    public String mText = "";
    public String mAltText = "";
    public String mAudit = "";
    public String mReport = "";
    public long mTTL = 0;

    private final String mTab;
    private final String mReportData;
    private final int mType;

    public MppAdvertisement(String tab)
    {
        // A null report and type -1 make this a fetch: call id 330 and no report parameters.
        this(null, -1, tab);
    }

    public MppAdvertisement(String report, int type, String tab)
    {
        // No progress watcher is given, so Process shows no progress for ads.
        super(null);

        SERVLET = "ad?";
        mReportData = report;
        mType = type;
        mTab = tab;
    }

    @Override
    protected String TAG()
    {
        return TAG;
    }

    @Override
    public int getCallId()
    {
        // A negative type gives the fetch id 330; any type of zero or more gives 331.
        return mType < 0 ? 330 : 331;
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
        addParam(strBuilder, "tab", mTab);
        // The report and type parameters are sent together, and only when report data was given.
        if ( mReportData != null )
        {
            addParam(strBuilder, "report", mReportData);
            addParam(strBuilder, "type", Integer.toString(mType));
        }

        return strBuilder.toString();
    }

    @Override
    public boolean ProcessResponse() throws EOFException
    {
        // A report expects no ad in the reply, so the body is not read.
        if ( mReportData != null )
            return true;

        Properties ad = new Properties();
        try
        {
            // Properties.load reads the body as ISO-8859-1 "name=value" lines; any key that is
            // missing falls back to the default given below.
            ad.load(new ByteArrayInputStream(data));
        }
        catch (IOException e)
        {
            Diagnostics.e(TAG, e);
            return false;
        }
        mImage = ad.getProperty("image", "");
        mLink = ad.getProperty("link", "");
        mText = ad.getProperty("text", "");
        mAltText = ad.getProperty("alttext", "");
        mAudit = ad.getProperty("audit", "");
        mReport = ad.getProperty("report", "");
        // ttl must be a whole number; any other text throws NumberFormatException out of
        // ProcessResponse and Process.
        mTTL = Long.parseLong(ad.getProperty("ttl", "0").trim());
        return true;
    }
}
