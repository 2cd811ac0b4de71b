package com.bellevo.diskoverer.core.contextor;

import com.bellevo.diskoverer.core.common.DocumentQueue;
import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.themator.Cluster;
import com.bellevo.diskoverer.core.themator.Results;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryFilter;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Search receives queries in JSON format, creates the appropriate query, applies the relevant
 * filter and sort objects and sets the search on the type of the index to search on.
 * It wraps the functionality in LuceneWrapper.
 * Search specifies the no of results to be returned from a typical search.
 * 
 * Search also handles the request for retrieving the facet values for a particular field
 * in particular document.
 */

public class Search
{
	public static final int MAX_CLUSTERS = 500;
	/**
	 * LuceneWrapper Object for the search
	 */
	protected LuceneWrapper lw;

	/**
	 * Query object for the query specified in the search
	 */
	protected Query query = null;
	
	/**
	 * Sort object imposed on the search
	 */
	protected Sort sort;

	/**
	 * Filter object for the filter specified in the search
	 */
	protected Filter filter = null;

	
	/**
	 * Stores the type to search on
	 */
	protected String type = "";

	/**
	 * Analyzer to be used to execute search
	 */
	protected Analyzer analyzer;

	protected DocumentQueue docQueue;

	/**
	 * Cluster object for the query specified in the search
	 */
	protected Cluster cluster = null;

	/**
	 * Result object for the query specified in the search
	 */
	protected Results results = null;
	

	/**
	 *  Log4J logger - assigned the class name
	 */

	Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Gets total no of hits for the query
	 * 
	 * @return The total number of hits
	 */

	public int getTotalHits() {
		return lw.getTotalHits();
	}

	/**
	 * 
	 * @param json JSON representation of the query to be made
	 * @param isClustered Specifies if clustering to be returned along with results
	 * @param start Offset int results to start returning from 
	 * @param count Number of results to return
	 * @param clusterCount Number of values in clusters for each cluster field
	 * @return JSON string with the hits and clusters, or an empty string if the query could not be parsed
	 */
	public String searchIndex (String json, boolean isClustered , int start, int count, int clusterCount)
	{
		if (!parseJSON (json)) return "";
		// Construct the cluster object for the type
		createCluster ();
		//Create our instance of Lucene
		lw = new LuceneWrapper (query, filter, sort);
		
		lw.setResultSetCount (start, count);
		
		// Large windows and clustered requests take the uncapped Hits path. Clustering also needs
		// up to MAX_CLUSTERS documents even when fewer are displayed.
		if (isClustered || start+count >= MAX_CLUSTERS) {
			// Asks for at least MAX_CLUSTERS results. For example, start 0 and count 10 request
			// 500, so the clusters see up to 500 documents.
			lw.setResultSetCount (start, (start+count) > MAX_CLUSTERS ? count : MAX_CLUSTERS);
			// Queue capacity is assumed to bound how far the retriever can run ahead of the
			// reader.
			docQueue =  new DocumentQueue (MAX_CLUSTERS);
			lw.largeSearch (docQueue,isClustered);
		}
		else{
			lw.setResultSetCount (start, count);
			docQueue =  new DocumentQueue (199);
			lw.smallSearch (docQueue,isClustered );
		}
		
		//getting total no of hits
		if (lw.totalHits < start + count) {
			count = lw.totalHits - start;
		}

		// Process the results returned by search for each cluster 
		processResults (isClustered, start, count);
		
		//release the searchers
		lw.closeSearchers();
		
		//Build up the JSON objects from the results and clusters
		return new StringBuilder ().append ("{\"totalHits\":").append (lw.totalHits).append (",")
		.append ("\"hits\":[").append (results.getResults ()).append ("],")
		.append ("\"entityCluster\":").append (cluster.getClusters (0, clusterCount)).append (",")
		.append ("\"semanticCluster\":").append ("[{\"name\":\"Semantic\",\"values\":")
		.append (cluster.getSemanticClusters (clusterCount)).append ("}]").append (",")
		.append ("\"visualCluster\":").append (cluster.getCooccuranceClusters (0, clusterCount)).append ("}")
		.toString ();  
	}

