/*
 * Builds a Google News RSS search URL from the configured result count and the URL-encoded query
 * term, then queues the permalinks gathered from that feed with the crawler; the other lifecycle
 * hooks and save do nothing.
 */
package com.bellevo.diskoverer.core.crawler;

import com.bellevo.diskoverer.core.common.ResourceReader;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GoogleNewsConnector extends RSSConnector {

	/**
	 * Read at construction, so NUM_RESULTS must be set to an integer.
	 */
	private final int numresults = Integer.parseInt(ResourceReader.getInstance().getValue(
			"NUM_RESULTS"));
	
	private String GOOGLE_NEWSSEARCH = "http://news.google.com/news?q=####&num="
		    + numresults + "&output=rss";

	public GoogleNewsConnector(SiteInfo info) {
		super(info);
	}

	@Override
	public void preProcess() {

	}

	@Override
	public void process() {

		// The query term is URL encoded into the search URL.
		String url = GOOGLE_NEWSSEARCH.replace("####", URLEncoder.encode(this.information.queryTerm, StandardCharsets.UTF_8));
		log.info("Constructed GOOGLE_NEWSSEARCH URL:" + url);
		// Links are queued for later crawling rather than saved here.
		this.crawler.addURLSToQueue(getPermaLinks(url));

	}

	@Override
	public void postProcess() {

	}

	@Override
	public void save(String data, String file) {

	}
}
