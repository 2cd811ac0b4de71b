/*
 * Stand-in for Sun's RSS utilities (com.sun.cnpi.rss), which no registry serves. Only the members
 * the program calls; the feed is parsed by the JDK's XML parser.
 */
package com.sun.cnpi.rss.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.cnpi.rss.elements.Rss;

public class RssParser {
	/**
	 * Reads the feed at the url
	 */
	public Rss parse(URL url) throws RssParserException, IOException {
		InputStream in = url.openStream();
		try {
			Document feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return new Rss(feed.getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new RssParserException(e);
		} finally {
			in.close();
		}
	}
}
