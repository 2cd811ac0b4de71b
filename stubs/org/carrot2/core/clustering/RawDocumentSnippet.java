/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core.clustering;

import java.util.function.BiConsumer;

import org.carrot2.clustering.Document;

/**
 * A document to cluster; Lingo reads its title and snippet.
 */
public class RawDocumentSnippet implements Document {
	private final String title;
	private final String snippet;

	/**
	 * Drops id, url and score, which Carrot2's snippet keeps.
	 */
	public RawDocumentSnippet(Object id, String title, String snippet, String url, float score) {
		this.title = title;
		this.snippet = snippet;
	}

	public void visitFields(BiConsumer<String, String> fieldConsumer) {
		fieldConsumer.accept("title", title == null ? "" : title);
		fieldConsumer.accept("snippet", snippet == null ? "" : snippet);
	}
}
