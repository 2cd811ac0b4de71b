/*
 * Stand-in for OpenNLP 1.3's opennlp.tools.lang.english classes, which no registry serves. Only the
 * members the program calls. The 1.3 model files named by the caller cannot be had: the task is
 * handed on to the served opennlp-tools 1.5.3 with the served English model of its kind
 * (en-token.bin on the classpath).
 */
package opennlp.tools.lang.english;

import java.io.IOException;

import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;

public class Tokenizer {
	private final TokenizerME tokenizer;

	/**
	 * modelFile is ignored; OpenNLP 1.3 loads its model from it.
	 */
	public Tokenizer(String modelFile) throws IOException {
		tokenizer = new TokenizerME(new TokenizerModel(Tokenizer.class.getResourceAsStream("/en-token.bin")));
	}

	public String[] tokenize(String sentence) {
		return tokenizer.tokenize(sentence);
	}
}
