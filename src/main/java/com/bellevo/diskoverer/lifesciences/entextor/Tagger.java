/*
 * Turns noun-phrase-chunked text files into concept-tagged text, plus lists of concept pairs that
 * occur together. main sorts the .out files of a folder and, using one reused Tagger, calls
 * initialize and then tag for each file. tag sends every non-empty line to process and writes a
 * .java_tag file. That file holds the joined tagged text, one CO line per co-occurrence category
 * and a final OCO line. process reads each line's tokens as a state machine over CHEM, NP, C and L
 * markers, looks each noun phrase up in the ontology and wraps kept phrases in a C element. The
 * ids found in a line are then paired by populateCooccurance into buffers that tag created.
 */
package com.bellevo.diskoverer.lifesciences.entextor;

import com.bellevo.diskoverer.core.common.DiskovererFileNameFilter;
import com.bellevo.diskoverer.core.common.Ticker;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.lifesciences.common.CommonWords;
import com.bellevo.diskoverer.lifesciences.common.OntologyLookup;
import com.bellevo.diskoverer.lifesciences.common.STYReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class Tagger {
   
    /**
     * Output folder for .java_tag files. tag() builds its path from this field, so setTxtFileDir
     * must run first; otherwise the path starts with "null".
     */
    String txtFileDir = null;
    STYReader reader;
    /**
     * The code reads getHitLength, getType, getId and getPrefName right after each searchOntology
     * call, before the next search replaces the hits.
     */
    OntologyLookup lookup;
    /**
     * A new ticker is made for each file, with its total set to the file's line count; it ticks
     * once per line read.
     */
    Ticker ticker;
    File file;

    /**
     * Appears only in the overlapping-tag error messages.
     */
    String pmid_data = null;
    /**
     * Lookup text of the current NP; once a hit is accepted its common words are removed, and edit
     * distances are measured against it.
     */
    String current_lookup = null;
    /**
     * One buffer per co-occurrence category, indexed by the id from reader.getCooccuranceID. tag()
     * creates it and it stays set afterwards, so later process calls keep appending to it.
     */
    ArrayList<StringBuffer> cooccurance_data = null;
    /**
     * Collects pairs whose type codes have no co-occurrence category.
     */
    StringBuffer unwanted_cooccurance_data  = null;

    /**
     * Maps an acronym to its expansion. Entries persist across lines until tag() or process(line,
     * true) replaces the table.
     */
    Hashtable<String, String> acronymHash;
   
    /**
     * Words that cancel chemical status for the rest of a CHEM span.
     */
    static final HashSet<String> badChemicalHash = makeBadChemicalHash();

    /**
     * Entries are compared against lower-cased, space-split words, so they must be lower case.
     */
    private static final HashSet<String> makeBadChemicalHash(){

    	HashSet<String> tempHash = new HashSet<String>();

    	tempHash.add("axial");
    	tempHash.add("axis");
    	tempHash.add("hazard");
    	tempHash.add("hazards");
    	tempHash.add("hazardous");
    	tempHash.add("facet");
    	tempHash.add("factes");
    	tempHash.add("lead");
    	tempHash.add("leads");
    	tempHash.add("taxa");
    	tempHash.add("april");
    	tempHash.add("opthomological");
    	tempHash.add("marryland");
    	tempHash.add("minimize");
    	tempHash.add("minimal");
    	tempHash.add("maximize");
    	tempHash.add("maximal");
    	tempHash.add("anatomy");
    	tempHash.add("audiologists") ;
    	tempHash.add("fluroscopic");
    	tempHash.add("radiology");

    	return tempHash;

    }
   
    public static void main(String args[]) throws Exception{
        if (args.length != 2){
            throw new Exception("Usage: java " + Tagger.class.getName() + " <path of the NP chunked folder> <root directory to create the txt files>");
        }
       
        File dir = new File(args[0]);
        if (!dir.exists() || !dir.isDirectory()){
            throw new Exception(args[0] + " is not a directory");
        }
       
        // Only .out files are processed, in sorted name order.
        File fileList[] = dir.listFiles(new DiskovererFileNameFilter(".out"));
        Arrays.sort(fileList);
        
        // One Tagger serves all files; tag() rebuilds the per-file state.
        Tagger tagger = new Tagger();
        tagger.setTxtFileDir(args[1]);
        int count = 0;
        int fileListLength = fileList.length;
        for (File file : fileList){
        	count++;
            System.out.println("\n" + new Date().toString() + " : "+ file.getCanonicalPath() + " [" + count + "/" + fileListLength + "]");
            tagger.initialize(file);
            tagger.tag();
        }
    }
   
    public Tagger(){
        reader = STYReader.getInstance();
        lookup = new OntologyLookup();
    }
   
    public void setTxtFileDir(String dir){
        // The folder is created before its path is stored.
        UtilityFunctions.mkdirs(dir);
        txtFileDir = dir;
    }
   
    // dont call initialize and then tag() if you call tag(String)
    public void initialize(File f){
        // Must precede tag(), which reads file and ticker.
        file = f;
        ticker = new Ticker(file.getName(), UtilityFunctions.countLines(file));
        ticker.setComment("Initializing");
        ticker.setRefreshRate(0.3f);
    }
   
    public boolean tag(String f) throws Exception{
        file = new File(f);
        // Does initialize's work inline and then tags, so calling initialize beforehand is
        // redundant.
        ticker = new Ticker(file.getName(), UtilityFunctions.countLines(file));
        ticker.setComment("Initializing");
        ticker.setRefreshRate(0.3f);
        return tag();
    }
    
    public boolean tag() throws Exception {
        // For example, "abc.out" gives "<txtFileDir>/abc.java_tag". A name without a dot makes
        // substring(0, -1) throw StringIndexOutOfBoundsException.
        String dataFile = txtFileDir + "/" + file.getName().substring(0, file.getName().lastIndexOf('.')) + ".java_tag";
        FileOutputStream fos = new FileOutputStream(new File(dataFile));
        PrintStream dataStream = new PrintStream(fos);
       
        // A fresh table per file keeps one file's acronyms from expanding words in the next.
        acronymHash = new Hashtable<String, String>();
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
       
        String line;
        StringBuffer abs_data = new StringBuffer(250);
        cooccurance_data = new ArrayList<StringBuffer>();
        
        int cooccuranceLength = STYReader.cooccuranceLength;
        // Creates one buffer per category index, so any id returned by getCooccuranceID can be
        // used directly with get().
        for (int i = 0; i < cooccuranceLength; i++) {
            cooccurance_data.add(new StringBuffer(250));
        }
          
        unwanted_cooccurance_data = new StringBuffer(250);
        int count = 0;
        // count counts only the non-empty lines, after trimming.
        while ((line = br.readLine()) != null){
            ticker.tick();
            line = line.trim();
            if (line.length() == 0)
                continue;
            abs_data.append(process(line));
            abs_data.append(' ');
            count++;
        }
        br.close();
        // The joined tagged text comes first, then cooccuranceLength CO lines, then the OCO line.
        dataStream.println(UtilityFunctions.format(abs_data.toString().trim()));
        
        for (int i = 0; i < cooccuranceLength; i++) {
            dataStream.println("CO:" + i + " - " + cooccurance_data.get(i).toString().trim());
        }
        dataStream.println("OCO - " + unwanted_cooccurance_data.toString().trim());
        dataStream.close();
        ticker.close("Done (" + count + ")");
        return true;
    }
   
    /**
     * Keeps acronyms from earlier calls, unlike process(line, true).
     */
    public String process(String line) throws Exception{
        if (acronymHash == null)
            acronymHash = new Hashtable<String, String>();
            return process(line, false);
    }
   
    // newDoc discards the acronyms collected from earlier lines
    public String process(String line, boolean newDoc) throws Exception{
        // When newDoc is false, acronyms collected from earlier lines still expand words in this
        // line.
        if (newDoc)
            acronymHash  = new Hashtable<String, String>();
        StringBuffer strBuf = new StringBuffer(line.length()); 
        StringBuffer requiredBuf = null, lookupBuf = null, npBuf = null, typeBuf;
        ArrayList<String> cTerms = null, lTerms = null, prefTypes = null;

        boolean np = false, keepNP = false;
        // cuidHash maps id to preferred name, typeHash maps type to its chosen id, and
        // typeEditHash maps type to its best distance. All three are cleared at every {/NP}, while
        // masterCuidHash and cuidInfoHash span the whole line.
        Hashtable<String, String> cuidHash = new Hashtable<String, String>(), typeHash = new Hashtable<String, String>();
        HashSet<String> masterCuidHash = new HashSet<String>();
        Hashtable<String, Integer> cuidInfoHash = new Hashtable<String, Integer>(), typeEditHash = new Hashtable<String, Integer>();
        
        int insideNPType;
        StringTokenizer st = new StringTokenizer(line, " ");
        int npType = 0;
        insideNPType = 0;
        // Numbers only the kept NPs and becomes the ":n" suffix of co-occurrence entries.
        int meaningfulNPCount = 0;
        while (st.hasMoreTokens()){
            String word = st.nextToken();
            if (word.equals("<@@CHEM@@>")){
                // npType is 1 inside a CHEM span; a word that fails the chemical checks can reset
                // it to 0 early.
                npType = 1;
                continue;
            }
            if (word.equals("</@@CHEM@@>")){
                npType = 0;
                continue;
            }
            if (word.equals("{NP}")){
                // A new NP starts with empty text, C-term and L-term lists.
                np = true;
                insideNPType = 0;
                npBuf = new StringBuffer(100);
                cTerms = new ArrayList<String>();
                lTerms = new ArrayList<String>();
                continue;
            }
            if (word.equals("{/NP}")){
                np = false;
                keepNP = false;
                cuidHash.clear();
                typeHash.clear();
                typeEditHash.clear();
                prefTypes = null;
                current_lookup = "";
                // Tracks the smallest distance across all types of this NP. Along with prefTypes,
                // it picks the type whose name supplies the C name attribute.
                int leastDistance = Integer.MAX_VALUE;
                String lookupStr;
                StringBuffer cTermBuf = new StringBuffer(); 
                for (String cTerm : cTerms){
                    cTermBuf.append(cTerm.trim());
                    cTermBuf.append(' ');
                }
                // The joined C terms go last, so L alternatives are looked up first. For example,
                // lTerms ["heat shock protein"] plus C terms "HSP", "levels" gives ["heat shock
                // protein", "HSP levels"].
                lTerms.add(cTermBuf.toString().trim());

                // The loop stops at the first lookup string whose hits are accepted. A string with
                // hits that is rejected for an unwanted type, outside a CHEM span, moves on to the
                // next string.
                for (ListIterator<String> iter = lTerms.listIterator(); iter.hasNext(); ){
                    lookupStr = iter.next();

                    current_lookup = lookup.searchOntology(lookupStr);
                    
                    int hitLength = lookup.getHitLength();
                    String temp;
                    if (hitLength > 0){
                        keepNP = true;
                        for (int i = 0; i < hitLength; i++){
                            // A single unwanted type rejects the whole hit set, unless the NP is
                            // chemical.
                            if (reader.isUnwanted(lookup.getType(i))){
                                keepNP = false;
                                break;
                            }
                        }
                        if (keepNP || npType == 1){
                            current_lookup = removeCommonWords(current_lookup);
                        for (int i = 0; i < hitLength; i++){
                            temp = lookup.getId(i);
                            String type = reader.getPreferredTUI(lookup.getType(i));
                            if (!reader.isUnwanted(lookup.getType(i))) {
                                String prefName = lookup.getPrefName(i) == null ? "" : lookup.getPrefName(i).trim();
                                // per type, keep the id whose preferred name is closest to the lookup text
                                int tempInt = prefName.length() == 0 ? -1 : editDistance(current_lookup, removeCommonWords(prefName));
                                Integer tempInteger = typeEditHash.get(type); 
                                // For a type with ids A at distance 2 and then B at distance 1, B
                                // replaces A. prefTypes collects every type that reaches the
                                // current least distance and is rebuilt when a smaller one
                                // appears. An empty preferred name scores -1, which is lower than
                                // any real distance.
                                if (tempInteger == null || tempInt < tempInteger.intValue()){
                                    typeHash.put(type, temp);
                                    typeEditHash.put(type, tempInt);
                                    if (tempInt < leastDistance){
                                        leastDistance = tempInt;
                                        prefTypes = new ArrayList<String>();
                                    }
                                    if (tempInt == leastDistance)
                                        prefTypes.add(type);
                                }
                                cuidHash.put(temp, prefName);
                                // The id's code is taken from its preferred type and used later
                                // when pairing.
                                cuidInfoHash.put(temp, reader.getCode(type));
                            }
                        }
                        break;
                        }
                    }
                }
                
                if (npType == 1){
                    // A chemical phrase is tagged even when no hit was accepted.
                    keepNP = true;
                }
                if (keepNP){
                    typeBuf = new StringBuffer();
                    Enumeration<String> e = typeHash.keys();
                    while (e.hasMoreElements()){
                        String t = e.nextElement();
                        typeBuf.append(t);
                        typeBuf.append(';');
                        // Only ids with a non-empty preferred name enter co-occurrence. The NP
                        // suffix keeps the same id in two NPs as two entries, e.g. "C1:0" and
                        // "C1:2".
                        if (cuidHash.get(typeHash.get(t)).trim().length() > 0){
                            masterCuidHash.add(typeHash.get(t) + ":" + meaningfulNPCount);
                        }
                    }
                    meaningfulNPCount++;
                    // Adds the CHEM pseudo type when the code computed for the found types is
                    // below CHEM's code. prefTypes falls back to CHEM only if no hit set it.
                    if (npType == 1 && reader.getCodeForTUIs(typeBuf.toString().split(";")) < reader.getCode("CHEM")){
                        // this is where the CHEM type is added it is not possible above as we have to give the prefTYpe.
                        cuidHash.put("CHEM", "");
                        typeHash.put("CHEM", "CHEM");
                        typeBuf.append("CHEM;");
                        if (prefTypes == null){
                            prefTypes = new ArrayList<String>();
                            prefTypes.add("CHEM");
                        }
                    }
                    // Output looks like "@ id1 id2 @<C name='...' type='...T1;T2;'>phrase
                    // text</C>". The id order follows Hashtable enumeration.
                    strBuf.append("@ ");
                    Enumeration<String> e1 = cuidHash.keys();
                    String temp;
                    while (e1.hasMoreElements()){
                        temp = e1.nextElement();
                        strBuf.append(temp);
                        strBuf.append(' ');
                    }
                    strBuf.append("@<C name='");
                    // The name comes from the id chosen for the preferred type among prefTypes.
                    // Apostrophes are escaped because the attribute is single-quoted.
                    strBuf.append(partialPrefNameEscape(cuidHash.get(typeHash.get(reader.getPreferredTUI(prefTypes)))));
                    strBuf.append("' type='");
                    strBuf.append(reader.getAllTypes(typeBuf.toString().split(";"), prefTypes));
                    strBuf.append(typeBuf.toString());
                    
                    strBuf.append("'>");
                }
                // The NP text is always written; keepNP decides only whether it is wrapped.
                strBuf.append(partialNPEscape(npBuf.toString().trim()));
                if (keepNP)
                strBuf.append("</C>");

                strBuf.append(' ');  
                continue;
            }
            if (word.equals("<C>")){
                // C and L spans cannot nest or overlap inside an NP.
                if (insideNPType != 0)
                    throw new Exception("Found over lapping tags in pmid - " + pmid_data + " in line - " + line);
                insideNPType = 1; 
                requiredBuf = new StringBuffer(100);
                lookupBuf = new StringBuffer(100);
                continue;
            }
            if (word.equals("</C>")){
                insideNPType = 0;  
                // The lookup form, with acronyms expanded, goes to cTerms; the visible form goes
                // to the NP text.
                cTerms.add(lookupBuf.toString());
                npBuf.append(requiredBuf.toString().trim());
                npBuf.append(' ');
                continue;
            }
            if (word.equals("<L>")){
                if (insideNPType != 0)
                    throw new Exception("Found over lapping tags in pmid - " + pmid_data + " in line - " + line);
                insideNPType = 2;
                requiredBuf = new StringBuffer(100);
                lookupBuf = new StringBuffer(100);
                continue;
            }
            if (word.equals("</L>")){
                insideNPType = 0;
                // Words between <L> and </L> only form an alternative lookup string and never
                // reach the output text.
                lTerms.add(lookupBuf.toString());
                continue;
            }
            // Strips the tag after the last slash, e.g. "proteins/NNS" becomes "proteins".
            int tempInt = word.lastIndexOf('/');
            if (tempInt != -1)
                word = word.substring(0, tempInt);

            if (!np){
                strBuf.append(word);
                strBuf.append(' ');
                continue;
            }
            if (insideNPType > 0){
                String temp = word, acronym;
                // For example, "heat_shock_protein_(_HSP_)" stores HSP → "heat shock protein", and
                // the word becomes "heat shock protein ( HSP )".
                if (word.matches(".*_\\(_[^\\(\\)]+_\\)$")){
                    acronym = word.substring(word.lastIndexOf('(') + 1, word.lastIndexOf(')')).replace("_", "");
                    temp = word.substring(0, word.lastIndexOf('(')).replace('_', ' ').trim();
                    acronymHash.put(acronym, temp);
                    word = word.replace('_', ' ').trim();
                }
                // When the word is a known acronym, the lookup uses its expansion while the output
                // keeps the acronym.
                if ((acronym = acronymHash.get(word)) != null)
                    temp = acronym;

                if (npType == 1){
                	
                    word = word.replace('_', ' ');
                    // Any digit run from 1000 to 2999, such as "1998", ends chemical status. It
                    // stays 0 until the next <@@CHEM@@>.
                    if (word.matches(".*[1-2]\\d\\d\\d.*")) // dispose the ones with years among them
                        npType = 0;
                    else {
                        String[] words = word.toLowerCase().split(" ");
                        for (String currentWord : words){
                            // Any lower-cased word ending in "axis", or listed in badChemicalHash,
                            // also clears it.
                            if (currentWord.endsWith("axis")){
                                npType = 0;
                                break;
                            }
                            if (badChemicalHash.contains(currentWord)){
                                npType = 0;
                                break;
                            }
                        }
                    }
                }

                requiredBuf.append(word);
                requiredBuf.append(' ');
                
                lookupBuf.append(temp);
                lookupBuf.append(' ');
                
                
                
            }
            else {
                // NP words outside C and L spans are copied straight into the NP text.
                npBuf.append(word);
                npBuf.append(' ');
            }
            
        }
        // The line's concepts are paired into the CO/OCO buffers when tag() has made them
        if (cooccurance_data != null)
            populateCooccurance(masterCuidHash, cuidInfoHash);
        return strBuf.toString().trim();
    }
   
    /**
     * Entries have the form "id:npIndex". Each pair from different NPs with different ids is filed
     * under the category for the two ids' type codes.
     */
    private void populateCooccurance(HashSet<String> cuidHash, Hashtable<String, Integer> cuidInfoHash){
        int size = cuidHash.size();
        String[] cuids = cuidHash.toArray(new String[size]);
        // Sorting fixes which entry is term1 in each pair, e.g. "A:1" always comes before "B:0".
        Arrays.sort(cuids);
        int type1, type2, tempInt;
        for (int i = 0; i < size; i++){ 
            for (int j = i + 1; j < size; j++){
                // The index after the last colon is the NP number, so ids that contain colons
                // still parse.
                type1 = Integer.parseInt(cuids[i].substring(cuids[i].lastIndexOf(':') + 1));
                type2 = Integer.parseInt(cuids[j].substring(cuids[j].lastIndexOf(':') + 1));
                // Pairs from the same NP are skipped.
                if (type1 != type2){
                    String term1 = cuids[i].substring(0, cuids[i].lastIndexOf(':'));
                    String term2 = cuids[j].substring(0, cuids[j].lastIndexOf(':'));
                    if (!term1.equals(term2)){
                        // Each id's code is the one stored last in cuidInfoHash for that id during
                        // the line.
                        type1 = cuidInfoHash.get(term1).intValue();
                        type2 = cuidInfoHash.get(term2).intValue();
                        StringBuffer strBuf;
                        tempInt = reader.getCooccuranceID(type1, type2);
                        if (tempInt == -1){
                            if (type1 == 0 || type2 == 0)
                                return;
                            strBuf = unwanted_cooccurance_data;
                        }
                        else
                            strBuf = cooccurance_data.get(tempInt);
                        // Each pair is appended as "term1-term2 ".
                        strBuf.append(term1); 
                        strBuf.append('-');
                        strBuf.append(term2);
                        strBuf.append(' ');
                    }
                }
            }
        }
    }
   
    /**
     * Splits on whitespace runs and keeps words that CommonWords does not flag, joined by single
     * spaces.
     */
    private String removeCommonWords(String str){
        StringBuffer buf = new StringBuffer();
        String[] words = str.split("\\s+");
        for (String word : words){
            if (!CommonWords.isUnwanted(word)){
                buf.append(word);
                buf.append(' ');
            }
        }
        return buf.toString().trim();
    }
    
    /**
     * Case-insensitive Levenshtein distance. For example, "Kitten" and "sitting" give 3: k→s, e→i,
     * and one inserted g.
     */
    private int editDistance(String str1, String str2){
        // simple dynamic programming approach for edit distance
        // transpositions are not handled
        str1 = str1.toLowerCase();
        str2 = str2.toLowerCase();

        int l1 = str1.length() + 1;
        int l2 = str2.length() + 1;
        int[][] dist = new int[l1][l2];
        // The first column and row hold the cost of deleting or inserting every character of a
        // prefix.
        for (int i = 0; i < l1; i++)
            dist[i][0] = i;
        for (int j = 1; j < l2; j++)
            dist[0][j] = j;
        int temp;
        for (int i = 1; i < l1; i++){
            for (int j = 1; j < l2; j++){
                if (str1.charAt(i - 1) == str2.charAt(j - 1))
                    temp = 0;
                else
                    temp = 1;
                // The three options are deletion, insertion, and substitution (or a free match).
                dist[i][j] = min(dist[i - 1][j] + 1, dist[i][j - 1] + 1, dist[i - 1][j - 1] + temp);
            }
        }
        return dist[l1 - 1][l2 - 1];
    }




    /**
     * On ties it returns c or b, which hold the same minimum value.
     */
    private int min(int a, int b, int c){
        if (a < b){
            if (a < c)
                return a;
            return c;
        }
        if (b < c)
            return b;
        return c;
    }
    
    /**
     * Only angle brackets are replaced, so the NP text cannot open or close tags in the output.
     */
    private String partialNPEscape(String str){

        str = str.replace(">", "&#62;");
        str = str.replace("<", "&#60;");
        return str;
    }
    
    /**
     * Only the apostrophe is replaced, since it is the attribute's quote character.
     */
    private String partialPrefNameEscape(String str){
        str = str.replace("'", "&#39;");
        return str;
    }
}
