package com.bellevo.diskoverer.core.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.queryParser.QueryParser;

/**
 * This class representing a utility class comprising of
 * all the utility functions
 */
public class UtilityFunctions {
	/** 
	 * This data member holds the escapeCharacter 
	 */
	public static char escapeChar = (char) 31 ;
	/**
	 * Document separator: the literal word BREAK wrapped in control character 31 on both sides, so
	 * ordinary text cannot produce it by accident.
	 */
	public static String documentBreak = escapeChar + "BREAK" + escapeChar;



	/**
	 * Returns true when the directory already exists or was created, and false when the path names
	 * an existing file or creation fails.
	 */
	public static boolean mkdirs (String dirName){ 

		File dir = new File(dirName);
		if (dir.exists() && dir.isDirectory()) return true;	
		return dir.mkdirs();
	}


	/**
	 * This method is used to apply escape characters to JSON
	 * 
	 * @param str
	 * 
	 * @return String 
	 */
	public static String escapeJSON(String str){
		if(str==null) return "";
		str=str.replace("\\","\\\\");
		str=str.replace("\n","\\n");
		str=str.replace("\r","\\r");
		str=str.replace("[","\\[");
		str=str.replace("]","\\]");
		str=str.replace("{","\\{");
		str=str.replace("}","\\}");
		str=str.replace("\"","\\\"");
		return str;
	}



	/**
	 * This method is used to remove angle bracket tags and @...@ markers,
	 * and to unescape a few entities
	 * 
	 * @param str
	 * 
	 * @return String 
	 */
	public static String removeTags(String str){
		str=str.replaceAll("\\<[^<>]*\\>", "");
		str=str.replaceAll("@[^@]*@", "");
		str=str.replace("&amp;","&");
		str=str.replace("&lt;","<");
		str=str.replace("&gt;",">");
		str=str.replace("&quot;","\"");
		str=str.replace("&dollar;","$");
		str=str.replace("&pipe;","|");
		
		
		str=str.trim();
		
		return str;
	}


	/**
	 * This method is used to replace special characters with numeric character
	 * references and line breaks with the &lt;BIOASKBR&gt; marker.
	 * 
	 * @param str
	 * 
	 * @return String 
	 */
	public static String escapeWebsiteActionsJSON(String str){
		if(str==null) return "";		
		// The ampersand is replaced first; otherwise the "&#" prefixes added below would be
		// escaped a second time.
		str=str.replace("&", "&#38;");
		str=str.replace("\"", "&#34;");
		str=str.replace("'", "&#39;");
		str=str.replace("`", "&#96;");
		str=str.replace("\\", "&#92;");
		str=str.replace("[", "&#91;");
		str=str.replace("]", "&#93;");
		str=str.replace("{", "&#123;");
		// "\n\r" and "\r\n" are replaced before a lone "\n" so that each two-character break
		// becomes one marker, not one marker plus a stray "\r".
		str=str.replace("\n\r","<BIOASKBR>");
		str=str.replace("\r\n","<BIOASKBR>");
		str=str.replace("\n","<BIOASKBR>");

		return str;
	}


	/**
	 * This method is used to unescape the escaped string. This method appends
	 * given string back to original string
	 * 
	 * @param str
	 * 
	 * @return String 
	 */
	public static String unescapeJSON(String str){

		// Only part of the escapeWebsiteActionsJSON mapping is reversed here; "&#38;", "&#39;",
		// "&#96;" and "&#92;" stay as they are.
		str=str.replace("&#34;", "\"");
		str=str.replace("&#91;", "[");
		str=str.replace("&#93;", "]");
		str=str.replace("&#123;", "{");
		str=str.replace("&#125;", "}");
		str=str.replace("\\\\", "\\");
		
		return str;
	}

	/**
	 * This method is used to escape XML reserved characters into XML escaped sequences.
	 * 
	 * @param str
	 * 
	 * @return String 
	 */
	public static String escapeXML(String str){

		// ampersands first, so the entities added below are not escaped again
		str=str.replaceAll("&","&amp;");

		str=str.replaceAll("‘","&#8216;");
		str=str.replaceAll("’","&#8217;");
		str=str.replaceAll("‚","&#8218;");
		str=str.replaceAll("“","&#8220;");
		str=str.replaceAll("”","&#8221;");
		str=str.replaceAll("„","&#8222;");

		// These replaceAll patterns contain no regex metacharacters, so they act as literal
		// replacements.
		str=str.replaceAll("\"","&quot;");
		str=str.replaceAll("<","&lt;");
		str=str.replaceAll(">","&gt;");
		str=str.replaceAll("˜","&#732;");

		return str;
	}

