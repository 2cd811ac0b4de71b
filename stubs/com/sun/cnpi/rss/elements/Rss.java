/*
 * Stand-in for Sun's RSS utilities (com.sun.cnpi.rss), which no registry serves. Only the members
 * the program calls; the feed is parsed by the JDK's XML parser.
 */
package com.sun.cnpi.rss.elements;

import org.w3c.dom.Element;

public class Rss {
	private final Channel channel;

	public Rss(Element rss) {
		channel = new Channel((Element) rss.getElementsByTagName("channel").item(0));
	}

	public Channel getChannel() {
		return channel;
	}
}
