package com.bellevo.diskoverer.core.utils;

import com.bellevo.diskoverer.core.common.HTMLTextStripper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{

	/**
	 * To get a formated System time string. 
	 * 
	 * @param format The format for getting the date in formated string.
	 * 
	 * @return The date based on the format made from the System time in a string.
	 */
	public static String getSystemTimeStr(String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar c1 = Calendar.getInstance();
		return(sdf.format(c1.getTime()));
	}
	
	/**
	 * To check for null conditions
	 * 
	 * @param value The string which we need to check. 
	 * 
	 * @return True for string null else false.
	 */
	public static boolean isStringNull(String value)
	{
		if((value==null)||(value.length()==0) || value.equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * To strip html tags from the text.
	 * 
	 * @param htmlInput htmlcontent in string. 
	 * 
	 * @return plain text when tags are removed.
	 */
	public static String htmlStrip(String htmlInput)
	{
		String plainText = "";
		String htmlStr = htmlInput;
		try
		{
			// Only the first (?i) group is case-insensitive, so each pattern still needs a
			// lowercase "<". The lazy [^~]*? stops at the first closing tag but cannot cross a
			// "~", so a block that contains one is left in place.
			htmlStr = htmlStr.replaceAll("<(?i)script[^>]*>[^~]*?</(?i)script>", "");
			htmlStr = htmlStr.replaceAll("<(?i)style[^>]*>[^~]*?</(?i)style>", "");
			htmlStr = htmlStr.replaceAll("<style[^>]*>[^~]*?</style>", "");
			htmlStr = htmlStr.replaceAll("<Style[^>]*>[^~]*?</Style>", "");
			htmlStr = htmlStr.replaceAll("<script[^>]*>[^~]*?</script>", "");
			htmlStr = htmlStr.replaceAll("<Script[^>]*>[^~]*?</Script>", "");
			htmlStr = htmlStr.replaceAll("<STYLE[^>]*>[^~]*?</STYLE>", "");
			htmlStr = htmlStr.replaceAll("<SCRIPT[^>]*>[^~]*?</SCRIPT>", "");
			htmlStr = htmlStr.replaceAll("<!-- Bottom Template Starts -->[^~]*?<!-- Bottom Template Ends -->", "");
			htmlStr = htmlStr.replaceAll("<!-- <TITLE>\\s+</TITLE> -->", "");
			htmlStr = htmlStr.replaceAll("<!-- <title>\\s+</title> -->", "");
			htmlStr = htmlStr.replaceAll("<!-- <Title>\\s+</Title> -->", "");
			// Numeric character references are dropped here, not decoded, so they never reach the
			// stripper as text.
			htmlStr = htmlStr.replaceAll("&#[0-9]+;", "");
			
			HTMLTextStripper htStripper = new HTMLTextStripper();				

			htStripper.process(htmlStr);
			plainText = htStripper.getText();			
		}
		catch(Exception e)
		{
			// On failure the caller gets this marker text, not null, so callers have to check for
			// the "ERROR*" prefix.
			plainText = "ERROR* : Exception in html Stripper :"+e;
		}
		return plainText;
	}
	
	/**
	 * Get the value from a html tags
	 * 
	 * @param text The string in which we need to find the string. 
	 * 
	 * @param tagName The search value
	 * 
	 * @return The string we got.
	 */
	public static String getTagValue(String text,String tagName)
	{
		// tagName goes into the regex unescaped. Only content with no '<' or '>' matches, so
		// nested markup yields no value.
		String pattern = "<"+tagName+">([^<>]*)</"+tagName+">";
		Pattern searchable = Pattern.compile(pattern);
		Matcher matcher = searchable.matcher(text);
		if(matcher.find())
		{
			String returnval = matcher.group(1).trim();
			// group(1) is never null after a match, so only the empty check matters. A tag holding
			// only whitespace gives null.
			if((returnval==null) || (returnval.equals("")))
				return null;
			else
				return returnval;
		}
		else
			return null;
	}
	
	/**
	 * Get the value from multiple html tag 
	 * 
	 * @param text The string in which we need to find the string. 
	 * 
	 * @param tagName The search value
	 * 
	 * @return HashSet of strings we got
	 */
	public static HashSet<String> getTagValues(String text,String tagName)
	{
		String pattern = "<"+tagName+">([^<>]*)</"+tagName+">";
		Pattern searchable = Pattern.compile(pattern);
		Matcher matcher = searchable.matcher(text);
		HashSet<String> returnSet = new HashSet<String>();
		while(matcher.find())
		{
			String returnval = matcher.group(1).trim();
			// Duplicates collapse in the set, and values that are empty after trimming are
			// skipped.
			if(!isStringNull(returnval))
				returnSet.add(returnval);
		}
		return returnSet;
	}
	
	/**
	 * Counts the same matches as getTagValues, but before trimming and dropping duplicates. For
	 * example, "<a> </a><a>x</a><a>x</a>" gives 3 here and a set of size 1 there.
	 */
	public static int getNumTags(String s,String tagName)
	{
		int cnt =0;
		String pattern = "<"+tagName+">([^<>]*)</"+tagName+">";
		Pattern searchable = Pattern.compile(pattern);
		Matcher matcher = searchable.matcher(s);
		while(matcher.find())
		{
			cnt++;
		}
		return cnt;
	}
	
	public static boolean patternInString(String text,String pattern) 
	{
		if((text==null || text.equals("")))
			return false;
		else
		{
			// A null or empty pattern matches any non-empty text.
			if((pattern==null || pattern.equals("")))
				return true;
			else
			{
				Pattern linkPat1 = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
				Matcher matcher = linkPat1.matcher(text);
				if(matcher.find())
					return true;
				else
					return false;				
			}
		}		
	}
}
