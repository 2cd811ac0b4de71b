package com.bellevo.diskoverer.core.crawler;

/**
 * <p>
 * <b>Purpose:
 * </b> DiggConnector Class is used to process Digg url by tapping there RSS feeds Inherits RSSConnector Class.
 */
public class DiggConnector extends RSSConnector {


    /** RSS search feed for a given query term. **/
    private String DIGG_SEARCH = "http://digg.com/rss_search?search=####&area=all&type=both&section=news";

    /**
     * Parameterized Constructor
     *
     * @param info Site Information
     */
    public DiggConnector(SiteInfo info) {
        super(info);
    }




    /**
     * Will be called before Process() Process() will be executed after completion of this method.
     */
    @Override
    public void preProcess() {

    }

    /**
     * Will be called after completion of Process() method.
     */
    @Override
    public void postProcess() {

    }

    /**
     * Does nothing for this connector.
     *
     * @param data xml data
     * @param file target file
     */
    @Override
    public void save(String data, String file) {

    }

    /**
     * Fetch the Feed from http://digg.com/rss_search?search="query_term"&area=all&type=both&section=news
     * and put the feed urls to url set.
     */
    @Override
    public void process() {
        // The query term replaces the #### placeholder as it is.
        String url = DIGG_SEARCH.replace("####", information.queryTerm);
        // Whitespace is changed to %20; other characters are left as they are.
        url = url.replaceAll("\\s", "%20");

        log.info("Constructed DIGG_SEARCH URL:"+url);
        // The permalinks are sent back to the crawler, which drops urls it has already seen.
        crawler.addURLSToQueue(getPermaLinks(url));
    }

}
