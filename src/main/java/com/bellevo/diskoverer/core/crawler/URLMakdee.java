package com.bellevo.diskoverer.core.crawler;

import java.net.URL;

/**
 * A link waiting to be crawled, with the depth at which it was found
 */
public class URLMakdee {

	private URL url;

	private int depth;

	public URLMakdee(URL url, int depth) {
		this.url = url;
		this.depth = depth;
	}

	public URL getUrl() {
		return url;
	}

	public int getDepth() {
		return depth;
	}
}
