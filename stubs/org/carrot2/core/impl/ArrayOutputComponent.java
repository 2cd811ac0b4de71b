/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core.impl;

import java.util.List;
import java.util.Map;

import org.carrot2.core.LocalComponent;

/**
 * Keeps the clusters it is handed in a Result.
 */
public class ArrayOutputComponent implements LocalComponent {
	public static class Result {
		public final List clusters;

		Result(List clusters) {
			this.clusters = clusters;
		}
	}

	public Object process(Object data, Map params) {
		return new Result((List) data);
	}
}
