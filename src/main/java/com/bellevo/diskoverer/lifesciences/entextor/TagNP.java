/*
 * Reads part-of-speech tagged sentences, one per line as word/tag tokens, and writes each back
 * with marker tokens bracketing noun phrases. markNounPhrases runs a fixed pipeline over two
 * parallel lists held as instance state. A backward finite-state scan inserts {NP} and {/NP},
 * chemical-tag rewrites and merges reshape those brackets, and phrases ending in a number are
 * unbracketed. Head nouns are then wrapped in <C> and </C>, and head pairs joined by "of" are
 * copied as <L> spans before the phrase end. Each step edits both lists at the same index, so they
 * stay equal in length.
 */
package com.bellevo.diskoverer.lifesciences.entextor;

import com.bellevo.diskoverer.core.common.Ticker;
import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class receives an ArrayList of words and an ArrayList of corresponding
 * tags and marks the noun phrases in the sentence. The implementation uses a
 * Finite State Automaton.
 */
public class TagNP
{

	/**
	 * Entry k of tagArray is the tag of entry k of wordArray, and marker tokens such as {NP} are
	 * stored in both lists.
	 */
	ArrayList<String> wordArray, tagArray;
	/**
	 * Transition table for findNP, indexed [state][event], where the event comes from eventHash
	 * and 5 stands for any unlisted tag. Reading right to left, a noun (event 1) from states 0-2
	 * gives state 2, adjectives, adverbs and PRP$ may precede it, and state 7 means the phrase has
	 * closed. For DT JJ NN VBZ: VBZ 0→0, NN 0→2, JJ 2→3, DT 3→7.
	 */
	private static int[][] tTable = new int[][] { { 1, 2, 0, 0, 0, 0 }, { 1, 2, 0, 0, 0, 0 }, { 5, 2, 3, 4, 6, 7 },
			{ 5, 7, 3, 4, 6, 7 }, { 5, 7, 7, 4, 6, 7 }, { 7, 7, 7, 7, 6, 7 }, { 7, 7, 7, 7, 7, 7 }, { 0, 0, 0, 0, 0, 0 } };
	
	/**
	 * Ranks used by findHeadNoun: nouns 1, JJ 2, personal and possessive pronouns 3; findHeadNoun
	 * treats any other tag as -1.
	 */
	private static Hashtable<String, Integer> headNounHash = makeHeadNounHash();
	
	private static Hashtable<String, Integer> makeHeadNounHash()
	{
		Hashtable<String, Integer> tempHash = new Hashtable<String, Integer>();
		
		tempHash.put("NN", 1);
		tempHash.put("NNP", 1);
		tempHash.put("NNS", 1);
		tempHash.put("JJ", 2);
		tempHash.put("PRP", 3);
		tempHash.put("PRP$", 3);
		
		return tempHash;
	}
	
	/**
	 * Marker tokens: process keeps them whole even though some contain a slash, and
	 * markNounPhrases prints them without a /tag suffix.
	 */
	private static HashSet<String> stopTagsHash = makeStopTagsHash();
	
	private static HashSet<String> makeStopTagsHash()
	{
		HashSet<String> tempHash = new HashSet<String>();
		tempHash.add("{NP}");
		tempHash.add("{/NP}");
		tempHash.add("<@@CHEM@@>");
		tempHash.add("</@@CHEM@@>");
		tempHash.add("<C>");
		tempHash.add("</C>");
		tempHash.add("<L>");
		tempHash.add("</L>");
		
		return tempHash;
	}
	
	private static Hashtable<String, Integer> eventHash = makeEventHash();

	private static Hashtable<String, Integer> makeEventHash()
	{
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

	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
			throw new Exception("Usage: java " + TagNP.class.getName() + " <path to inFile> <path to outFile>");
		TagNP testNP = new TagNP();
		testNP.process(args[0], args[1]);
	}

	public void process(String inFilePath, String outFilePath) throws Exception
	{
		File inFile = new File(inFilePath);
		// The ticker is given the input's line count, ticked once per line and writes to standard
		// error.
		Ticker ticker = new Ticker(inFile.getName(), UtilityFunctions.countLines(inFile), System.err);
		ticker.setRefreshRate(2f);
		FileInputStream fis = new FileInputStream(inFile);
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr);
		
		File outFile = new File(outFilePath);
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream ps = new PrintStream(fos);
		String line;
		
