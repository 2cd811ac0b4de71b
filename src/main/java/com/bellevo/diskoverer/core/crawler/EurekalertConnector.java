package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Source;

import java.util.List;

/**
 * <p>
 * <b>Description:
 * </b> Connector for http://www.eurekalert.org
 *
 * Searches Eurekalert for the query term and sends the found urls to the crawler
 *
 */
public class EurekalertConnector extends Connector
{

    /**
     * The #### placeholder is replaced by the query term. nh=500 and st=1 ask for up to 500
     * results starting at the first.
     */
    private static String EUREKALERT = "http://search.eurekalert.org/e3/query.html?qt=####&col=ev3rel&qc=ev3rel&x=0&y=0&nh=500&st=1";

    /**
     * Parameterized Constructor
     *
     * @param info Site Information
     */
    public EurekalertConnector( SiteInfo info )
    {
        super( info );
    }

    /**
     * Will be called before Process() Process() will be executed after completion of this method.
     */
    @Override
    public void preProcess()
    {

    }

    /**
     * Will be called after completion of Process() method.
     */
    @Override
    public void postProcess()
    {

    }

    /**
     * Fetch the search results from http://search.eurekalert.org and send all the result urls,
     * along with their titles, to the crawler
     */
    @Override
    public void process()
    {

        // This sets a JVM-wide system property, so every HTTP client that reads it in this process
        // sends this user agent.
        System.setProperty( "httpclient.useragent",
                            "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3a) Gecko/20021207" );


        // As in DiggConnector, the term replaces the placeholder as it is.
        String url = EUREKALERT.replace("####", information.queryTerm);
        url = url.replaceAll("\\s", "%20");
        System.out.println("Constructed EUREKALERT URL:"+url);

        Source src = new Source( fetchContent( url ) );
        // Each result title element must have a link as its first child element; otherwise get(0)
        // throws.
        List<Element> linkList = src.findAllElements( "class", "title", false );
        for ( Element element : linkList ) {
            String permaLink =
                ( (Element) element.getChildElements().get( 0 ) ).getAttributeValue( "href" );

            System.out.println("Added URL:"+permaLink);
            // The copy keeps the project and query details of the search; the title, url and type
            // are replaced for the found article.
            SiteInfo info = new SiteInfo(information);
            info.title = ( (Element) element.getChildElements().get( 0 ) ).getContent().toString();
            info.url = permaLink;
            info.urlType = "General";
            System.out.println("Info. Title:>"+info.title);
            System.out.println("Info URL:>"+info.url);
            crawler.addURLToSet( info );
        }

    }

    /**
     * Runs a single search without a crawler, so addURLToSet in process fails unless a crawler has
     * been set.
     */
    public static void main(String[] args) {
        SiteInfo info = new SiteInfo();
        info.queryTerm = "enzymes";
        EurekalertConnector e = new EurekalertConnector(info);
        e.process();

    }
}
