/*
 * Stand-in for OpenNLP 1.3's opennlp.tools.lang.english classes, which no registry serves. Only the
 * members the program calls. The 1.3 model files named by the caller cannot be had: the task is
 * handed on to the served opennlp-tools 1.5.3 with the served English model of its kind
 * (en-chunker.bin on the classpath).
 */
package opennlp.tools.lang.english;

import java.io.IOException;
import java.util.List;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;

public class TreebankChunker {
	private final ChunkerME chunker;

	/**
	 * modelFile is ignored; OpenNLP 1.3 loads its model from it.
	 */
	public TreebankChunker(String modelFile) throws IOException {
		chunker = new ChunkerME(new ChunkerModel(TreebankChunker.class.getResourceAsStream("/en-chunker.bin")));
	}

	public List<String> chunk(List<String> tokens, List<String> tags) {
		return chunker.chunk(tokens, tags);
	}
}