	/**
	 * This method is used to unescape XML escaped sequences back to original 
	 * reserved character.
	 * 
	 * @param str
	 * 
	 * @return String 
	 */
	public static String unescapeXML(String str){

		str=str.replaceAll("&#8216;","‘");
		str=str.replaceAll("&#8217;","’");
		str=str.replaceAll("&#8218;","‚");
		str=str.replaceAll("&#8220;","“");
		str=str.replaceAll("&#8221;","”");
		str=str.replaceAll("&#8222;","„");

		str=str.replaceAll("&quot;","\"");
		// "&amp;" is restored last, so "&amp;lt;" comes back as "&lt;".
		str=str.replaceAll("&lt;","<");
		str=str.replaceAll("&gt;",">");
		str=str.replaceAll("&#732;","˜");
		str=str.replaceAll("&amp;","&");

		return str;
	}

	/**
	 * This method is used to escape the given string in CSV compatible way.
	 * 
	 * @param str
	 * 
	 * @return String 
	 */
	public static String escapeCSV(String str){
		// Embedded quotes are doubled and the whole value is wrapped in quotes, e.g. a"b becomes
		// "a""b".
		str="\""+str.replace("\"","\"\"")+"\"";
		return str;
	}

	/**
	 * This method is used to conform the escape string is inside or outside
	 * the quote
	 * 
	 * @param value
	 * @param end
	 * 
	 * @return boolean 
	 */
	public static boolean insideQuotes(String value, int end){
		// Counts the quotes in value[0, end); an odd count means position end is inside a quoted
		// section. end must not exceed the length.
		int count=0;
		boolean inside=true;
		for(int i=0;i<end;++i){
			if(value.charAt(i)=='\"') count++;
		}
		if(count%2==0)inside=false;		
		return inside;
	}


	/**
	 * This method is used to sort an given hashtable as arraylist
	 * 
	 * @param unsorted_hm
	 * 
	 * @return ArrayList 
	 */
	public static ArrayList<String> sortByCount(Hashtable<String, Integer> unsorted_hm){

		ArrayList<String> sortedList=new ArrayList<String>();

		for(Map.Entry<String, Integer> set:unsorted_hm.entrySet())
		{
			// Values are zero-padded to five digits so that string order equals numeric order,
			// e.g. 42 becomes "00042:key". Values of six digits or more break this order.
			int stringSize=(set.getValue().toString()).length();
			String values=(set.getValue()).toString();
			for(int k=0;k<5-stringSize;++k){
				values="0"+values;			
			}
			sortedList.add(values+":"+set.getKey());
		}

		Collections.sort(sortedList);
		// The reverse puts the highest counts first; ties come out in reverse key order.
		Collections.reverse(sortedList);		
		return sortedList;
	}


