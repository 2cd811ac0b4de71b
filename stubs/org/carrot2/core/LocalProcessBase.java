/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalProcessBase {
	private final List<String> components = new ArrayList<String>();

	public LocalProcessBase(String input, String output, String[] filters) {
		components.add(input);
		components.addAll(Arrays.asList(filters));
		components.add(output);
	}

	/** The component keys in the order they run. */
	List<String> components() {
		return components;
	}
}