		while((line = br.readLine()) != null)
		{
			wordArray = new ArrayList<String>();
			tagArray = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(line);
			while(st.hasMoreTokens())
			{
				String temp = st.nextToken();
				// The last slash splits, so "a/b/NN" gives word "a/b" and tag "NN".
				int slashIndex = temp.lastIndexOf('/');
				// Marker tokens and slash-free tokens are stored with the whole token as both word
				// and tag.
				if(stopTagsHash.contains(temp))
					slashIndex = -1;

				if(slashIndex == -1)
				{
					wordArray.add(temp);
					tagArray.add(temp);
				}
				else
				{
					wordArray.add(temp.substring(0, slashIndex));
					// FW becomes NNP so foreign words count as nouns in eventHash and
					// headNounHash.
					tagArray.add(temp.substring(slashIndex + 1).replace("FW", "NNP"));
				}
			}
			ps.println(markNounPhrases());
			ticker.tick();
		}
		
		ps.close();
		fos.close();
		br.close();
		isr.close();
		fis.close();
		ticker.close();
	}

	/**
	 * Stores the caller's list itself, so markNounPhrases changes that list in place.
	 */
	public void setWordArray(ArrayList<String> words)
	{
		wordArray = words;
	}

	public void setTagArray(ArrayList<String> tags)
	{
		tagArray = tags;
	}

	/**
	 * Later steps look for markers earlier ones insert: mergeNP and removeCD need findNP's
	 * brackets, and handlePrepositions needs findHeadNoun's <C> spans. Marker tokens print bare,
	 * others as word/tag, each followed by a space.
	 */
	public String markNounPhrases()
	{
		StringBuffer sb = new StringBuffer();
		findNP();
		processChem();
		mergeNP();
		removeCD();
		findHeadNoun();
		handlePrepositions();

		int wordLength = wordArray.size();
		for (int i = 0; i < wordLength; i++)
		{
			sb.append(wordArray.get(i));
			if (!stopTagsHash.contains(tagArray.get(i)))
			{
				sb.append('/');
				sb.append(tagArray.get(i));
			}
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Scans right to left through tTable, so a phrase's end is found first. Entering state 2 puts
	 * {/NP} after startNP, the rightmost token of the candidate. State 7 puts {NP} after the
	 * current token. Every insertion lands right of i, so the backward index stays valid.
	 */
	private void findNP()
	{
		int wordLength = wordArray.size();
		int presentState = 0;
		int startNP = -1;
		boolean startedNP = false;
		Integer eventNo;
		boolean addedEndTag = false;
		// start scanning from behind the sentence
		for (int i = wordLength - 1; i > -1; i--)
		{
			eventNo = eventHash.get(tagArray.get(i));
			if (eventNo == null)
				eventNo = 5;
			presentState = tTable[presentState][eventNo];
			switch (presentState)
			{
			case 0:
				startedNP = false;
				break;

			// A trailing CD starts a candidate; if a noun lies to its left the CD ends inside the
			// phrase, which removeCD later unbrackets.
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
					wordArray.add(startNP + 1, "{/NP}");
					tagArray.add(startNP + 1, "{/NP}");
					addedEndTag = true;
				}
				break;

			case 7:
				wordArray.add(i + 1, "{NP}");
				tagArray.add(i + 1, "{NP}");
				startedNP = false;
				presentState = 0;
				// Re-reads the closing token from state 0 so it can itself begin the next phrase
				// to the left.
				i++;
				break;
			}
		}

		// add state for initial words
		if (startedNP && presentState > 1)
		{
			// When the scan reaches the sentence start in state 2 or higher, no token remains to
			// close the phrase, so {NP} goes at index 0.
			wordArray.add(0, "{NP}");
			tagArray.add(0, "{NP}");
		}
	}
	
	private void removeCD()
	{
		// unmark noun phrases that end in a CD
		int wordLength = wordArray.size();
		int startNP = -1;
		for(int i=0; i < wordLength - 1; i++)
		{
			if(tagArray.get(i).equals("{NP}"))
				startNP = i;
			// startNP holds the latest {NP} left of i. The {/NP} is removed first, so startNP
			// still points at the matching opener.
			if(tagArray.get(i).equals("CD") && tagArray.get(i+1).equals("{/NP}"))
			{
				wordArray.remove(i+1);
				tagArray.remove(i+1);
				wordArray.remove(startNP);
				tagArray.remove(startNP);
				wordLength = wordArray.size();
			}
		}
	}

	private void mergeNP()
	{
		// Merge adjacent NPs and NPs separated by of
		int wordLength = wordArray.size();
		// Starting at size-3 keeps i+2 in range, and removals walking backward only shift tokens
		// right of i. "{/NP} {NP}" loses both markers. "{/NP} of/IN {NP}" loses the {/NP}, then
		// the shifted {NP} now at i+1, leaving "of" inside one phrase.
		for (int i = wordLength - 3; i >= 0; i--)
		{
			if (tagArray.get(i).equals("{/NP}"))
			{
				if (tagArray.get(i + 1).equals("{NP}"))
				{
					wordArray.remove(i + 1);
					tagArray.remove(i + 1);
					wordArray.remove(i);
					tagArray.remove(i);
				}
				else if (wordArray.get(i + 1).equals("of") && tagArray.get(i + 1).equals("IN")
						&& tagArray.get(i + 2).equals("{NP}"))
				{
					wordArray.remove(i);
					tagArray.remove(i);
					wordArray.remove(i + 1);
					tagArray.remove(i + 1);
				}
			}
		}
	}

	private void processChem()
	{
		processModifierChem();
		processNPChemNP();
		processModifierChemNP();
		processNPChem();
	}

	private void processModifierChem()
	{
		// modifier_chem_term
		int wordLength = wordArray.size();
		for(int i = 0; i < wordLength - 4; i++)
		{
			// "<@@CHEM@@> JJ </@@CHEM@@> {NP}" becomes "{NP} JJ", so the adjective joins the
			// phrase; the bound wordLength-4 keeps i+3 in range.
			if(tagArray.get(i).equals("<@@CHEM@@>") && tagArray.get(i+1).equals("JJ")
					&& tagArray.get(i+2).equals("</@@CHEM@@>") && tagArray.get(i+3).equals("{NP}"))
			{
				wordArray.set(i, "{NP}");
				tagArray.set(i, "{NP}");
				wordArray.remove(i+3);
				tagArray.remove(i+3);
				wordArray.remove(i+2);
				tagArray.remove(i+2);
				wordLength = wordArray.size();
			}
		}
	}

	private void processNPChemNP()
	{
		// NP chem_term NP
		int wordLength = wordArray.size(), startNP = -1;
		for(int i = 0; i < wordLength - 1; i++)
		{
			if(tagArray.get(i).equals("{NP}"))
				startNP = i;
			// The three markers are removed and <@@CHEM@@> is reinserted at startNP, before the
			// preceding phrase's {NP}. The two phrases become one, with the chemical opener in
			// front.
			if(tagArray.get(i).equals("{/NP}") && tagArray.get(i+1).equals("<@@CHEM@@>") 
					&& tagArray.get(i+2).equals("{NP}"))
			{
				wordArray.remove(i+2);
				tagArray.remove(i+2);
				wordArray.remove(i+1);
				tagArray.remove(i+1);
				wordArray.remove(i);
				tagArray.remove(i);
				wordArray.add(startNP, "<@@CHEM@@>");
				tagArray.add(startNP, "<@@CHEM@@>");
				wordLength = wordArray.size();
			}
		}
	}

	private void processModifierChemNP()
	{
		// modifier chem_term NP
		int wordLength = wordArray.size();
		for(int i = 0; i < wordLength - 1; i++)
		{
			// Rewrites "JJ <@@CHEM@@> {NP}" in place to "<@@CHEM@@> {NP} JJ", moving the adjective
			// inside the phrase without changing the length.
			if(tagArray.get(i).equals("JJ") && tagArray.get(i+1).equals("<@@CHEM@@>")
					&& tagArray.get(i+2).equals("{NP}"))
			{
				wordArray.set(i+2, wordArray.get(i));
				tagArray.set(i+2, "JJ");
				wordArray.set(i, "<@@CHEM@@>");
				tagArray.set(i, "<@@CHEM@@>");
				wordArray.set(i+1, "{NP}");
				tagArray.set(i+1, "{NP}");
				wordLength = wordArray.size();
			}
		}
	}

	private void processNPChem()
	{
		// NP chem_term
		int wordLength = wordArray.size();
		boolean startChem = false;
		for(int i = wordLength - 3; i > -1; i--)
		{
			// "{/NP} </@@CHEM@@> {NP}" is deleted to join two phrases, and startChem is set. The
			// next "<@@CHEM@@> {NP}" found leftward then loses its opener, so the chemical span
			// closed between the phrases is dropped at both ends.
			if(tagArray.get(i).equals("{/NP}") && tagArray.get(i+1).equals("</@@CHEM@@>")
					&& tagArray.get(i+2).equals("{NP}"))
			{
				wordArray.remove(i+2);
				tagArray.remove(i+2);
				wordArray.remove(i+1);
				tagArray.remove(i+1);
				wordArray.remove(i);
				tagArray.remove(i);
				startChem = true;
				wordLength = wordArray.size();
			}
			if(startChem && tagArray.get(i).equals("<@@CHEM@@>") && tagArray.get(i+1).equals("{NP}"))
			{
				wordArray.remove(i);
				tagArray.remove(i);
				startChem = false;
				wordLength = wordArray.size();
			}
		}
	}

	/**
	 * Scans right to left: {/NP} switches insideNP on, {NP} switches it off. The first noun met
	 * gets </C> after it, and the span grows leftward while ranks rise. A token ranked no higher
	 * than its right neighbour, or the {NP}, gets <C> after it. For "the/DT big/JJ dog/NN": dog
	 * opens, big (2>1) continues, the (-1<=2) closes, giving "the <C> big dog </C>".
	 */
	private void findHeadNoun()
	{
		int wordLength = wordArray.size();
		boolean insideNP;
		boolean insideHeadNoun = false;
		int prevTag = wordLength, i = wordLength - 1;
		Integer tagIndex;
		insideNP = false;
		// preprocess NPs and isolate Head Nouns to add C-tags
		for (i = wordLength - 1; i > -1; i--)
		{
			if (tagArray.get(i).equals("{/NP}"))
				insideNP = true;
			else if (tagArray.get(i).equals("{NP}"))
			{
				insideNP = false;
				if (insideHeadNoun)
				{
					insideHeadNoun = false;
					wordArray.add(i + 1, "<C>");
					tagArray.add(i + 1, "<C>");
				}
			}
			if (insideNP)
			{
				tagIndex = headNounHash.get(tagArray.get(i));
				if (tagIndex == null)
					tagIndex = -1;

				if (tagIndex == 1)
				{
					if (!insideHeadNoun)
					{
						insideHeadNoun = true;
						// If a <C> already follows the noun, it is removed instead of adding </C>,
						// joining this noun to the span on its right.
						if (tagArray.get(i + 1).equals("<C>"))
						{
							wordArray.remove(i + 1);
							tagArray.remove(i + 1);
						}
						else
						{
							wordArray.add(i + 1, "</C>");
							tagArray.add(i + 1, "</C>");
						}
					}
				}
				else
				{
					if (insideHeadNoun && tagIndex <= prevTag)
					{
						insideHeadNoun = false;
						wordArray.add(i + 1, "<C>");
						tagArray.add(i + 1, "<C>");
					}
				}
				prevTag = tagIndex;
			}
		}
	}

	/**
	 * Scans forward for "</C> of/IN <C>", that is head span A, "of", head span B. It buffers <L>,
	 * B's tokens up to the next </C>, A's tokens read back to its <C> and reversed into order,
	 * then </L>. For "rate of growth" this gives "<L> growth rate </L>".
	 */
	private void handlePrepositions()
	{
		// handle simple PP of <C> to </NP>
		int wordLength = wordArray.size();
		ArrayList<String> wordCArray = new ArrayList<String>();
		ArrayList<String> tagCArray = new ArrayList<String>();
		ArrayList<String> tempTgArray = new ArrayList<String>();
		ArrayList<String> tempWdArray = new ArrayList<String>();
		int j;

		// addAll grows the lists, so wordLength is read again after it. Collected <L> spans are
		// inserted just before the {/NP} that ends the phrase.
		for (int i = 0; i < wordLength; i++)
		{
			// handle PPs
			if (tagArray.get(i).equals("</C>") && wordArray.get(i + 1).equals("of")
					&& tagArray.get(i + 1).equals("IN") && tagArray.get(i + 2).equals("<C>"))
			{
				wordCArray.add("<L>");
				tagCArray.add("<L>");
				for (j = i + 3; !tagArray.get(j).equals("</C>"); j++)
				{
					wordCArray.add(wordArray.get(j));
					tagCArray.add(tagArray.get(j));
				}
				for (j = i - 1; !tagArray.get(j).equals("<C>"); j--)
				{
					tempWdArray.add(wordArray.get(j));
					tempTgArray.add(tagArray.get(j));
				}
				for (j = tempTgArray.size(); j > 0; j--)
				{
					wordCArray.add(tempWdArray.get(j - 1));
					tagCArray.add(tempTgArray.get(j - 1));
				}
				tempWdArray.clear();
				tempTgArray.clear();
				wordCArray.add("</L>");
				tagCArray.add("</L>");
			}
			if (tagArray.get(i).equals("{/NP}"))
			{
				wordArray.addAll(i, wordCArray);
				tagArray.addAll(i, tagCArray);
				wordLength = wordArray.size();
				wordCArray.clear();
				tagCArray.clear();
				// Buffers are emptied at every phrase end, so collected spans go only into the
				// phrase where they were found.
				tempWdArray.clear();
				tempTgArray.clear();
			}
		}
	}
}