	/**
	 * This method is used to count the number of lines in the given
	 * file that start with the given term
	 * 
	 * @param file
	 * @param term
	 * 
	 * @return long 
	 */
	public static long countStartingTerms(File file, String term) {
		long count=0;
		// Any I/O failure is swallowed and the count read so far is returned, so a missing file
		// gives 0.
		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String temp;
			while ((temp=br.readLine())!=null) {
				if (temp.startsWith(term)) 
					count++;
			}
			br.close();
			isr.close();
			fis.close();
		} catch (Exception e) {}
		return count;
	}


	/**
	 * This method is used to count number of lines in the open file
	 * 
	 * @param file
	 * 
	 * @return long 
	 */
	public static long countLines(File file) {
		long count=0;
		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			while (br.readLine()!=null) {
				count++;				
			}
			br.close();
			isr.close();
			fis.close();
		} catch (Exception e) {}
		return count;
	}


	public static String format(String str) {
		String tempstr=str;
		str="";

		//		handling points followed by space followed by a number to make them remain unchanged
		Pattern pattern = Pattern.compile("\\.(\\s+)\\d");
		Matcher matcher = pattern.matcher(tempstr);
		int start=0, end;
		while (matcher.find()){
			end=matcher.start(1);
			str+=tempstr.substring(start,end);
			start=matcher.end(1);
		}
		end=tempstr.length();
		str+=tempstr.substring(start,end);

		// This removes whitespace before every period, e.g. "end ." becomes "end.".
		str = str.replaceAll("\\s*\\.", "\\.");
		// replace punctuations with space in fornt
		str=str.replace(" ,", ",");
		str=str.replace(" ;", ";");
		// remove space after spammed tag
		str=str.replaceAll("@\\s*[^<>@]\\<", "@\\<");
		// remove space after opening bracket and before closing brackets
		str=str.replace("( ", "(");	str=str.replace(" )", ")");
		str=str.replace("[ ", "[");	str=str.replace(" ]", "]");
		str=str.replaceAll("\\s+"," ");
		return str;

	}
	
	
	public static String makePhraseQuery(String query) {
		// Lucene special characters are escaped before the quote check, so the remaining quotes
		// are turned into spaces to keep one phrase.
		query = QueryParser.escape(query.trim());
		if ( query.length() == 0 ) {
			return "";
		}
		query = query.replace('"',' ');
		query = "\"" + query + "\"";
		return query;
	}
	
	
	public static String getFormattedSize(long size) {
		double kb = Math.pow(1024, 1);
		double mb = Math.pow(1024, 2);
		double gb = Math.pow(1024, 3);
		double tb = Math.pow(1024, 4);
		String temp;
		
		// Units are powers of 1024, and a value exactly on a boundary stays in the lower unit:
		// 1024 gives "1024 B", and 1536 gives "1.500 K".
		if ( size > tb ) {
			temp = UtilityFunctions.formatDouble((double)size/tb) + " T";
		} else if ( size > gb ) {
			temp = UtilityFunctions.formatDouble((double)size/gb) + " G";
		} else if ( size > mb ){
			temp = UtilityFunctions.formatDouble((double)size/mb) + " M";
		} else if ( size > kb ) {
			temp = UtilityFunctions.formatDouble((double)size/kb) + " K";
		} else {
			temp = Integer.toString(((int)size)) + " B";
		}
		
		return temp;
	}
	
	
	public static String formatDouble(double d) {
		int precision = 3;	// # = number of decimal digits reqd.
		StringBuffer tempBuf = new StringBuffer();
		// The value is truncated, not rounded, to three decimals, e.g. 1.0505 gives "1.050". Zeros
		// are padded in so that 1.05 reads "1.050".
		long tempLong = (long) (d * Math.pow(10,precision));
		tempBuf.append((int)(tempLong/Math.pow(10,precision)));
		tempBuf.append('.');
		tempLong = (long) (tempLong % Math.pow(10,precision));
		int length = Long.toString(tempLong).length();
		for ( int i  = length ; i < precision ; i++ ) {
			tempBuf.append('0');
		}
		tempBuf.append((int)tempLong);
		return tempBuf.toString();
	}

	
	/**
	 * Words are split on single spaces; the empty words of consecutive spaces are left out.
	 */
	public static String ConvertToCamelCase(String s)  {
		 //some of the words are in all caps so convert them to lower case first then to upper case
		String newName= "";
		String[] words =	s.split(" ");
		for(String word: words) {
		  word = word.toLowerCase();
		  if (word.length() == 0)
			  continue;
		  word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
		  newName += word + " ";
		 }
		 return newName.trim();
		}
	
	
	/**
	 * IDs are two letters plus eight digits, e.g. AZ99999999 is followed by BA00000000. ZZ99999999
	 * throws an exception.
	 */
	public static String nextID(String currentID) throws Exception {
		int intPart = Integer.parseInt(currentID.substring(2));
		char[] alphaPart = currentID.substring(0, 2).toCharArray();
		if(intPart != 99999999){
			intPart++;
		}else{
			intPart = 0;
			if(alphaPart[1] != 'Z'){
				alphaPart[1]++;
			}else{
				if(alphaPart[0] == 'Z'){
					throw new Exception("ontalogy id's ve got exhausted");
				}
				alphaPart[1]= 'A';
				alphaPart[0]++;
			}
		}
		currentID = new String(alphaPart)+String.format("%1$8s", intPart).replace(' ', '0');
		return currentID;
	}
	
	public static boolean checkIfValidID(String id) throws Exception {
		try{
			// Any failure, including a non-numeric suffix, is caught and reported as false, so
			// this method never actually throws.
			if(id.length() != 10){
				throw new Exception("Invalid id");
			}
			int intPart = Integer.parseInt(id.substring(2));
			char[] alphaPart = id.substring(0, 2).toCharArray();
			
			if(intPart < 0 || intPart > 99999999){
				throw new Exception("Invalid int part");
			}
			
			if(Character.isLetter(alphaPart[0]) && Character.isLetter(alphaPart[1])){
				
			}else{
				throw new Exception("Invalid alpha part");
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	
	public static String getFormattedTime(long millis) {
		StringBuffer timeBuf = new StringBuffer();
		// Millis are truncated to hundredths of a second, e.g. 1234 gives "1.23s".
		millis/=10; // To reduce upto 2 digits after decimal
		timeBuf.append(millis/100);
		timeBuf.append('.');
		millis%=100;
		if ( millis < 10 ) {
			timeBuf.append('0');
		}
		timeBuf.append(millis);
		timeBuf.append('s');
		return timeBuf.toString();
	}
	
	/**
	 * This method is used to get the substring between two XML Tags
	 * 
	 * @param text -  main XML string
	 * @param tagName - name of tag between which to extract sub-string
	 * 
	 * @return String
	 */
	public static String matchTag(String text, String tagName){
		
		// [^~]* is greedy, so the capture runs up to the last matching closing tag and stops early
		// at any '~'. The tag name is inserted unescaped as a regex.
		String pattern="<"+tagName+"[^>]*>([^~]*)</"+tagName+">";
		Pattern searchable = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
		Matcher mat_type=searchable.matcher(text);
		if(mat_type.find()){
			String returnVal = mat_type.group(1).trim();
			// An empty or whitespace-only body yields null, the same result as no match.
			return (returnVal == null || returnVal.equals("")) ? null : returnVal;
		}
		
		return null;
		
	}

	
	
}
