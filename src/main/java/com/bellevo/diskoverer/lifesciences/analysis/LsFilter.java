package com.bellevo.diskoverer.lifesciences.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Normalises the tokens of LsTokenizer one at a time: a word with apostrophes loses its
 * possessive "'s" (Kaposi's becomes Kaposi) and an acronym its dots (U.S.A. becomes USA).
 */
public final class LsFilter extends TokenFilter implements LsTokenizerConstants {

  public LsFilter(TokenStream in) {
    super(in);
  }

  public final org.apache.lucene.analysis.Token next() throws IOException {
    // A null token marks the end of the stream and is passed on as it is.
    org.apache.lucene.analysis.Token t = input.next();

    if (t == null)
      return null;

    String text = t.termText();
    String type = t.type();

    // Only tokens typed APOSTROPHE lose the two-character possessive, so "O'Neil" is unchanged.
    if (type.equals(tokenImage[APOSTROPHE]) && (text.endsWith("'s") || text.endsWith("'S")))
      t.setTermText(text.substring(0, text.length() - 2));
    else if (type.equals(tokenImage[ACRONYM]))
      t.setTermText(text.replace(".", ""));

    return t;
  }
}
