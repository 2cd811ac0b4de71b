/*
 * Stand-in for Sun's RSS utilities (com.sun.cnpi.rss), which no registry serves. Only the members
 * the program calls; the feed is parsed by the JDK's XML parser.
 */
package com.sun.cnpi.rss.parser;

public class RssParserFactory {
	public static RssParser createDefault() {
		return new RssParser();
	}
}
