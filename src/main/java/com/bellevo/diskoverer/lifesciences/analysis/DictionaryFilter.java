package com.bellevo.diskoverer.lifesciences.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 *         DictionaryFilter joins all tokens of the stream into one dictionary token.
 */
public final class DictionaryFilter extends TokenFilter implements
    LsTokenizerConstants {
  boolean isAcronym;
  
  public DictionaryFilter(TokenStream in, boolean isAcronym) {
	  super(in);
	  this.isAcronym = isAcronym; 
  }

  /**
   * Returns the next token in the stream, or null at EOS. This method converts
   * all the white space separated words together which preserves the spaces.
   */

  public final org.apache.lucene.analysis.Token next() throws IOException {
    org.apache.lucene.analysis.Token t = input.next();

    if (t == null)
      return null;

    StringBuffer tokenStringBuffer = new StringBuffer();

    do {      
      // acronyms keep their case
      tokenStringBuffer.append(isAcronym ? t.termText() : t.termText().toLowerCase());
      tokenStringBuffer.append(' ');      
    } while ((t = input.next()) != null);

    // Trim removes the trailing space added after the last word, so "heart" and "attack" become
    // "heart attack".
    String tokenString = tokenStringBuffer.toString().trim();
    // Offsets cover the joined text, not positions in the source stream.
    t = new org.apache.lucene.analysis.Token(tokenString, 0, tokenString.length(), "<DICT_WORD>");

    return t;
  }
}