	/**
	 * Gets the facet values for the facet field
	 *
	 * @param json JSON representation of the query to be made
	 * @param fieldName	Name of field for which the facets are to be returned.
	 * 					Name should be as they appear in index.
	 * 
	 * @return String representation of the facet values for specified field.
	 */
	public String getAttributes (String json, String fieldName)
	{
		// The query is parsed again, so any query or filter from a previous call is replaced.
		if (!parseJSON (json)) return "";
		
		lw = new LuceneWrapper (query, filter, sort);
		lw.setResultSetCount (0, 1);
		docQueue =  new DocumentQueue (199);
		lw.smallSearch (docQueue,false);
		try {
		if (lw.getTotalHits () == 0)
			return "";
		// The field value is taken from the first queued document only.
		Document doc = docQueue.take ();
		String temp = doc.get(fieldName);
		if (null == temp)
			return "";
		return "[" + temp + "]";
		}
		catch (Exception ex) {
			return "";
		}
		finally {
			lw.closeSearchers ();
		}
	}

	/**
	 * Processes the search results received from Lucene 
	 *
	 * @param isClustered boolean that specifies if clustering is to be made or not
	 * @param start offset of the first result to be returned
	 * @param count no of results to be returned
	 */
	protected void processResults(boolean isClustered, int start, int count){
		// Create results stub using result factory
		createResults ();
		results.setQuery (query);
		// Without clustering, reading stops at the end of the requested window.
		int totalHits = start +count;
		//Work out how many results to read from the queue
		if (isClustered) {
			results.setSnippetFlag (cluster.getSemanticClusterStatus ());
			// When clustering, reading continues past the window up to MAX_CLUSTERS, or up to all
			// hits when there are fewer than that.
			if (lw.totalHits > MAX_CLUSTERS) {
				if (start + count < MAX_CLUSTERS) {
					totalHits  = MAX_CLUSTERS;
				}
			}
			else {
				totalHits = lw.totalHits;				
			}
		}
		log.info ("Reading results from " + start + " till " +  totalHits);
		try {
			for (int i = start; i < totalHits; i++)  {
				//Get a doc from queue
				log.info ("Reading result " + i);
				Document doc = docQueue.take ();
				String snippet = "";
				if (null != doc) { 
					// Only documents inside the requested window are returned as hits. Documents
					// read past the window only feed the clusters.
					if (i < start + count) {
						//Add the hit to the results object
						log.info ("Adding to results");
						results.addToResults (doc);
						snippet = results.getLatestSnippet ();
					}
					else {
						snippet  = results.getSnippet (doc);
					}
					// No more than MAX_CLUSTERS documents ever reach the cluster, whatever the
					// window.
					if (i < MAX_CLUSTERS && isClustered) {
						log.info ("Adding to cluster");
						//Add the hit to the cluster object
						cluster.addToCluster (doc, snippet);
					}
				}
			}
			cluster.sortClusters ();
		}
		catch (Exception ex)  {
			log.info (ex.getMessage ());
			ex.printStackTrace ();
		}
	}


