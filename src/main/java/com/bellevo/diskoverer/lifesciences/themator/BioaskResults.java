/*
 * Writes one JSON object per result document into the result buffer from Results, and can turn
 * entity markup into JSON arrays of concepts grouped by type.
 */
package com.bellevo.diskoverer.lifesciences.themator;

import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.themator.Results;
import com.bellevo.diskoverer.lifesciences.common.CommonWords;
import com.bellevo.diskoverer.lifesciences.common.STYReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;

/**
 * Builds the JSON results of a search from the matching documents
 */
public class BioaskResults extends Results
{
	private Logger	log	= Logger.getLogger(getClass());

	public BioaskResults(String type)
	{
		super(type);
	}

	/**
	 * Puts a comma before every object but the first, tracked by firstResult, so repeated calls
	 * build a comma-separated list. Each field in resultFields becomes a key whose value is ""
	 * when the document lacks it, a string for one value, or an array for several, each stripped
	 * of tags and then JSON-escaped.
	 */
	@Override
	public void addToResults(Document doc) throws Exception
	{
		log.debug("Adding to Result: " + doc.toString());
		if (!firstResult)
			result.append(",");
		else
			firstResult = false;
		result.append("{");
		for (String resultField : resultFields)
		{

			result.append("\"" + resultField + "\":");
			String[] values = doc.getValues(resultField);
			if (values != null)
			{
				if (values.length > 1)
				{
					result.append("[");
					for (int j = 0; j < values.length; j++)
					{
						if (j != 0)
							result.append(",");
						result.append("\"" + UtilityFunctions.escapeJSON(UtilityFunctions.removeTags(values[j])) + "\"");
					}
					result.append("]");
				}
				else
				{
					result.append("\"" + UtilityFunctions.escapeJSON(UtilityFunctions.removeTags(values[0])) + "\"");
				}
			}
			else
			{
				result.append("\"\"");
			}
			// Every field is followed by a comma because the snippet key always comes next, so the
			// object never ends on one.
			result.append(",");
		}

		/* Show snippet highlighting the matching term */
		if (findSnippet)
		{
			result.append("\"snippet\":\"");
			snippet = getSnippet(doc);
			result.append(snippet);
			result.append("\"");
		}
		else
		{
			result.append("\"snippet\":\"");
			result.append("\"");
		}

		result.append("}");
		

	}

	/**
	 * Buckets each entity by type code, code c going to slot c-1 under the key reader.getName(c)
	 * in lowercase; a name is kept only the first time it is seen, under its first type. Returns
	 * "key":[...] entries, each followed by a comma, the last included.
	 */
	private String getConceptJSON(String entities)
	{
		StringBuffer result = new StringBuffer();
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile("@([^@]+)@\\s*<C name='([^']*)' type='(\\d+)[^']*'>([^<>]*)</C>");
		STYReader reader = STYReader.getInstance();
		ArrayList<StringBuffer> conceptList = new ArrayList<StringBuffer>();
		HashSet<String> conceptHash = new HashSet<String>();

		int conceptLength = reader.getLength() - 1;
		for (int i = 0; i < conceptLength; i++)
			conceptList.add(new StringBuffer());

		String temp;

		matcher = pattern.matcher(entities);
		while (matcher.find())
		{
			try
			{
				int code = Integer.parseInt(matcher.group(3));
				if (code == 0)
					continue;
				temp = matcher.group(2).trim();
				if (temp.length() == 0)
					temp = matcher.group(4).trim();

				if (CommonWords.isCommon(temp))
					continue;
				if (temp.length() <= 1)
					continue;
				if (conceptHash.contains(temp))
					continue;

				conceptHash.add(temp);

				// A code above the number of types makes get throw, and the empty catch drops that
				// entity.
				StringBuffer buf = conceptList.get(code - 1);
				if (buf.length() != 0)
					buf.append(',');
				buf.append('"');
				buf.append(UtilityFunctions.escapeJSON(temp));
				buf.append('"');

			}
			catch (Exception e)
			{

			}
		}

		for (int j = 0; j < conceptLength; j++)
		{
			result.append("\"" + reader.getName(j + 1).toLowerCase() + "\":[");
			result.append(conceptList.get(j).toString());
			result.append("],");
		}
		return result.toString();
	}
}
