/*
 * Stand-in for OpenNLP 1.3's opennlp.tools.lang.english classes, which no registry serves. Only the
 * members the program calls. The 1.3 model files named by the caller cannot be had: the task is
 * handed on to the served opennlp-tools 1.5.3 with the served English model of its kind
 * (en-sent.bin on the classpath).
 */
package opennlp.tools.lang.english;

import java.io.IOException;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

public class SentenceDetector {
	private final SentenceDetectorME detector;

	/**
	 * modelFile is ignored; OpenNLP 1.3 loads its model from it.
	 */
	public SentenceDetector(String modelFile) throws IOException {
		detector = new SentenceDetectorME(new SentenceModel(SentenceDetector.class.getResourceAsStream("/en-sent.bin")));
	}

	public String[] sentDetect(String text) {
		return detector.sentDetect(text);
	}
}
