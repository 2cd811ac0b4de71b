/*
 * Builds a blog-search RSS URL for the query term and queues the permalinks from that feed with
 * the crawler; the other steps and save do nothing.
 */
package com.bellevo.diskoverer.core.crawler;

import com.bellevo.diskoverer.core.common.ResourceReader;

public class GoogleBlogSearch extends RSSConnector {
	
	/**
	 * Read from resources at construction; a value Integer.parseInt cannot parse makes
	 * construction throw.
	 */
	private final int numresults = Integer.parseInt(ResourceReader.getInstance().getValue("NUM_RESULTS"));
	
	private String GOOGLE_BLOGSEARCH  = "http://www.google.com/blogsearch_feeds?q=####&num=" + Integer.toString(numresults) + "&output=rss";
	
	public GoogleBlogSearch(SiteInfo info) {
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
	public void process() {
		// The term is put into the URL unencoded apart from whitespace.
		String url = GOOGLE_BLOGSEARCH.replace("####", information.queryTerm).replaceAll("\\s", "%20");
		this.log.info("Constructed GOOGLE_BLOGSEARCH URL:" + url);
		System.out.println("Constructed GOOGLE_BLOGSEARCH URL:" + url);
		this.crawler.addURLSToQueue(getPermaLinks(url));
	}
}
