/*
 * Finds life-science entities in a document's text and records them on the document. process
 * tokenises and POS-tags the text, and for each sentence findNP marks noun phrases in NPArray. The
 * chemical extractor then labels each token, and the words labelled NP are looked up in the
 * ontology. The hit with the nearest usable preferred name becomes a tag/value pair set on the
 * document, once per id~extID~name. wordArray, tagArray and NPArray are instance fields that
 * process refills for each sentence before findNP reads them.
 */
package com.bellevo.diskoverer.lifesciences.entextor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.nlp.ExtractAbbrevation;
import com.bellevo.diskoverer.core.nlp.NLPTool;
import com.bellevo.diskoverer.lifesciences.common.OntologyLookup;
import com.bellevo.diskoverer.lifesciences.common.STYReader;
import com.bellevo.diskoverer.lifesciences.document.JSONHelper;
import com.bellevo.diskoverer.lifesciences.document.LifeScienceDocument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class LifeScienceExtractor {
    ExtractAbbrevation extractAbbr;
    /**
     * These stay index-aligned per sentence. In NPArray every token starts as "0", and findNP sets
     * "BNP" on the first word of a noun phrase and "INP" on the rest.
     */
    List<String> wordArray;
    List<String> tagArray;
    List<String> NPArray;
    ChemicalExtractor chemExtract;
    OntologyLookup ontLookup;
    STYReader styReader;
    GsonBuilder builder;
    Gson gson;

    // Initialise the matrix for NP algorithm
    private static int[][] tTable =
    {{ 1, 2, 0, 0, 0, 0 },
     { 1, 2, 0, 0, 0, 0 },
     { 5, 2, 3, 4, 6, 7 },
     { 5, 7, 3, 4, 6, 7 },
     { 5, 7, 7, 4, 6, 7 },
     { 7, 7, 7, 7, 6, 7 },
     { 7, 7, 7, 7, 7, 7 },
     { 0, 0, 0, 0, 0, 0 } };

    // Hashtable for events
    private static Hashtable<String, Integer> eventHash = makeEventHash();

    // POS are clubbed together and hash key values are given
    private static Hashtable<String, Integer>
    makeEventHash()
    {
        // Events 0 to 4 are a number, a noun, an adjective, an adverb and a possessive pronoun.
        // findNP uses 5 for any other tag, which gives tTable its six columns.
        Hashtable<String, Integer> tempHash = new Hashtable<String, Integer>();

        tempHash.put("CD", 0);
        tempHash.put("NN", 1);
        tempHash.put("NNP", 1);
        tempHash.put("NNS", 1);
        tempHash.put("JJ", 2);
        tempHash.put("JJR", 2);
        tempHash.put("JJS", 2);
        tempHash.put("RB", 3);
        tempHash.put("RBR", 3);
        tempHash.put("RBS", 3);
        tempHash.put("PRP$", 4);
        return tempHash;
    }

    /**
     * process reuses the ontology lookup and chemical extractor built here for every sentence.
     */
    public LifeScienceExtractor() {
        this.ontLookup = new OntologyLookup();
        this.styReader = STYReader.getInstance();
        chemExtract = new ChemicalExtractor();
        extractAbbr = new ExtractAbbrevation();
    }

    public static void main(String args[])
    {
        String content = "";
        LifeScienceExtractor ml = new LifeScienceExtractor();
        System.out.println("Reading file : " + args[0]);
        // Output goes next to the input file, e.g. "abstract.txt" is written to
        // "abstract.txt.json"; both files are closed on every path.
        try (BufferedReader rdr = new BufferedReader(new FileReader(new File(args[0])));
             BufferedWriter wtr = new BufferedWriter(new FileWriter(args[0] + ".json"))) {
            String line;
            // Read the content of the file to a string object
            while ( (line = rdr.readLine()) != null) {
                // Blank lines are dropped and the remaining lines are joined with a space
                if (line.trim().length() > 0) {
                    content = content + line + " ";
                }
            }
            LifeScienceDocument doc = new LifeScienceDocument();
            doc.setContent(content);

            // Process the document and get the named entities
            doc = ml.process(doc);
            JSONHelper jsonHelper = new JSONHelper();
            wtr.write(jsonHelper.toJSON(doc));
            System.out.println("Finished the file");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public LifeScienceDocument process(LifeScienceDocument doc)
    {
        // Variable declaration
        String content = doc.getContent();
        // Holds each id~extID~name already recorded for this document, so a concept is set once
        // however often it appears; the first surface form found wins.
        Set<String> hashSet = new HashSet<String>();

        // Process the content of the input document string
        NLPTool nlpTool = new NLPTool();
        nlpTool.setText(content);
        nlpTool.process();

        // editDistance and ontologyTypeCode are reset for every token. The name and id fields are
        // read only when keepNP is true, which happens only after they were set for that same
        // token.
        int editDistance = Integer.MAX_VALUE;
        String id = "";
        String extID = "";
        String productMktStatus = "";
        String preferredName = "";
        String actualName = "";
        String value = "";
        int ontologyTypeCode = Integer.MIN_VALUE;

        int numSentences = nlpTool.getSentenceCount();
        for (int cnt = 0; cnt < numSentences; cnt++)
        {
            try {
                wordArray = nlpTool.getTokens(cnt);
                tagArray = nlpTool.getPosTags(cnt);
                // Initiate NPArray
                NPArray = new ArrayList<String>();
                for (int i = 0; i < wordArray.size(); i++)
                    NPArray.add("0");
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            // Must follow the assignments above: findNP reads wordArray and tagArray and writes
            // its marks into the fresh NPArray.
            findNP();
            // Labels are read by token position, so wordArray.get(counter) needs this list to be
            // no longer than the sentence.
            List<String> NPChemical = chemExtract.chemicalNameExtractor(wordArray,
                                                                            NPArray);
            // noun is cleared only per sentence, so each lookup uses every NP-labelled word so
            // far, each followed by a space, e.g. "sodium " then "sodium chloride ". Once noun is
            // non-empty, a lookup also runs at every later position, whatever its label.
            String noun = "";

            for (int counter = 0; counter < NPChemical.size(); counter++)
            {

                editDistance = Integer.MAX_VALUE;
                ontologyTypeCode = Integer.MIN_VALUE;

                if (NPChemical.get(counter).equals("NP"))
                    noun = noun + wordArray.get(counter) + " ";
                if (noun.length() != 0)
                {
                    boolean keepNP = false;
                    String ontLookupResult = ontLookup.searchOntology(noun);
                    int hitLength = ontLookup.getHitLength();
                    // The noun is kept only if some hit has a type STYReader does not flag as
                    // unwanted; with no hits it is dropped.
                    if (hitLength > 0) {
                        keepNP = false;
                        for (int i = 0; i < hitLength; i++) {
                            if (!(styReader.isUnwanted(ontLookup.getType(i)))) {
                                keepNP = true;
                            }
                        }
                    }
                    if (keepNP) {
                        keepNP = false;
                        // Among hits with a non-empty preferred name and a non-zero type code,
                        // this keeps the one nearest the matched text. Each accepted hit lowers
                        // the bar, so distances 3, 1, 1 select the second hit.
                        for (int i = 0; i < hitLength; i++) {
                            if (editDistance > editDistance(ontLookupResult, ontLookup.getPrefName(i))
                                    && ontLookup.getPrefName(i).length() > 0) {
                                String[] types = ontLookup.getType(i);
                                int hitTypeCode = Integer.MIN_VALUE;
                                for (String ltype : types) {
                                    // This keeps the highest code over all of this hit's types. A
                                    // result of 0 means none of the types gives a usable tag.
                                    hitTypeCode = (hitTypeCode > styReader.getCode(ltype) ? hitTypeCode
                                                            : styReader.getCode(ltype));
                                }
                                if (hitTypeCode != 0) {
                                    ontologyTypeCode = hitTypeCode;
                                    keepNP = true;
                                    preferredName = ontLookup.getPrefName(i);
                                    actualName = ontLookupResult;
                                    editDistance = editDistance(actualName, preferredName);
                                    id = ontLookup.getId(i);
                                    extID = ontLookup.getExtID(i);
                                    productMktStatus = ontLookup.getProductMktStatus(i);
                                }
                            }
                        }
                    }
                    // value is also the de-duplication key: id "C1" and extID "E7" give "C1~E7~"
                    // plus the escaped preferred name. The tag is the STYReader name of the
                    // winning type code.
                    if (keepNP) {
                        value = id + '~' + extID
                                    + '~' + UtilityFunctions.escapeXML(preferredName);
                        String tag = styReader.getName(ontologyTypeCode);
                        String actualValue = UtilityFunctions.escapeXML(actualName);
                        if (!hashSet.contains(value)) {
                            // The value is recorded before doc.set runs, so a reflective failure
                            // is only printed and is not retried for this document.
                            hashSet.add(value);
                            try {
                                doc.set(tag, actualValue);
                            } catch (ReflectiveOperationException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return doc;
    }

    /**
     * Scans from the last word to the first, so a phrase's head noun is met first, and steps
     * through tTable states. Left to right, a phrase is an optional possessive pronoun, an
     * optional number, adverbs, adjectives and one or more nouns, optionally followed by numbers.
     * State 7 means word i broke the phrase, so word i+1 begins it and word i is scanned again
     * from state 0. "her two large cells" ends as BNP INP INP INP.
     */
    private void findNP()
    {
        int wordLength = wordArray.size();
        int i;
        int presentState = 0;
        int startNP = -1;
        boolean startedNP = false;
        boolean addedEndTag = false;
        for (i = wordLength - 1; i > -1; i--)
        {
            Integer eventNo = eventHash.get(tagArray.get(i));
            // Tags not in the event table fall into the catch-all event
            if (eventNo == null)
                eventNo = 5;
            presentState = tTable[presentState][eventNo];
            switch (presentState)
            {
                case 0:
                    startedNP = false;
                    break;
                case 1:
                    if (!startedNP)
                    {
                        startNP = i;
                        startedNP = true;
                        addedEndTag = false;
                    }
                    break;
                case 2:
                    if (!startedNP)
                    {
                        startNP = i;
                        startedNP = true;
                        addedEndTag = false;
                    }
                    if (!addedEndTag)
                    {
                        NPArray.set(startNP, "ENP");
                        addedEndTag = true;
                    }
                    break;
                case 7:
                    // For a one-word phrase this overwrites its "ENP", so it ends marked "BNP"
                    // only.
                    NPArray.set(i + 1, "BNP");
                    startedNP = false;
                    presentState = 0;
                    i++;
                    break;
                default:
                    break;
            }
        }
        // A phrase still open at the sentence start begins at word 0. A lone run of numbers (state
        // 1) is left unmarked.
        if (startedNP && (presentState > 1))
            NPArray.set(0, "BNP");

        // This turns each "ENP", and every word left of it up to the "BNP", into "INP". The ==
        // tests match because the marks are the same literals assigned above.
        i = wordLength - 1;
        boolean insideNP = false;
        while (i > -1)
        {
            if (NPArray.get(i) == "ENP")
            {
                NPArray.set(i, "INP");
                insideNP = true;
            }
            else
                if (NPArray.get(i) == "BNP")
                    insideNP = false;
                else
                    if (insideNP)
                        NPArray.set(i, "INP");
            i--;
        }

    }

    private void populateWordTagLists(String text)
    {
        NPArray = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(text);
        while (st.hasMoreTokens())
        {
            NPArray.add("0");
            st.nextToken();
        }
    }

    /**
     * Levenshtein distance after lower-casing: dist[i][j] is the cost of turning the first i
     * characters into the first j, with each insert, delete or substitution costing 1. "Aspirin"
     * and "aspirins" give 1; an empty string gives the other's length.
     */
    private int editDistance(String first, String second) {
        first = first.toLowerCase();
        second = second.toLowerCase();
        int len1 = first.length() + 1;
        int len2 = second.length() + 1;

        int[][] dist = new int[len1][len2];

        // initialize the array
        for (int i = 0; i < len1; ++i)
            dist[i][0] = i;
        for (int j = 1; j < len2; ++j)
            dist[0][j] = j;

        int temp = -1;
        // calculate the edit distance
        for (int i = 1; i < len1; ++i) {
            for (int j = 1; j < len2; ++j) {
                if (first.charAt(i - 1) == second.charAt(j - 1))
                    temp = 0;
                else
                    temp = 1;
                dist[i][j] = min(dist[i - 1][j] + 1, dist[i][j - 1] + 1, dist[i - 1][j - 1]
                        + temp);
            }
        }
        return dist[len1 - 1][len2 - 1];
    }

    /**
     * first is reused to hold the smaller of the first two, so (3, 1, 2) gives 1, then 1 < 2
     * returns 1.
     */
    private int min(int first, int second, int third) {
        return ((first = (first < second) ? first : second) < third) ? first : third;
    }
}
