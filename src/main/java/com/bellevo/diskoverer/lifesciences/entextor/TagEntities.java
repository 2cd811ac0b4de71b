/*
 * Returns text with noun phrases and entities marked, sentence by sentence. The NLP tool splits
 * and tags the text, TagNP marks noun phrases using copies of each sentence's tokens and tags, and
 * Tagger processes that string, told whether it is the first sentence.
 */
package com.bellevo.diskoverer.lifesciences.entextor;

import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.nlp.NLPTool;

import java.util.ArrayList;

public class TagEntities {
    TagNP tagNP;
    Tagger tagger;
    ArrayList<String> wordArray;
    ArrayList<String> tagArray;

    public TagEntities() {
        this.tagNP = new TagNP();
        this.tagger = new Tagger();
    }

    public String markText(String text) {
        StringBuffer out = new StringBuffer();
        try {
            NLPTool nlpTool = new NLPTool();
            nlpTool.setText(text);
            nlpTool.process();
            boolean firstLine = true;
            int lineCount = nlpTool.getSentenceCount();
            for (int lineNo=0; lineNo < lineCount; lineNo++) { // For each line
                wordArray = new ArrayList<String>(nlpTool.getTokens(lineNo));
                tagArray = new ArrayList<String>(nlpTool.getPosTags(lineNo));
                tagNP.setWordArray(wordArray);
                tagNP.setTagArray(tagArray);
                String npTagged = tagNP.markNounPhrases();
                String tagged = tagger.process(npTagged,firstLine);
                // Sentences are formatted and joined by single spaces. Any exception ends the
                // loop, and the text built so far is returned.
                if (!firstLine)
                    out.append(' ');
                out.append(UtilityFunctions.format(tagged));
                firstLine = false;
            }
        } catch  (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }
}
