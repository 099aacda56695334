/*
 * Base of the content-server requests. Process brackets the work with the progress watcher and
 * calls initialze_proxy. It then POSTs the form from ConstructPOST to the base URL plus SERVLET
 * plus the call-id query, stores the body in data (and the headers when mSaveHeaders is set), and
 * lets the subclass's ProcessResponse interpret it. Subclasses set SERVLET in their constructor
 * and extend ConstructPOST by appending to the result of super. run lets a request execute on a
 * worker thread with progress shown.
 */
package com.calvetro.mpp.server;

import com.calvetro.mpp.common.ISupportProgress;
import com.calvetro.mpp.data.AppSettings;
import com.calvetro.mpp.data.Configuration;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * A request to the content server: POSTs ConstructPOST() to mpp-baseurl + SERVLET + ConstructURL()
 * and hands the answer to ProcessResponse.
 */
public abstract class MppServerBase implements Runnable
{
    /**
     * Subclasses set this to a servlet path ending in "?", so the call-id query follows it
     * directly.
     */
    protected String SERVLET = "";
    protected boolean mSaveHeaders = false;
    protected Map<String, List<String>> headers = null;
    protected byte[] data = null;

    private final ISupportProgress mProgress;

    public MppServerBase(ISupportProgress progress)
    {
        mProgress = progress;
    }

    protected abstract String TAG();

    public abstract int getCallId();

    protected abstract void initialze_proxy();

    public abstract boolean ProcessResponse() throws EOFException;

    protected void addParam(StringBuilder strBuilder, String name, String value)
    {
        // An ampersand is added only when something precedes, so the first parameter has no
        // leading '&'; a null value is sent as an empty value.
        if ( strBuilder.length() > 0 )
            strBuilder.append('&');
        try
        {
            strBuilder.append(name).append('=').append(URLEncoder.encode(value != null ? value : "", "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }

    protected String ConstructURL()
    {
        StringBuilder strBuilder = new StringBuilder();
        // For example, call id 310 yields "call=310", which follows the servlet path directly.
        addParam(strBuilder, "call", Integer.toString(getCallId()));
        return strBuilder.toString();
    }

    /**
     * The parameters every request sends.
     */
    protected String ConstructPOST()
    {
        StringBuilder strBuilder = new StringBuilder();
        addParam(strBuilder, "user", AppSettings.getInstance().getUser());
        addParam(strBuilder, "distribution", AppSettings.getInstance().getDistribution());
        addParam(strBuilder, "version", Configuration.getMppVersion());
        return strBuilder.toString();
    }

    /**
     * False when the server could not be reached; otherwise what ProcessResponse returns. The
     * progress watcher, if any, is told when bShowProgress is set.
     */
    public boolean Process(boolean bShowProgress) throws EOFException
    {
        // Computed once, so startProgress and endProgress always pair up, even when the request
        // fails or ProcessResponse throws.
        boolean watched = bShowProgress && mProgress != null;
        if ( watched )
            mProgress.startProgress();
        try
        {
            initialze_proxy();
            HttpRequest hr = new HttpRequest();
            // For example, with SERVLET "rss?" and call id 310 the URL is the base URL followed by
            // "rss?call=310".
            String url = Configuration.getProperty("mpp-baseurl", null) + SERVLET + ConstructURL();
            try
            {
                hr.doRequest(url, true, ConstructPOST());
            }
            catch (IOException e)
            {
                Diagnostics.e(TAG(), e);
                // A network failure returns false without calling ProcessResponse, and data keeps
                // any earlier value.
                return false;
            }
            data = hr.data;
            if ( mSaveHeaders )
                headers = hr.headers;
            return ProcessResponse();
        }
        finally
        {
            if ( watched )
                mProgress.endProgress();
        }
    }

    public void run()
    {
        try
        {
            // An EOFException from ProcessResponse is only logged; unchecked exceptions still
            // propagate out of run.
            Process(true);
        }
        catch (EOFException e)
        {
            Diagnostics.e(TAG(), e);
        }
    }
}
