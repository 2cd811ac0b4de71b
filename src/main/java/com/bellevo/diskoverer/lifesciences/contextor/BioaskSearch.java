package com.bellevo.diskoverer.lifesciences.contextor;

import com.bellevo.diskoverer.core.contextor.Search;
import com.bellevo.diskoverer.lifesciences.themator.BioaskCluster;
import com.bellevo.diskoverer.lifesciences.themator.BioaskResults;

/**
 * Search variant whose cluster and results are a BioaskCluster and BioaskResults built from the
 * inherited type.
 */
public class BioaskSearch extends Search {

	@Override
	public void createCluster() {
		cluster = new BioaskCluster(type);
	}

	@Override
	public void createResults() {
		results = new BioaskResults(type);
	}

	/**
	 * Prints the clustered results of the first page for a JSON query
	 *
	 * @param args JSON query
	 */
	public static void main(String[] args) {
		System.out.println(new BioaskSearch().searchIndex(args[0], true, 0, 10, 10));
	}

}
