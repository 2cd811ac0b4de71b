/*
 * Builds a JSON list of search hits for one result type, with settings read from resources keyed
 * by the type name. The constructor chooses which stored fields to emit and whether a highlighted
 * snippet is wanted. addToResults then appends one JSON object per Lucene Document to the shared
 * buffer, calling getSnippet when snippets are on. getSnippet ORs the document's highlightField
 * values into a query over snippetField and asks the Lucene Highlighter for the best fragments.
 */
package com.bellevo.diskoverer.core.themator;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;

public class Results {

    protected HashSet<String> resultFields;
    protected StringBuffer result;
    protected QueryScorer scorer;
    protected Highlighter highlighter;
    protected boolean firstResult = true;
    protected String snippet;
    protected boolean findSnippet;
    protected String snippetField;
    protected String highlightField;
    protected String highlighterStartTag;
    protected String highlighterEndTag;

    public Results( String type) {

        String temp = ResourceReader.getInstance().getValue( type + "ResultFields");
        // The list is split on commas without trimming, so each entry must match a stored field
        // name exactly; a "snippet" entry is a switch rather than a field.
        if ( null != temp)
            resultFields = new HashSet<String>(Arrays.asList(temp.split(",")));
        else
            resultFields = new HashSet<String>();
        result = new StringBuffer( 600);
        // Removing "snippet" keeps the field loop in addToResults from emitting it, because the
        // snippet is always written separately as the last key.
        if( resultFields.contains( "snippet")) {
            findSnippet = true;
            resultFields.remove( "snippet");
        } else {
            findSnippet = false;
        }

        snippetField = ResourceReader.getInstance().getValue( type + ".snippetField");
        highlightField = ResourceReader.getInstance().getValue( type + ".highlightField");

        if ( null == snippetField)
            snippetField = "searchable";

        highlighterStartTag = ResourceReader.getInstance().getValue(type + "highlighterStartTag");
        highlighterStartTag = highlighterStartTag == null ? "<b>" : highlighterStartTag;

        highlighterEndTag = ResourceReader.getInstance().getValue(type + "highlighterEndTag");
        highlighterEndTag = highlighterEndTag == null ? "</b>" : highlighterEndTag;
    }

    public void setSnippetFlag(boolean flag) {

        // The OR can only switch snippets on, so a false argument leaves a configured true in
        // place.
        findSnippet |= flag;
    }

    /**
     * Call this method to set the query for which you would like to display
     * results. It is used for snippet generation.
     *
     * @param query
     */
    public void setQuery( Query query) {

        // Both objects are shared state that getSnippet rebuilds for each document it highlights.
        scorer = new QueryScorer( query);
        highlighter = new Highlighter (
                new SimpleHTMLFormatter( highlighterStartTag, highlighterEndTag), scorer);
    }

    /**
     * Add a document to results
     *
     * @param doc
     * @throws Exception
     */
    public void addToResults( Document doc) throws Exception {

        // firstResult puts a comma between objects but never before the first.
        if ( !firstResult)
            result.append(",");
        else
            firstResult = false;

        result.append("{");
        for ( String resultField : resultFields) {

            result.append("\"" + resultField + "\":");
            String values[] = doc.getValues(resultField);
            if ( null != values) {
                // Several stored values become a JSON array, one value a plain string, and a
                // missing field an empty string; tags are removed before escaping.
                if ( values.length > 1) {

                    result.append("[");
                    for ( int j = 0; j < values.length; j++) {

                        if( j != 0)
                            result.append(",");
                        result.append("\"" + UtilityFunctions.escapeJSON(
                                UtilityFunctions.removeTags(values[j])) + "\"");
                    }
                    result.append( "]");
                } else {
                    result.append("\"" +
                            UtilityFunctions.escapeJSON( UtilityFunctions.removeTags(values[0])) + "\"");
                }
            } else {
                //print empty string
                result.append("\"\"");
            }
            // The trailing comma after every field is legal because the snippet key always
            // follows.
            result.append(",");
        }

        if ( findSnippet) {
            result.append("\"snippet\":\"");
            // The field keeps the latest snippet for getLatestSnippet.
            snippet = getSnippet( doc);
            // Appended without escaping because getSnippet escapes the text before highlighting
            // it.
            result.append( snippet);
            result.append("\"");
        } else {
            result.append("\"snippet\":\"\"");
        }
        result.append("}");
    }

    /**
     * Returns results as a JSON string
     */
    public String getResults() {
        // The objects are separated by commas but not wrapped in brackets, so the caller must add
        // them.
        return result.toString();
    }

    /**
     * Create a snippet for a document. Builds a query from the values of
     * highlightField and finds the best fragments of the snippet field for it.
     *
     * @param doc: Document for which snippet is to be found
     * @return : String containing the snippet
     */
    public String getSnippet( Document doc) {

        String snippet = "";
        try {

            // The snippet stays "" when the document lacks the snippet field, when highlightField
            // is unset, or when the document has no values for it.
            String temp = doc.get(snippetField);
            if( null == temp)
                return "";

            if( highlightField != null) {

                String[] concepts = doc.getValues( highlightField);
                String queryString = "";
                if(concepts != null) {

                    for( String concept : concepts)
                        queryString += "(" + concept + ") OR ";
                    // For values "a" and "b" the loop builds "(a) OR (b) OR ", and the cut leaves
                    // "(a) OR (b)".
                    queryString = queryString.substring( 0, queryString.lastIndexOf( " OR "));

                    if( queryString.length() > 0) {

                        QueryParser qp = new QueryParser( snippetField, new StandardAnalyzer());
                        // snippetField is the default field and StandardAnalyzer is used, so the
                        // query terms line up with the tokens of the stream built below.
                        scorer = new QueryScorer( qp.parse( queryString));
                        highlighter = new Highlighter( new SimpleHTMLFormatter( highlighterStartTag, highlighterEndTag), scorer);
                    }
                    // Escaping before tokenizing means fragment offsets index the escaped text, so
                    // the result drops straight into a JSON string.
                    temp = UtilityFunctions.escapeJSON( UtilityFunctions.removeTags( temp));
                    TokenStream stream = new StandardAnalyzer().tokenStream( snippetField, new StringReader( temp));

                    // At most 5 fragments are returned, joined by " ...".
                    snippet = highlighter.getBestFragments(
                            stream, temp, 5, " ...").trim();

                    // When highlighting yields only ellipses or nothing, the first 100 characters
                    // of the escaped text are used instead, less a lone backslash at the cut.
                    if( snippet.replaceAll("\\.+","").trim().length() == 0)
                        snippet = temp.substring( 0, temp.length() < 100 ? temp.length() : 100).replaceAll( "(?<!\\\\)((?:\\\\\\\\)*)\\\\$", "$1");
                }
            }
        } catch (Exception iox) {
            // Any failure, such as a value that QueryParser cannot parse, gives an empty snippet.
            iox.printStackTrace();
            return "";
        }
        return snippet;
    }

    /**
     * Returns latest snippet added.
     *
     * @return the latest snippet.
     */
    public String getLatestSnippet() {
        // This is set only by addToResults when snippets are on, and it is null until then.
        return snippet;
    }
}
