/*
 * Stand-in for OpenNLP 1.3's opennlp.tools.lang.english.NameFinder, which no registry serves. Only the
 * members the program calls. No name finder model is served: it evaluates the maxent model it is
 * given (opennlp-maxent 3.0.3) on each token's context, with these predicates:
 * "w=<token>", "pd=<decision for the previous token>" ("other" before the first) and, where the
 * same token was decided in the previous line, "po=<that decision>".
 */
package opennlp.tools.lang.english;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import opennlp.model.MaxentModel;
import opennlp.tools.tokenize.SimpleTokenizer;
import opennlp.tools.util.Span;

public class NameFinder {
	private final MaxentModel model;

	public NameFinder(MaxentModel model) {
		this.model = model;
	}

	public static Span[] tokenizeToSpans(String line) {
		return SimpleTokenizer.INSTANCE.tokenizePos(line);
	}

	public static String[] spansToStrings(Span[] spans, String line) {
		return Span.spansToStrings(spans, line);
	}

	/**
	 * Decides "start", "cont" or "other" for each token
	 */
	public String[] find(Object[] tokens, Map prevTags) {
		String[] decisions = new String[tokens.length];
		String previous = "other";
		for (int i = 0; i < tokens.length; i++) {
			List<String> context = new ArrayList<String>();
			context.add("w=" + tokens[i]);
			context.add("pd=" + previous);
			if (prevTags.get(tokens[i]) != null)
				context.add("po=" + prevTags.get(tokens[i]));
			previous = decisions[i] = model.getBestOutcome(model.eval(context.toArray(new String[0])));
		}
		return decisions;
	}
}
