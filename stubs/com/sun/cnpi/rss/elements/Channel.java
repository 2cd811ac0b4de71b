/*
 * Stand-in for Sun's RSS utilities (com.sun.cnpi.rss), which no registry serves. Only the members
 * the program calls; the feed is parsed by the JDK's XML parser.
 */
package com.sun.cnpi.rss.elements;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Channel {
	private final Collection<Item> items = new ArrayList<Item>();

	Channel(Element channel) {
		NodeList nodes = channel.getElementsByTagName("item");
		for (int i = 0; i < nodes.getLength(); i++)
			items.add(new Item((Element) nodes.item(i)));
	}

	public Collection<Item> getItems() {
		return items;
	}
}
