/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core.impl;

import java.util.Map;

import org.carrot2.core.LocalComponent;

/**
 * Hands on the documents given in the "source-docs" parameter.
 */
public class ArrayInputComponent implements LocalComponent {
	public Object process(Object data, Map params) {
		return params.get("source-docs");
	}
}
