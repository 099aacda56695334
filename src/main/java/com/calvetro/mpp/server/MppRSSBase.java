/*
 * Shared base for server requests whose reply is gzip-compressed RSS. parseResponse decompresses
 * the bytes that Process stored in data and streams them through MppRSSHandler, which writes the
 * stories into ItemsDataCache.
 */
package com.calvetro.mpp.server;

import com.calvetro.mpp.common.ISupportProgress;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Base of the requests answered with gzipped RSS.
 */
public abstract class MppRSSBase extends MppServerBase
{
    public MppRSSBase(ISupportProgress progress)
    {
        super(progress);
    }

    /**
     * Parses the gzipped RSS answer into ItemsDataCache.
     */
    protected void parseResponse() throws Exception
    {
        // A new parser is built on every call; a body that is not gzip or not well-formed XML
        // throws to the subclass's ProcessResponse.
        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        xr.setContentHandler(new MppRSSHandler(this));
        xr.parse(new InputSource(new GZIPInputStream(new ByteArrayInputStream(data))));
    }
}
