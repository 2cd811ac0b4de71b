/*
 * Wraps raw text in a LifeScienceDocument, runs it through a LifeScienceExtractor, and serialises
 * the returned document to JSON with JSONHelper. The extractor lives in a static field, so every
 * instance shares it, and each new LSManager replaces it with a fresh one. main builds one manager
 * and prints the JSON for a sample medical abstract.
 */
package com.bellevo.diskoverer.lifesciences;

import com.bellevo.diskoverer.lifesciences.document.JSONHelper;
import com.bellevo.diskoverer.lifesciences.document.LifeScienceDocument;
import com.bellevo.diskoverer.lifesciences.entextor.LifeScienceExtractor;

/**
 * @summary Manager class for life science tab. This entry point class is
 *          responsible of delegating requests to different life science modules
 */
public class LSManager {
	/**
	 * Shared by all instances and set only in the constructor, so the most recently built
	 * manager's extractor serves every caller.
	 */
	static LifeScienceExtractor lsExtractor =  null;
	
	public LSManager (){
		lsExtractor = new LifeScienceExtractor();
	}
	
	/**
	 * Extracts the life science entities of the given text and returns them as JSON
	 */
	public String extractLSEntitiesInJSON(String sdoc) {
		LifeScienceDocument doc = new LifeScienceDocument();
		doc.setContent(sdoc);
		// The document returned by process replaces the local one, so the JSON reflects whatever
		// object the extractor hands back, not necessarily the one built above.
		doc = lsExtractor.process(doc);
		JSONHelper jsonHelper = new JSONHelper();
		return jsonHelper.toJSON(doc);
   }
	
	public static void main (String args[]){
		LSManager lsMan = new LSManager();
		String sampleText = 
"what is meant by Kaposi's sarcoma, once a rarely seen neoplasm in the West, now occurs in an epidemic fashion in association with acquired immune deficiency syndrome (AIDS).\n" + 
		"The pathogenesis of Kaposi's sarcoma is still unclear but it appears to be an endothelial neoplasm.\n" + 
		"Its clinical presentation may be quite subtle and varied.\n" + 
		"The natural history of Kaposi's sarcoma is still not fully defined, and its rate of progression may be either relatively indolent or aggressive.\n" + 
		"Therapies include local radiation, recombinant interferon alfa-2a, and cytotoxic chemotherapy.\n" + 
		"For a subset of patients with Kaposi's sarcoma who were treated with recombinant interferon alfa-2a, the disease is in complete remission, without opportunistic infection, " + 
		"and they appear to be culture-negative for the etiologic retrovirus that causes their immune deficiency.\n" + 
		"Interferon alfa-2a appears to have antineoplastic efficacy, (and may have antiretroviral efficacy as well) in this epidemic neoplasm.";
		// Each newline in the sample separates sentences, so the extractor sees a multi-sentence
		// document.
		System.out.println(lsMan.extractLSEntitiesInJSON(sampleText));
	}
}
