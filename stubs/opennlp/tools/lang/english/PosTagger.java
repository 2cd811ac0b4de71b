/*
 * Stand-in for OpenNLP 1.3's opennlp.tools.lang.english classes, which no registry serves. Only the
 * members the program calls. The 1.3 model files named by the caller cannot be had: the task is
 * handed on to the served opennlp-tools 1.5.3 with the served English model of its kind
 * (en-pos-maxent.bin on the classpath), restricted by the given tag dictionary.
 */
package opennlp.tools.lang.english;

import java.io.IOException;
import java.util.List;

import opennlp.tools.postag.POSDictionary;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;

public class PosTagger {
	private final POSTaggerME tagger;

	/**
	 * modelFile is never read; OpenNLP 1.3 loads its model from it.
	 */
	public PosTagger(String modelFile, POSDictionary tagDictionary) throws IOException {
		POSModel served = new POSModel(PosTagger.class.getResourceAsStream("/en-pos-maxent.bin"));
		tagger = new POSTaggerME(new POSModel("en", served.getPosModel(), tagDictionary, null));
	}

	public List<String> tag(List<String> tokens) {
		return tagger.tag(tokens);
	}
}
