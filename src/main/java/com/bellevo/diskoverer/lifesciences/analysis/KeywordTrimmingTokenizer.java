/*
 * Reads the whole reader into one token, trims surrounding whitespace, and ends the stream after
 * it.
 */
package com.bellevo.diskoverer.lifesciences.analysis;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Tokenizer;

public class KeywordTrimmingTokenizer extends Tokenizer{
  private static final int DEFAULT_BUFFER_SIZE = 256;	  
  private final char[] buffer;
  private boolean done;
  
  /** Construct a new KeywordTrimmingTokenizer. */
  public KeywordTrimmingTokenizer(Reader input) {
	  this(input, DEFAULT_BUFFER_SIZE);
  }

  /** Construct a new KeywordTrimmingTokenizer using a given buffer size. */
	public KeywordTrimmingTokenizer(Reader input, int bufferSize) {
		super(input);
	  buffer = new char[bufferSize];
	  done = false;	
	}
    
  @Override
  public org.apache.lucene.analysis.Token next() throws IOException {
    // The done flag makes the first call consume all input and every later call return null.
    if (!done) {
      done = true;
      StringBuffer buffer = new StringBuffer();
      while (true) {
        // The char buffer only sets the read chunk size; the StringBuffer grows, so input longer
        // than it is kept whole.
        final int length = input.read(this.buffer);
        if (length == -1){           
          // Offsets span the trimmed text, starting at 0; empty or all-whitespace input yields a
          // token with empty text.
          String text = buffer.toString().trim(); //trim the content
          return new org.apache.lucene.analysis.Token(text, 0, text.length());          
        }
        else  buffer.append(this.buffer,0,length);   
      }
    }
    else return null;
  }
}
