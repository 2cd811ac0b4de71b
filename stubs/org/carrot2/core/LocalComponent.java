/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core;

import java.util.Map;

/**
 * One step of a process: takes what the previous step handed on and returns what the next one gets.
 */
public interface LocalComponent {
	Object process(Object data, Map params) throws Exception;
}
