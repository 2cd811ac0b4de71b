package com.bellevo.diskoverer.lifesciences.contextor;

import com.bellevo.diskoverer.core.contextor.Search;
import com.bellevo.diskoverer.lifesciences.themator.BioaskCluster;

/**
 * Search variant whose cluster is a BioaskCluster built from the inherited type.
 */
public class BioaskSearch extends Search {

	@Override
	public void createCluster() {
		cluster = new BioaskCluster(type);
	}

}
