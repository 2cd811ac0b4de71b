/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core;

public class ProcessingResult {
	private final Object queryResult;

	public ProcessingResult(Object queryResult) {
		this.queryResult = queryResult;
	}

	public Object getQueryResult() {
		return queryResult;
	}
}
