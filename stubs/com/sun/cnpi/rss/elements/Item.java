/*
 * Stand-in for Sun's RSS utilities (com.sun.cnpi.rss), which no registry serves. Only the members
 * the program calls; the feed is parsed by the JDK's XML parser.
 */
package com.sun.cnpi.rss.elements;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Item {
	private final Element item;

	Item(Element item) {
		this.item = item;
	}

	/**
	 * The child element of that name, whose toString() is its text, or null
	 */
	private Object child(final String name) {
		final Node node = item.getElementsByTagName(name).item(0);
		return node == null ? null : new Object() {
			public String toString() {
				return node.getTextContent().trim();
			}
		};
	}

	public Object getLink() {
		return child("link");
	}

	public Object getTitle() {
		return child("title");
	}

	public Object getGuid() {
		return child("guid");
	}
}
