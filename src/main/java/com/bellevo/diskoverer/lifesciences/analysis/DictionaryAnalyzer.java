package com.bellevo.diskoverer.lifesciences.analysis;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.HashSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;

/**
 * Fields listed as dictionary fields are joined into a single token, and all other fields are
 * split on whitespace.
 */
public class DictionaryAnalyzer extends Analyzer {
  private HashSet<String> dictionaryFields; // fields analyzed as dictionary entries
	
  public static final String[] DICTIONARY_FIELDS = {
        "synonyms", "prefName"
    };
	
    public DictionaryAnalyzer() {
    	this(DICTIONARY_FIELDS);
    }
    
    public DictionaryAnalyzer(HashSet<String> dictFieldsSet) {    	
    	dictionaryFields = dictFieldsSet;
    }
    
    public DictionaryAnalyzer(String[] dictFields) {
        dictionaryFields = new HashSet<String>();
    	for (String field : dictFields){
    		dictionaryFields.add(field);
    	}
    }
    
    public TokenStream tokenStream(String fieldName, Reader reader) {
        TokenStream result;
        
        boolean isDictField = dictionaryFields.contains(fieldName);
        boolean isAcronym = true;
        
        // find if it is an acronym
        if (isDictField){
          isAcronym = false;
          // only strings of at most 10 characters are checked against the acronym patterns
          try {
          // Mark and reset need a reader that supports them, so the reader is buffered; the mark
          // covers the 11 characters read ahead.
          reader = new BufferedReader(reader);
          reader.mark(11); // read ahead
          char [] charBuf = new char [10];
          reader.read(charBuf); // read the first 10 characters of the string
          // Only when the input ends within the first 10 characters is it tested as an acronym;
          // longer text keeps isAcronym false.
          if ((reader.read()) == -1){
            String temp = (new String (charBuf)).trim();         
            // Inside a character class the pipes are literal, so a '|' also passes this check.
            isAcronym = temp.matches("^[A-Z||\\d||\\-]+$"); // Check whether complete string is combination of capitals, digits and hyphens
            isAcronym |= temp.matches(".*[A-Z]+\\d*$");     // Check whether string ends in capitals optionally followed by digits                
          }
          reader.reset();
          }catch (Exception e) {
        	  // give up its presumed not acronym
          }          
        }
  
        if (isDictField){
          if (!isAcronym){
          // For non-acronyms, a finer tokenizer and filter run before the tokens are joined.
          result = new LsTokenizer(reader);
       	  result = new LsFilter (result);
          } else
          result = new WhitespaceTokenizer(reader);
          // Applies to both branches, so every dictionary field yields exactly one joined token.
          result = new DictionaryFilter(result, isAcronym);
        } else {
    	 result = new WhitespaceTokenizer(reader);    	
        }
        return result;
    }	
}
