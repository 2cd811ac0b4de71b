package com.bellevo.diskoverer.core.nlp;

import com.bellevo.diskoverer.core.common.ResourceReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import opennlp.model.MaxentModel;
import opennlp.maxent.io.SuffixSensitiveGISModelReader;
import opennlp.tools.lang.english.NameFinder;
import opennlp.tools.lang.english.SentenceDetector;
import opennlp.tools.util.Span;

/**
 * <p>The NameEntityExtractor class extracts all name entity tag from the input text.
 * It is using the OpenNLP APIs and models for extracting name entity tag.
 * There are 7 name entity tag models used by default.
 */
public class NameEntityExtractor extends NameFinder {

    private SentenceDetector sentenceDetector;
    private Map<String, NameFinder> finderMap;
    /**
     * Built once when the class is loaded; if reading the sentence model fails, makeInstance
     * returns null and getInstance returns null for the life of the class.
     */
    private static NameEntityExtractor instance = makeInstance();
    /**
     * Instance field read at construction; loadModel resolves name finder models relative to this
     * directory.
     */
    private String javaLibDir = ResourceReader.getInstance().getValue("javaLibDir");

    /**
     * Loads the sentence detection model for the superclass constructor; any exception is printed
     * and swallowed, so the result may be null.
     */
    private static NameEntityExtractor makeInstance() {
        NameEntityExtractor nee = null;
        try {
            String javaLibDir = ResourceReader.getInstance().getValue("javaLibDir");
            MaxentModel model = new SuffixSensitiveGISModelReader(new File(javaLibDir +
                                                                           "/models/EnglishSD.bin.gz")).getModel();
            nee = new NameEntityExtractor(model);
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nee;
    }

    /**
     * Get instance of this class.
     * @return instance of this class
     */
    public static NameEntityExtractor getInstance() {
        // May return null when model loading failed during class initialisation.
        return instance;
    }

    private NameEntityExtractor(MaxentModel model) {
        super(model);
        // Sentence splitting uses the shared detector from ModelContainer, not the model passed to
        // super.
        this.sentenceDetector = ModelContainer.getSentenceDetector();
        this.finderMap = new HashMap<String, NameFinder>();
    }

    /**
     * Reads a name finder model from the namefinder models directory and caches it under its base
     * name; returns null on IOException and caches nothing then.
     */
    private NameFinder loadModel(String modelName) {
        NameFinder finder = null;

        // The suffix selects the compressed reader format, for example "date" becomes
        // "date.bin.gz".
        modelName += ".bin.gz";

        try {
            finder = new NameFinder(new SuffixSensitiveGISModelReader(new File(javaLibDir +
                                                                               "/models/namefinder/" +
                                                                               modelName)).getModel());
            // The cache key is the text between the last separator and the first dot, so
            // "date.bin.gz" is cached as "date".
            int nameStart = modelName.lastIndexOf(System.getProperty("file.separator")) + 1;
            int nameEnd = modelName.indexOf('.', nameStart);
            if (nameEnd == -1) {
                nameEnd = modelName.length();
            }

            finderMap.put(modelName.substring(nameStart, nameEnd), finder);
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        return finder;
    }

    /**
     * Runs every finder over one line and returns the entity strings found, in order; tags is not
     * read here.
     */
    private ArrayList<String> processText(NameFinder[] finders, String[] tags, String line)
                                   throws IOException
    {
        // will hold the tagging decisions for every finder
        String[][] finderTags = new String[finders.length][];

        // will hold the previous-token maps of every finder
        Map[] prevTokenMaps = createPrevTokenMaps(finders);
        // Spans and tokens share indexes, which lets the gap text between tokens be copied from
        // the line.
        Span[] spans = tokenizeToSpans(line);
        ArrayList<String> entityList = new ArrayList<String>();
        String entity = "";
        boolean inTag = false;

        // generate the string array to be passed into find
        String[] tokens = spansToStrings(spans, line);

        // run every finder over the tokens of the line
        for (int fi = 0; fi < finders.length; fi++) {
            finderTags[fi] = finders[fi].find(tokens, prevTokenMaps[fi]);
        }
        // Maps are filled after find, so they only hold decisions from this line and are cleared
        // before returning.
        updatePrevTokenMaps(prevTokenMaps, tokens, finderTags);
        for (int ti = 0; ti < tokens.length; ti++) {
            // check each of the finders to see if it starts here or not
            // if we do a start, any prior one has to end.  If we do a
            // cont make sure that there was a start previously. Otherwise,
            // it's a cont but without a start, so it's really an other
            for (int fi = 0; fi < finders.length; fi++) {
                // we have to end the last one if we do another start or an <other>
                if (((ti != 0) && (finderTags[fi][ti].equals("start") ||
                                   finderTags[fi][ti].equals("other"))) &&
                    (finderTags[fi][ti - 1].equals("start") ||
                     finderTags[fi][ti - 1].equals("cont"))) {
                    // Fires for the first finder whose entity ended here; the text is added once
                    // when several finders end at the same token.
                    entityList.add(entity.trim());
                    inTag = false;
                    break;
                }
            }

            // now we do all the inter word characters
            if (ti > 0) {
                // Whitespace between tokens is kept, so an entity keeps its original spacing; trim
                // removes the leading gap.
                if (spans[ti - 1].getEnd() < spans[ti].getStart()) {
                    entity +=
                        line.substring(spans[ti - 1].getEnd(), spans[ti].getStart());
                }
            }

            // now we do the start and cont tags
            for (int fi = 0; fi < finders.length; fi++) { // now we start the next one
                if (finderTags[fi][ti].equals("start")) { // we might be inside a sequence
                    // Any finder starting here drops text gathered so far and begins a new entity.
                    entity = "";
                    inTag = true;
                }
            }

            // can only do cont if we were already started
            if (inTag) {
                // Tokens tagged cont without a prior start are skipped because inTag stays false.
                entity += tokens[ti];
            }
        }
        // is there a dangling one we need to finish off?
        if (tokens.length != 0) {
            // Closes an entity still open at the last token; as above, one copy is added however
            // many finders tag it start or cont.
            for (int fi = 0; fi < finders.length; fi++) {
                if (finderTags[fi][tokens.length - 1].equals("start") ||
                    finderTags[fi][tokens.length - 1].equals("cont")) {
                    entityList.add(entity.trim());
                    inTag = false;
                    break;
                }
            }
        }

        // Clearing keeps previous-token decisions from carrying over to the next line.
        clearPrevTokenMaps(prevTokenMaps);
        return entityList;
    }

    private static Map[] createPrevTokenMaps(NameFinder[] finders) {
        Map[] prevTokenMaps = new HashMap[finders.length];
        for (int fi = 0; fi < finders.length; fi++) {
            prevTokenMaps[fi] = new HashMap();
        }
        return prevTokenMaps;
    }

    private static void clearPrevTokenMaps(Map[] prevTokenMaps) {
        for (int mi = 0; mi < prevTokenMaps.length; mi++) {
            prevTokenMaps[mi].clear();
        }
    }

    private static void updatePrevTokenMaps(Map[] prevTokenMaps, Object[] tokens,
                                            String[][] finderTags) {
        for (int mi = 0; mi < prevTokenMaps.length; mi++) {
            for (int ti = 0; ti < tokens.length; ti++) {
                // Keys are token text, so a repeated token keeps only the decision from its last
                // occurrence.
                prevTokenMaps[mi].put(tokens[ti], finderTags[mi][ti]);
            }
        }
    }

    /**
     * Extract all the date name entity tag from the input.
     *
     * @param text input text
     * @return list of all date
     * @throws IOException IO exception
     */
    public ArrayList<String> dateFinder(String text)
                                 throws IOException
    {
        NameFinder finder[] = new NameFinder[1];
        String types[] = new String[1];

        finder[0] = finderMap.get("date");
        if (finder[0] == null) {
            finder[0] = loadModel("date");
        }

        // Null, not an empty list, signals that the model could not be loaded.
        if (finder[0] == null) {
            return null;
        }
        types[0] = "date";
        // The whole text is processed as one line, without sentence detection.
        return processText(finder, types, text);
    }

    /**
     * Extract all the name entity tag from the input.
     * It will extract date, location, money, org, person,
     * percentage and time name entity tags.
     *
     * @param text input text
     * @return list of all name entity tags
     * @throws IOException IO exception
     */
    public ArrayList<String> nameEntityTagger(String text)
                                       throws IOException
    {
        // Order decides finder order inside processText, which matters when several finders start
        // on the same token.
        String[] tagList = new String[] {
                "date", "location", "money", "organization", "percentage", "person", "time"
        };
        return selectiveNameEntityTagger(text, tagList);
    }

    /**
     * Extract all the name entity tag from the input.
     * This API is used to extract desired number of name entity tag from the paragraph.
     *
     * @param text input text
     * @param tagList list of name entity tag needed
     * @return all the name entity tag requested
     * @throws IOException IO exception
     */
    public ArrayList<String> selectiveNameEntityTagger(String text, String[] tagList)
                                                throws IOException
    {
        NameFinder finder[] = new NameFinder[tagList.length];

        for (int i = 0; i < tagList.length; i++) {
            finder[i] = finderMap.get(tagList[i]);
            if (finder[i] == null) {
                // As with the single-type finders, null signals a model that could not be loaded.
                finder[i] = loadModel(tagList[i]);
                if (finder[i] == null)
                    return null;
            }
        }
        // Unlike the single-type finders, text is split into sentences first and results are
        // joined in sentence order.
        String[] sentences = sentenceDetector.sentDetect(text);
        ArrayList<String> arrList = new ArrayList<String>();

        for (String sentence : sentences) {
            arrList.addAll(processText(finder, tagList, sentence));
        }
        return arrList;
    }

    /**
     * Extract all the location name entity tag from the input.
     *
     * @param text input text
     * @return list of all location tags
     * @throws IOException IO exception
     */
    public ArrayList<String> locationFinder(String text)
                                     throws IOException
    {
        NameFinder finder[] = new NameFinder[1];
        String types[] = new String[1];
        String type = "location";

        finder[0] = finderMap.get(type);
        if (finder[0] == null) {
            finder[0] = loadModel(type);
        }

        if (finder[0] == null) {
            return null;
        }
        types[0] = type;
        // As with dateFinder, the input is treated as a single line.
        return processText(finder, types, text);
    }

    /**
     * Extract all the money name entity tag from the input.
     *
     * @param text input text
     * @return list of all money tags
     * @throws IOException IO exception
     */
    public ArrayList<String> moneyFinder(String text)
                                  throws IOException
    {
        NameFinder finder[] = new NameFinder[1];
        String types[] = new String[1];
        String type = "money";

        finder[0] = finderMap.get(type);
        if (finder[0] == null) {
            finder[0] = loadModel(type);
        }

        if (finder[0] == null) {
            return null;
        }
        types[0] = type;
        return processText(finder, types, text);
    }

    /**
     * Extract all the organization name entity tag from the input.
     *
     * @param text input text
     * @return list of all organization tags
     * @throws IOException IO exception
     */
    public ArrayList<String> organizationFinder(String text)
                                         throws IOException
    {
        NameFinder finder[] = new NameFinder[1];
        String types[] = new String[1];
        String type = "organization";

        finder[0] = finderMap.get(type);
        if (finder[0] == null) {
            finder[0] = loadModel(type);
        }

        if (finder[0] == null) {
            return null;
        }
        types[0] = type;
        return processText(finder, types, text);
    }

    /**
     * Extract all the person name entity tag from the input.
     *
     * @param text input text
     * @return list of all person tags
     * @throws IOException IO exception
     */
    public ArrayList<String> personFinder(String text)
                                   throws IOException
    {
        NameFinder finder[] = new NameFinder[1];
        String types[] = new String[1];
        String type = "person";

        finder[0] = finderMap.get(type);
        if (finder[0] == null) {
            finder[0] = loadModel(type);
        }

        if (finder[0] == null) {
            return null;
        }
        types[0] = type;
        return processText(finder, types, text);
    }

    /**
     * Extract all the percentage name entity tag from the input.
     *
     * @param text input text
     * @return list of all percentage tags
     * @throws IOException IO exception
     */
    public ArrayList<String> percentageFinder(String text)
                                       throws IOException
    {
        NameFinder finder[] = new NameFinder[1];
        String types[] = new String[1];
        String type = "percentage";

        finder[0] = finderMap.get(type);
        if (finder[0] == null) {
            finder[0] = loadModel(type);
        }

        if (finder[0] == null) {
            return null;
        }
        types[0] = type;
        return processText(finder, types, text);
    }

    /**
     * Extract all the time name entity tag from the input.
     *
     * @param text input text
     * @return list of all time tags
     * @throws IOException IO exception
     */
    public ArrayList<String> timeFinder(String text)
                                 throws IOException
    {
        NameFinder finder[] = new NameFinder[1];
        String types[] = new String[1];
        String type = "time";

        finder[0] = finderMap.get(type);
        if (finder[0] == null) {
            finder[0] = loadModel(type);
        }

        if (finder[0] == null) {
            return null;
        }
        types[0] = type;
        return processText(finder, types, text);
    }
}
