package com.bellevo.diskoverer.lifesciences.analysis;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * @summary Analyzer for indexing life science documents. Entity annotations
 *         in the bionexEntities field are flattened into plain tokens.
 */
public class LsIndexingAnalyzer extends Analyzer {	
	// annotation format: "@([^@]+)@\\s*<C name='([^']*)' type='([^']*)'>([^<>]*)</C>"
	static Pattern entitiesPattern = Pattern.compile("@([^@]+)@\\s*<C name='([^']*)' type='([^']*)'>([^<>]*)</C>");
	static HashSet<String> stopFieldsHash = makeStopFieldsHash();

	public LsIndexingAnalyzer() {
	}

	public static HashSet<String> makeStopFieldsHash() {
		HashSet<String> tempHash = new HashSet<String>();
		tempHash.add("profile");
		tempHash.add("medlineTASort");
		return tempHash;
	}

   /**
    * Override the base class to add code for bioask entities handling 
    */
	public TokenStream tokenStream(String fieldName, Reader reader) {		
		TokenStream result;
		// verbatim fields are kept as one trimmed lowercase token
		if (stopFieldsHash.contains(fieldName)) {
			result = new KeywordTrimmingTokenizer(reader);
			result = new LowerCaseFilter(result);
		} else if (fieldName.equals("bionexEntities")){
			try{				
			  StringBuffer buffer = new StringBuffer();
        char[] charBuf = new char[250];

        int length;
        while ((length = reader.read(charBuf)) != -1)
          buffer.append(charBuf, 0, length);
        // Only text that matches the annotation pattern is kept, and anything between annotations
        // is dropped.
        Matcher matcher = entitiesPattern.matcher(buffer.toString());
        StringBuffer tempBuffer = new StringBuffer();        
        // make stream of bioask stuff
        while (matcher.find()){
        	// Each annotation adds its four captured groups separated by spaces, so all of them
        	// become searchable tokens.
        	tempBuffer.append(unescapeTagger(matcher.group(1)));
        	tempBuffer.append(' ');
        	tempBuffer.append(unescapeTagger(matcher.group(2)));
        	tempBuffer.append(' ');
        	tempBuffer.append(unescapeTagger(matcher.group(3)));
        	tempBuffer.append(' ');
        	tempBuffer.append(unescapeTagger(matcher.group(4)));
        	tempBuffer.append(' ');
        }
        reader = new StringReader(tempBuffer.toString());
        }catch (Exception e){
        	e.printStackTrace();
        	// A read failure is reported to the caller that analyses the field.
        	throw new RuntimeException(e);
        }
			// The reader is now the flattened annotation text, which goes through the same chain
			// as ordinary fields.
			result = new LsTokenizer(reader);
			result = new LsFilter(result);			
			result = new LowerCaseFilter(result);	      	        
		} else {
			result = new LsTokenizer(reader);
			result = new LsFilter(result);
			result = new LowerCaseFilter(result);
		}
		return result;
	}
	
	private String unescapeTagger (String escaped){
		escaped = escaped.replace("&#39;", "'");
		escaped = escaped.replace("&#60;", "<");
		escaped = escaped.replace("&#62;", ">");
		return escaped;
	}

}
