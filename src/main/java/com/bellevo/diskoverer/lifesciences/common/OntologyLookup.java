package com.bellevo.diskoverer.lifesciences.common;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.lifesciences.analysis.DictionaryAnalyzer;

import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

/*
 * 
 * Very simple lookup functions, resources are loaded at the construction time
 * so, it is expected to have only once instance running
 */

public class OntologyLookup {
  Logger log = Logger.getLogger(OntologyLookup.class.getName());
  private IndexSearcher searcher;
  private QueryParser parser;
  Hits hits;

  /**
   * On failure only an error is logged, and parser and searcher stay null, so later searches throw
   * inside their try.
   */
  public OntologyLookup() {
    String ontologyIndex = ResourceReader.getInstance().getValue("ontologyDir");
    try {
      if (!IndexReader.indexExists(ontologyIndex)) {
        log.severe("Ontology Index not found at : " + ontologyIndex);
        throw new Exception("Ontology index not found");
      }
      parser = new org.apache.lucene.queryParser.QueryParser("synonyms",
          new DictionaryAnalyzer());
      searcher = new IndexSearcher(ontologyIndex);
    } catch (Exception ex) {
      ex.printStackTrace();
      log.severe("Ontology Index error at : " + ontologyIndex);
    }
  }

  /**
   * Search for a phrase of the given text that is in the ontology. Phrases
   * ending at the last word are tried first, growing to the left from a single
   * word; then phrases ending one word earlier, for the last five words. The
   * function sets the hits so you can get the prefName, id, tui etc from hit
   * objects.
   * 
   * @param lookupStr
   * @return matched string
   */
  public String searchOntology(String lookupStr) {
    String temp = lookupStr.trim();
    // empty strings are not accepted
    if (temp.length() == 0) {
      hits = null;
      return "";
    }
    String[] words = temp.split("\\s+");
    int wordLength = words.length;
    StringBuffer lookupText = null;
    Query query = null;
    // The outer loop picks the phrase end over at most the last five words; the inner loop extends
    // the phrase start leftward.
    for (int i = wordLength - 1; i >= wordLength - 5 && i >= 0; i--) {
      // With "a b c" the order is "c", "b c", "a b c", then "b", "a b", "a", and the first phrase
      // with hits wins.
      for (int j = i; j >= 0; j--) {
        lookupText = new StringBuffer();
        for (int k = j; k <= i; k++) {
          lookupText.append(words[k]);
          lookupText.append(' ');
        }
        try {
          query = parser.parse(UtilityFunctions.makePhraseQuery(lookupText.toString()));
          // Hits are kept in the field, so the get methods read the result of the latest search.
          hits = searcher.search(query, Sort.INDEXORDER);
          if (hits.length() > 0) {
            return lookupText.toString().trim();
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          // A failed parse or search clears hits but goes on to the next phrase.
          hits = null;
        }
      }
    }
    // When nothing matches, hits holds the last empty result or null, so getHitLength returns 0.
    return "";
  }

  /**
   * Returns null if there are no hits or the index is out of range.
   */
  public String getId(int index) {
    String id = null;
    try {
      id = hits.doc(index).get("id");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return id;
  }

  public String[] getType(int index) {
    String type[] = new String[0];
    try {
      type = hits.doc(index).getValues("type");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return type;
  }

  public String getPrefName(int index) {
    String prefName = null;
    try {
      prefName = hits.doc(index).get("prefName");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return prefName;
  }

  public String getExtID(int index) {
    String extID = null;
    try {
      extID = hits.doc(index).get("extID");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return extID;
  }

  public String getProductMktStatus(int index) {
    String productMktStatus = null;
    try {
      productMktStatus = hits.doc(index).get("productMktStatus");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return productMktStatus;
  }

  public int getHitLength() {
    return hits == null ? 0 : hits.length();
  }
}
