/*
 * Requests a named resource from the resource servlet and loads its configuration into ThemeCache.
 * The constructor resets the cache entry for the name, and ConstructPOST sends the name and the
 * stored password. ProcessResponse captures the X-Token response header, then gunzips and
 * SAX-parses the body. The inner handler gathers the text of each resource element, turns its
 * key=value lines into behaviors for that resource and tags them with the token. A freenews
 * element records the token under "noTheme" when no theme is available, and because the token is
 * static it is shared by every instance and kept between requests.
 */
package com.calvetro.mpp.server;

import com.calvetro.mpp.common.ISupportProgress;
import com.calvetro.mpp.data.AppSettings;
import com.calvetro.mpp.data.ThemeCache;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MppResource extends MppServerBase
{
    private static final String TAG = "MppResource";
    public static final String InitialResource = "res_config";
    private static final String HEADER_TOKEN = "X-Token";

    private static final String PARAM_NAME = "name";

    /**
     * Last X-Token header received. It starts as "0" and is replaced only when a response carries
     * the header.
     */
    public static String Token = "0";

    public String mResourceName = ""; // resource name

    public MppResource(ISupportProgress progress, String name)
    {
        super(progress);

        SERVLET =  "resource?";

        // Headers are kept so ProcessResponse can read the token header.
        mSaveHeaders = true;
        mResourceName = name;

        ThemeCache.getInstance().Reset(name);
    }

    @Override
    protected String TAG()
    {
        return TAG;
    }

    @Override
    public int getCallId()
    {
        return 328;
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
        addParam(strBuilder, PARAM_NAME, mResourceName);
        addParam(strBuilder, "pw", AppSettings.getInstance().getPassword());

        return strBuilder.toString();
    }

    @Override
    public boolean ProcessResponse() throws EOFException
    {
        // Only the first value of the header is used. The token is set before parsing because the
        // handler stores it with each resource.
        if ( headers.containsKey(HEADER_TOKEN) )
            Token = headers.get(HEADER_TOKEN).get(0);

        try
        {
            ByteArrayInputStream stm = new ByteArrayInputStream(data);
            GZIPInputStream gs = new GZIPInputStream(stm);
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handler matches localName
            SAXParser sp = spf.newSAXParser();

            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            // Refuse external entities where the parser supports it
            try
            {
                // setFeature throws a SAXException subclass when the parser does not recognise or
                // support a feature, and the catch lets parsing continue with the parser's
                // defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }
            /* Create a new ContentHandler and apply it to the XML-Reader*/
            resourceXmlHandler handler = new MppResource.resourceXmlHandler();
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

        // Parse and I/O errors are only logged, so this returns true even when nothing was loaded.
        return true;
    }


    /**
     * SAX handler that starts a new configBlock at the start of each resources, resource or
     * freenews element. It appends all character data to that block, including whitespace and the
     * text of nested elements, until the matching end.
     */
    private class resourceXmlHandler extends DefaultHandler
    {
        private static final String tagResources = "resources";
        private static final String tagResource = "resource" ;
        private static final String tagFreenews = "freenews";

        private static final String tagAttributeName = "name";
        private static final String tagAttributeType = "type";


        StringBuilder configBlock;

        /**
         * Name and type attributes of the resource element currently open; each is null when its
         * attribute is missing.
         */
        String resName;
        String resType;


        public resourceXmlHandler()
        {
        }

        @Override
        public void startElement( String uri, String name, String qName , Attributes atts)
        {
            if ( name.equals(tagResource) )
            {
                configBlock = new StringBuilder();

                resName = atts.getValue(tagAttributeName);
                resType = atts.getValue(tagAttributeType);

                if ( resName != null && resType != null &&
                        resType.equals("config") )
                {
                }
            }
            else if ( name.equals(tagResources) )
            {
                configBlock = new StringBuilder();
            }
            else if ( name.equals(tagFreenews) )
            {
                configBlock = new StringBuilder();
            }
        }

        @Override
        public void endElement(String uri, String name, String qName) throws SAXException
        {
            // The collected text is trimmed and read line by line, and each line is split at its
            // first '=', so "color=a=b" gives key "color" and value "a=b". A line with no '=' or
            // starting with '=' is logged and skipped, and that includes blank lines inside the
            // block.
            if ( name.equals(tagResource) )
            {
                if ( configBlock != null )
                {
                    String behavior = null;

                    BufferedReader cData = new BufferedReader(new InputStreamReader(
                            new ByteArrayInputStream(configBlock.toString().trim().getBytes())));

                    do
                    {
                        try
                        {
                            behavior = cData.readLine();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        if ( behavior != null )
                        {
                            int tokenIndex = behavior.indexOf('=');

                            if ( tokenIndex > 0 )
                            {
                                String key = behavior.substring(0,tokenIndex);
                                String value = behavior.substring(tokenIndex + 1, behavior.length()); // (trim the extra char which is an = )
                                ThemeCache.getInstance().putBehavior(resName, key,value);
                            }
                            else
                            {
                                Diagnostics.e(TAG, "invalid behavior line in theme: " + behavior );
                            }
                        }

                    }while( behavior != null );

                    // After all lines are stored, the resource is tagged with the token from this
                    // response.
                    ThemeCache.getInstance().setToken(mResourceName,resName,Token);
                }
            }
            else if ( name.equals(tagFreenews) )
            {
                // A freenews element sets a token only when no theme has been loaded.
                if ( !ThemeCache.getInstance().isAvailable() )
                    ThemeCache.getInstance().setToken(mResourceName, "noTheme",Token);

            }

        }

        /**
         * Text goes to the block opened by the most recent start of a resources, resource or
         * freenews element.
         */
        @Override
        public void characters(char ch[], int start, int length)
        {
            configBlock.append(ch, start, length);
        }

    }

}
