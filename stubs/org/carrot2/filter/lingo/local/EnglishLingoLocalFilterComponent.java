/*
 * Stand-in for Carrot2 2.x's local controller API, which no registry serves. Only the members
 * the program calls; the clustering itself is handed on to the served carrot2-core 4.x Lingo.
 */
package org.carrot2.filter.lingo.local;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.carrot2.clustering.Cluster;
import org.carrot2.clustering.lingo.LingoClusteringAlgorithm;
import org.carrot2.core.LocalComponent;
import org.carrot2.core.clustering.RawCluster;
import org.carrot2.core.clustering.RawDocumentSnippet;
import org.carrot2.language.LanguageComponents;

/**
 * Clusters the documents it is handed with Lingo in English.
 */
public class EnglishLingoLocalFilterComponent implements LocalComponent {
	public Object process(Object data, Map params) throws Exception {
		LanguageComponents english = LanguageComponents.loader().load().language("English");
		List<Cluster<RawDocumentSnippet>> clusters = new LingoClusteringAlgorithm()
				.cluster(((List<RawDocumentSnippet>) data).stream(), english);
		return clusters.stream().map(cluster -> new RawCluster() {
			public List getClusterDescription() {
				return cluster.getLabels();
			}

			public List getDocuments() {
				return cluster.getDocuments();
			}

			public Object getProperty(String name) {
				return null;
			}
		}).collect(Collectors.toList());
	}
}
