package com.bellevo.diskoverer.core.crawler;

public class TechnoratiBlogSearch extends RSSConnector {
	
	/**
	 * "####" is replaced by the query term, with spaces turned into %20.
	 */
	private String TECHNORATI_SEARCH = "http://feeds.technorati.com/search/####?authority=a4&language=en";
	public TechnoratiBlogSearch(SiteInfo info) {
		super(info);
	}
	@Override
	public void preProcess() {
		
	}
	@Override
	public void postProcess() {
		
	}
	@Override
	public void save(String data, String file) {
		
	}
	@Override
	/**
	 * OnAction of the process method, search string is formed from the SiteInfo object and 
	 * information related to the queryterm  are added to the URL set in the crawler using the addURLSToQueue
	 * method 
	 */
	public void process() {
		// The search feed URL is built here and replaces information.url as the feed to read; the
		// query term replaces the placeholder as it is.
		String url = TECHNORATI_SEARCH.replace("####", information.queryTerm).replaceAll("\\s","%20");
		log.info("Constructed TECHNORATI_SEARCH URL:"+url);
		crawler.addURLSToQueue(getPermaLinks(url));
		
	}

}
