/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.core.clustering;

import java.util.List;

public interface RawCluster {
	List getClusterDescription();

	List getDocuments();

	Object getProperty(String name);
}
