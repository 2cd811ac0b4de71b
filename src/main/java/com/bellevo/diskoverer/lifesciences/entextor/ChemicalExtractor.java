/*
 * Tags each word of a tokenized sentence as part of a chemical name, a plain noun phrase or
 * neither, using per-word chunk tags and name-fragment regular expressions. chemicalNameExtractor
 * makes three passes: a forward pass that marks number words and tests noun-phrase words with
 * matchPattern, a backward pass that turns chemical words into begin/inside tags, and a second
 * backward pass that merges adjacent noun and chemical words into spans. matchPattern reads both
 * fields, so its last rule only works when it is called from inside the forward pass.
 */
package com.bellevo.diskoverer.lifesciences.entextor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChemicalExtractor {
	
	/**
	 * Forward-pass tag per word: "marked" for a number word, "chem" for a chemical word, "0"
	 * otherwise; a fresh array each call.
	 */
	private String[] chemArr;
	/**
	 * Position of the forward pass, moved by both loops and read by matchPattern.
	 */
	private int currIdx;

	/**
	 * chunkArr must be at least as long as wordList and aligned with it, since chunkArr.get(i) is
	 * read for every word index. Returns one of "Chem", "NP" or "0" per word.
	 */
	public List<String> chemicalNameExtractor(List<String> wordList, List<String> chunkArr) {
		
		int wordListSize = wordList.size();
		chemArr = new String[wordListSize];
		
		// number and hyphens and others
		Pattern numPat = Pattern.compile("(\\d+[-',]?)+");
		Matcher match = numPat.matcher("");
		
		for (currIdx = 0; currIdx < wordListSize; currIdx++) {

			// A word counts as a number only when the first match spans it whole, e.g. "2,3-" is
			// marked but "2a" is not.
			match = numPat.matcher(wordList.get(currIdx));
			// Stops before the last word, so a trailing number is never marked and takes the
			// noun-phrase test instead.
			while (currIdx < wordListSize-1 && match.find() && match.group().equals(wordList.get(currIdx))) {
				chemArr[currIdx] = "marked";
				currIdx++;
				match = numPat.matcher(wordList.get(currIdx));
			}
			
			if (currIdx >= wordListSize) {
				break;
			}
			// check if it is nounphrase and secondly check for chemical name pattern.
			if (chunkArr.get(currIdx).contains("NP") && matchPattern(wordList.get(currIdx))) {
				
				// A previous word that is exactly a multiplying prefix such as "poly" or "Tris"
				// (case ignored) is tagged chem too, so it joins the name.
				if (currIdx > 0) {
					
					Pattern polyPattern = Pattern.compile("\\b(poly|bis|tris|mono|di|tri|tetra|penta|hexa|hepta|octa|nano|deca|[pP]henyl)\\b", Pattern.CASE_INSENSITIVE);
					Matcher matcher = polyPattern.matcher(wordList.get(currIdx-1));
					if (matcher.find() && matcher.group().equals(wordList.get(currIdx-1))) {
						chemArr[currIdx-1] = "chem";
					}
				}
				
				chemArr[currIdx] = "chem";
			}
			else {
				chemArr[currIdx] = "0";
			}
		}
		
		// state means the word to the right is chemical. Walking right to left, each chem word
		// gets BCHEM and rewrites its right neighbour to ICHEM, so only the leftmost word of a run
		// keeps BCHEM, and number words directly left of a run are pulled in. E.g. tags [marked,
		// chem, chem, 0] give [BCHEM, ICHEM, ICHEM, 0].
		boolean state = false;
		List<String> retList = new ArrayList<String>();
		for (int i=0; i<wordListSize; i++) {
			retList.add("0");
		}
		for (int i=wordListSize-1; i>=0; i--) {
			if (state == true && chemArr[i].equals("marked")) {
				chemArr[i] = "chem";
			}
			if (chemArr[i].equals("chem")) {
				if (state == true) {
					retList.set(i+1, "ICHEM");
				}
				else {
					state = true;
				}
				retList.set(i, "BCHEM");
			}
			else {
				state = false;
			}
		}
		
		// Labels each unbroken run of noun-phrase or chemical words by its rightmost word, where
		// the right-to-left scan starts: Chem if that word has a CHEM tag, else NP. E.g. chunks
		// [NP, NP, O] with tags [BCHEM, 0, 0] give [NP, NP, 0].
		boolean inNoun = false;
		boolean inChem = false;
		List<String> returnList = new ArrayList<String>();
		for (int i=retList.size()-1; i>=0; i--) {
			returnList.add("0");
		}
		for(int i=returnList.size()-1; i>=0; i--) {
			boolean isNoun = chunkArr.get(i).contains("NP");
			boolean isChem = retList.get(i).contains("CHEM");
			
			if(isNoun || isChem) {
				if(!inNoun && !inChem) {
					if(isNoun) {
						inNoun = true;
					}
					inChem = false;
					if(isChem) {
						inNoun = false;
						inChem = true;
					}
				}
				if(inNoun) {
					returnList.set(i, "NP");
				}
				else if(inChem) {
					returnList.set(i, "Chem");
				}
				
			}
			else {
				inNoun = false;
				inChem = false;
			}
			
		}
		
		return returnList;
	}

	/**
	 * Accepts a word when any fragment pattern finds a match anywhere in it, unless the exclusion
	 * pattern also finds one; only patterns ending in $ are tied to the word's end. A
	 * RuntimeException is printed and gives false.
	 */
	public boolean matchPattern(String word) {
		
		try {
			boolean boolval=false;
			Pattern chemPattern1 = Pattern.compile("(\\S*([Aa]cet[aiyo]|[Aa]cr[yi]|[Aa](?:r|m|lk|ll)yl|[Aa]cyl|[Aa](?:mid(?:in)?[oe])|[Aa]ni(?:(?:si)?(?:lino|dino))|[Aa]zi[dnr]|[Aa]zo[^t]|[Aa]za[cps]|[Aa]ze[t]|[Aa]zu(?:l|ri)|[Aa]mino-?|[Aa]ndrost|[Aa]denyl|[Bb]arbit|[Bb]enz|[Bb]uta[dnzl]|[Bb]ute[nr]|[Bb]uto[xnl]|[Bb]uty|[Bb]orn(?:en)?(?:yl){1,2}|[Bb]rom[io]|[Cc]are?nyl|[Cc]arniti|[Cc]hlor|[Cc]amph|[Cc]arb(?:i|a[zm])|[Cc]arbo.{1,6}yl|(?:de|trans)?[Cc]arbo(?:xy|n|d)|[Cc]hrom[ae]n?yl|[Cc]inn[amo]|[Cc]itr[ai]|[Cc]rot(?:ono)?yl|[Cc]yclo|[Dd]ec(?:an[eo](?:di)?)?yl|[Dd]ecanoyl|[Dd]cosyl|[Dd]odec(?:ano)?yl|[Ee]aidoyl|[Ee]pi(?:di)?(?:seleno|thio|oxy|mino)|[Ee]poxy|[Ee]ico|[Ee]th[ae]n[eo]|[Ee]th[ey]nyl|[Ee]thox|[Ee]thyl|[Ff]luor[ioy]|[Ff]luox|[Ff]orm(?:am|yl)|[Ff]umar|[Ff]uro?(?:fur)?yl|[Ff]uran|[Ff]entan|[Gg]allo?yl|[Gg]eranyl|[Gg]luta[m]|[Gg]ly(?:c|ox)|[Gg]ly(?:cyl|oxy)|[Gg]lycosyl|[Gg]uan|[Hh]omo(?:cystein|ser)(?:yl)?|[Hh]ippu|[Hh]ydan|[Hh]ydrox|[Ii]mide|[Ii]mi[dn](in)?o|[Ii]odo|[Ii]ndenyl|[Ii]ndol|[Ii]nosit|[Ii]nosin|[Ll]auro?yl|[Ll]inayl|[Ll]act[oa]|[Ll]yserg|[Mm]alon|[Mm]al[eo]n?yl|[Mm]alea|[Mm]en?th(?:en)?yl|[Mm]ercapt[oa]|[Mm]es(?:it)?yl|[Mm]e(?:s|th)ox|[Mm]ethan[eo]|[Mm]etha|[Mm]ethot|[Mm]ethionyl|[Mm]orpholin|[Mm]yristi|[Nn]aphth[aoy]|[Nn]icotin|[Nn]itr[ioa]|[Oo]rnith(?:in|yl)|[Oo]ct(?:an)?o?yl|[Oo]xal[aoy]|[Oo]x[oy]|[Oo]xide|[pP]almit|[Pp]ent[eya]|[Pp]hena[clnr]|[Pp]hen[ey]|[Pp]henol|[Pp]hthal|[Pp]icr|[Pp]iper|[Pp]rop[aey]n[aey]|[Pp]ropio|[Pp]rop(?:arg)?yl|[Pp]teridi|[Pp]yr[ae]n|[Pp]yruv(?:ic|ate)|[Pp]yri[dm]|[Pp]urin|[Pp]yrrol|[Pp]yr[oi]|[Pp]hosph|[Pp]horbo|[Qq]uin[oiu]|[Ss]alicyl|[Ss]arcosyl|[Ss]ebacoyl|[Ss]elen[aio]|[Ss]eryl|[Ss]tear|[Ss]tyr|[Ss]uberoyl|[Ss]uccin|[Ss]ul(?:f|ph)|[Ss]permi(?:di)?n)|[Ss]tavu|[Tt]arta?ro(?:no)?yl|[Tt]aur[ioy]|[Tt]ellur[io]|[Tt]heno?yl|[Tt]olu|[Tt]o(?:ls)?yl|[Tt]hio|[Tt]hiam|[Tt]hyr(?:ox|on)|[Tt]hrombox|[Uu]re[iy]|[Vv]al(er)?yl|[Vv]anill[oyai]|[Vv]eratro?yl|[Vv]inyl|[Vv]anadat|[Xx]anth[ei]|[Ww]ortam|[Xx]yl[iey]|[Aa]ndrost|[Aa]ndro[gst]|[Ee]str[oe][ng]|[Pp]regn[ae]n[oe]|[Pp]redn[i]|[Pp]rogest|[Ee]str\\S+ols?|[Ee]str\\S+gens?|[Ee]str\\S+nes?|[Aa]ndro\\S*gens?|[Aa]ndro\\S+nes?|[Pp]red\\S+ones?|[Ee]cd\\S+nes?|[Pp]reg\\S+ols?|[Pp]roge\\S+ins?|[Pp]roge\\S+ones?|[Pp]roge\\S+gens?|[Ee]rgo\\S+ols?|[Ee]rgo\\S+nes?|[Ee]rgo\\S+ins?|[Cc]hol\\S+nes?|[Ll]ano\\S+nes?|[Ll]ano\\S+ols?|[Pp]hor\\S+ins?|hydrido|nitrido|oxido|sulfido|chlorido\\S*)", Pattern.CASE_INSENSITIVE);
			Pattern chemPattern1a = Pattern.compile("\\S+(profens?|caines?|[^a]z(?:ole|ide|ine)s?|kinins?|ferols?|peridols?|(?:g|t)[iy]lines?|oxicams?|[ai]nides?|dipines?|prils?|tidines?|cyclines?|c(?:ill)ins?|oxi[mn]es?|clovirs?|taxels?|yllines?|m[yi]cins?|saccharides?|fenacs?|pherols?|fenes?|statins?|gargins?|arides?|xides?|oxides?|diones?|olones?|sones?|etones?|etates?|isols?|barbital|amines?|tartrates?|corticoids?|sterols?|sterones?|steroids?)$");

			Pattern chemPattern2 = Pattern.compile("\\S*[Aa]den(?:ine|ylate|osine)|[Gg]uan(?:ine|ylate|osine)|[Tt]hymi(?:ne|dylate|dine)|[Cc]yt(?:osine|idylate|idine)|[Uu]r(?:acil|idylate|idine)|c?[AGTCU][MDT]P\\S*");
			Pattern chemPattern3 = Pattern.compile("(?:acid|ester|ether|alcohol|ketone|amide|aldehyde|amine|imine|radical|adduct|anion|cation|ion|anhydride|compound|aerosol|ampule|antibiotic|capsule|carbohydrate|cream|derivative|dye|elixir|emulsion|gel|infusion|injection|isomer|lipid|lotion|nucleotide|oinment|paste|shampoo|solution|spray|steroid|suppository|surfactant|suspension|syrup|tablet|vaccine|vial|vaccine|granule|inhalant|expectorant|jelly|tincture|lozenge||vitamin)s?");
			Pattern chemPattern4 = Pattern.compile("([Aa]lanine|[Aa]rginine|[Aa]sparagine|[Cc]yste?ine|[Gg]lycine|[Gg]lutamine|[Hh]istidine|[Ii]soleucine|[Ll]eucine|[Ll]ysine|[Pp]roline|[Tt]yrosine|[Tt]ryptophan|[Tt]hreonine|[Vv]aline|[Mm]ethionine|[Ss]erine|[Pp]henylalanine)s?", Pattern.CASE_INSENSITIVE);
			Pattern chemPattern4a = Pattern.compile("([Aa]lanine|[Aa]rginine|[Aa]sparagine|[Cc]yste?ine|[Gg]lycine|[Gg]lutamine|[Hh]istidine|[Ii]soleucine|[Ll]eucine|[Ll]ysine|[Pp]roline|[Tt]yrosine|[Tt]ryptophan|[Tt]hreonine|[Vv]aline|[Mm]ethionine|[Ss]erine|[Pp]henylalanine|[Aa]lanin|[Aa]rginin|[Aa]sparagin|[Cc]yst(?:ei|i)n|[Gg]lyc|[Gg]lutam|[Hh]istid|[Ii]soleuc|[Ll]euc|[Ll]ysin|[Pp]rolin|[Tt]yros|[Tt]ryptophan|[Tt]hreonyl|[Vv]alin|[Mm]ethion|[Ss]erin|[Pp]henylalan)\\S*", Pattern.CASE_INSENSITIVE);
			Pattern chemPattern4b = Pattern.compile("([Gg](?:luc|alac)|[Mm]annose|[Aa]rabi|[Rr]ibul|[Ee]rythr|[Ss](ucr|orbit)|[Ll]act[io]|[Mm]alt|[Aa]myl|[Cc]ellul|[Ff]ruct|[Ii]nosit|[gG]ly\\S*(?:ose|ol))$", Pattern.CASE_INSENSITIVE);
			Pattern startPattern = Pattern.compile("clof|Picol|glucuron\\S+");
			Pattern chemPattern5 = Pattern.compile("\\S*(?:(?:t|s)ions?|(?:at)?ing|ated|scen?(?:ce|nt)?|plas[tm]|sis|ylate|ylates?|(?:pheno(?:types?|menon)))|ases?|proteins?|April|optholmological|erythroids?|poietin|cellular|cytes?$|manner|blasts?|blastic|sensitive|responsive|induced|sive$|endent$|typic$|copyright|emia$|oids?|bound|specific|rich$|terminals?\\b", Pattern.CASE_INSENSITIVE);
			Matcher chemMatcher = chemPattern1.matcher(word);

			if (chemMatcher.find()) {
				boolval = true;
			}
			chemMatcher = chemPattern1a.matcher(word);

			if (!boolval && chemMatcher.find()) {
				boolval = true;
			}
			chemMatcher = chemPattern2.matcher(word);

			if (!boolval && chemMatcher.find()) {
				boolval = true;
			}
			chemMatcher = chemPattern4.matcher(word);

			if (!boolval && chemMatcher.find()) {
				boolval = true;
			}
			chemMatcher = chemPattern4a.matcher(word);

			if (!boolval && chemMatcher.find()) {
				boolval = true;
			}
			chemMatcher = chemPattern4b.matcher(word);

			if (!boolval && chemMatcher.find()) {
				boolval = true;
			}
			chemMatcher = startPattern.matcher(word);

			if (!boolval && chemMatcher.find()) {
				boolval = true;
			}
			// The exclusion undoes earlier hits, e.g. "chlorination" finds the chlor stem but its
			// "tion" ending turns the result back to false.
			chemMatcher = chemPattern5.matcher(word);

			if (boolval && chemMatcher.find()) {
				boolval = false;
			}
			chemMatcher = chemPattern3.matcher(word);

			// A class word such as "acid" counts only when it is the whole word and the previous
			// word is already tagged chem; this runs after the exclusion, which cannot undo it.
			if (!boolval && currIdx > 0 && chemMatcher.find() && chemMatcher.group().equals(word) && chemArr[currIdx-1].equals("chem")) {
				boolval = true;
			}

			return boolval;

		}
		catch (RuntimeException e) {
			System.out.println("currIdx:>"+currIdx);
			System.out.println("chemArr.length:>"+chemArr.length);
			e.printStackTrace();
			return false;
		}

	}
}
