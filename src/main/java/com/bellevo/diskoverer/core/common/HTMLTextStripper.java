package com.bellevo.diskoverer.core.common;

import au.id.jericho.lib.html.Source;

/**
 * Strips the tags of an html string and decodes its character entities.
 */
public class HTMLTextStripper {

	/**
	 * Empty until the first process() call; each call replaces the previous text.
	 */
	private String text = "";

	/**
	 * Extracts the plain text of the given html
	 * @param html html text
	 */
	public void process(String html) {
		text = new Source(html).getTextExtractor().toString();
	}

	public String getText() {
		return text;
	}
}