	/**
	 * Parses the query in JSON format to construct a Query to be executed.
	 *
	 * @param json query to be made in JSON format
	 * @return Returns true if the query was successfully formed, false otherwise.
	 */
	@SuppressWarnings("unchecked")
	public boolean parseJSON (String json)
	{
		try {
			String searchText = "";
			int searchSemantics = 0;
			String filterClauses = "";
			int sortBy = -1;
			sort = Sort.RELEVANCE;
			BooleanQuery bQuery = new BooleanQuery ();
			JSONObject jObj = new JSONObject (json);
			type = jObj.getString ("type");
			if (null == type ) {
				throw new Exception ("No type found in " + json);
			}
                        // The analyzer can be configured per type as "<type>Analyzer". It must
                        // name a class with a no-argument constructor that extends Analyzer.
                        String analyzerClass = ResourceReader.getInstance().getValue(type+"Analyzer");
                        if (null ==  analyzerClass) {
                            analyzer = new StandardAnalyzer();
                        }
                        else{
                            ClassLoader cl = this.getClass().getClassLoader();
                            analyzer = (Analyzer) cl.loadClass(analyzerClass).newInstance();
                        }
                        QueryParser queryParser = new QueryParser ("searchable", analyzer);

			// Run through the feature set  and use them to create the QUERY and add the FILTER
			for (Iterator< String> iter = jObj.keys (); iter.hasNext ();)
			{
				String key = iter.next ();
				log.info ("Processing key: " + key);
				// The queryString to be used for query
				if ("searchText".equals (key))
				{
					searchText = jObj.getString (key);
					searchText = UtilityFunctions.unescapeJSON (searchText);
					//Fix up the spacing around paranthesis and boolean operators.
					searchText = searchText.replace ("(", " (").replace (")", ") "); // fix of paranthesis space
					// Lower or mixed case and/or/not between spaces become QueryParser operators.
					// A search word spelled "and" between other words is therefore read as an
					// operator.
					searchText = searchText.replaceAll (" [aA][nN][dD] ", " AND "); // fix for AND
					searchText = searchText.replaceAll (" [oO][rR] ", " OR ");
					searchText = searchText.replaceAll (" [nN][oO][tT] ", " NOT ");
					
				}
				// The searchSemantics field is used to specify the type of search
				//		ALL_WORDS = 0, ANDs between each word
				//		SOME_WORDS = 1, ORs between each word
				//		EXACT_PHRASE = 2, the escaped text is searched as a quoted phrase
				else if ("searchSemantics".equals (key)) {
					searchSemantics = jObj.getInt (key);
				}
				// The type field specified the document type to be searched.
				// Document types are defined in the configuration
				else if ("type".equals (key)) {
					type = jObj.getString (key);
				}
				//The additional terms field is used to perform search within search
				//and it should specified the terms that needs to be combined with MUST
				else if ("additionalTerms".equals (key)){
					JSONArray  jArray = jObj.optJSONArray (key);
					for (int i = 0; i < jArray.length (); i++) {
						Query q = queryParser.parse (jArray.getString (i).trim ());
						bQuery.add (q, BooleanClause.Occur.MUST);
					}
				}
				else if ("sortBy".equals (key)){
					sortBy = jObj.getInt (key);
				}
				// Process all the facet search fields. 
				//Add the facet values as strings, null returned as blank strings
				else {
					String temp = "";
					// A facet may be a single value or an array. Array values are joined with OR
					// and empty values are dropped.
					JSONArray  jArray = jObj.optJSONArray (key);
					if (jArray == null) {
						temp = jObj.optString (key);
						if (temp == null) {
							temp = "";
						}
						temp = QueryParser.escape (temp);
					}
					else {
						int arraySize = jArray.length ();
						boolean boolStart = true;
						for (int i = 0 ; i < arraySize; i++){
							String value = jArray.getString (i);
							if (value.length () == 0) {
								continue;
							}
							if (boolStart) {
								boolStart  = false;
							}
							else {
								temp += " OR ";
							}
							temp += " " + QueryParser.escape (value) + " ";
						}
					}
					if (temp.length () > 0) {
						// Each non-empty facet becomes a required clause on its field, e.g. "
						// +author:( a  OR  b )".
						filterClauses += " +" + QueryParser.escape (key) + ":(" + temp + ")";
					}
				}
			}
			// A request with only facet fields has no text clause
			boolean textClause = searchText.trim ().length () > 0 || filterClauses.trim ().length () == 0;
			//Select the search mode based on the searchSemantics parameter
			switch (searchSemantics){
			case 1 ://Some words
				queryParser.setDefaultOperator (QueryParser.Operator.OR);
				searchText = "(" + searchText + ")";
				break;
			case 2 :// Exact phrase
				queryParser.setDefaultOperator (QueryParser.Operator.OR);
				// Exact phrase mode escapes the whole text, so operators and brackets inside it
				// are searched literally.
				searchText = "(\"" + QueryParser.escape (searchText) + "\")";
				break;
			default: //All the words
				queryParser.setDefaultOperator (QueryParser.Operator.AND);
				searchText = "(" + searchText + ")";
				break;
			}
			
			log.info ("Query : " + searchText);
			log.info ("Filters :  " +  filterClauses);
			log.info ("Type : " + type);

			if (textClause) {
				Query baseQuery = queryParser.parse (searchText);
				bQuery.add (baseQuery, BooleanClause.Occur.MUST);
			}
			//Add the type
			if (type.trim ().length () > 0) {
				Query tempQuery  = queryParser.parse ("+type:" + QueryParser.escape (type));
				if (tempQuery != null) {
					bQuery.add (tempQuery, BooleanClause.Occur.MUST);
				}	
			}
			// The query holds only the text and type. The facet clauses added below go only into
			// the filter, so they restrict matches without changing the scores.
			query = (Query) bQuery.clone ();
			//And finally add the facets as filters
			if (filterClauses.trim ().length() > 0) {
				Query tempQuery  = queryParser.parse (filterClauses);
				if (tempQuery != null) {
					bQuery.add (tempQuery, BooleanClause.Occur.MUST);
				}	
			}
			// The filter repeats the text and type clauses together with the facets, so filter and
			// query must agree.
			filter = new QueryFilter (bQuery);
                        
			if (sortBy != -1) {
				// sortBy indexes the comma-separated "<type>SortFields" entries, each written as
				// "field [desc]". Out-of-range values keep relevance order.
				String temp = ResourceReader.getInstance().getValue(type+"SortFields");
				if (temp != null) {
					String[] sortFields = temp.split (",");
					if (sortBy < sortFields.length) {
						log.info ("Using sort field : " + sortFields[sortBy]);
						String [] sortOptions = sortFields[sortBy].split (" ");
						if ("relevance".equals(sortOptions[0].toLowerCase ())) {
							sort = Sort.RELEVANCE ;
						}
						else {
							SortField[] sortFieldArray = new SortField[2];
							if (sortOptions.length > 1 && "desc".equals (sortOptions[1].toLowerCase ())) {
								sortFieldArray[0] = new SortField (sortOptions[0], SortField.STRING, true);
							}
							else {
								sortFieldArray[0] = new SortField (sortOptions[0], SortField.STRING);
							}
							// Score breaks ties between documents with equal values in the sort
							// field.
							sortFieldArray[1] = SortField.FIELD_SCORE;
							sort = new Sort (sortFieldArray);
						}
							
					}
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			log.info (ex.getMessage ());
			ex.printStackTrace ();
			return false;
		}
	}

	/**
	 * Initializes the Cluster instance that will be used to make clusters from the results
	 */
	protected void createCluster () {
		cluster = new Cluster (type);
	}


	/**
	 * Initializes the Results instance that will hold the results of the search
	 */
	protected void createResults () {
		results = new Results (type);
	}

	public String getQuery() {
		return query.toString();
	}

	public String getFilter() {
		return filter.toString();
	}

	/**
	 * Prints the clustered results of the first page for a JSON query, or with a field name
	 * the field's values in the top hit
	 *
	 * @param args JSON query [field name]
	 */
	public static void main (String[] args)
	{
		Search search = new Search ();
		System.out.println (args.length > 1 ? search.getAttributes (args[0], args[1])
				: search.searchIndex (args[0], true, 0, 10, 10));
	}
}
