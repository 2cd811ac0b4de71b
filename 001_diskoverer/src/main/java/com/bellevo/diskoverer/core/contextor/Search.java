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
 * Builds a Lucene query and filter from a JSON request, runs it through LuceneWrapper and renders
 * hits plus entity, semantic and co-occurrence clusters as one JSON string. Instances hold
 * per-request state in fields, so one instance should serve one request at a time.
 */
public class Search {

	public static final int	 MAX_CLUSTERS	 = 500;
	protected Query          query           = null;
	protected Filter         filter          = null;
	protected String	 type	         = "";
	protected Analyzer       analyzer;
	protected Sort           sort;

	protected LuceneWrapper  lw;
	protected DocumentQueue  docQueue;

	protected Cluster        cluster         = null;
	protected Results        results         = null;

	Logger                   log             = Logger.getLogger(getClass().getName());

	public int getTotalHits() {
		return lw.getTotalHits();
	}
	
	public String searchIndex(String json, boolean isClustered, int start,
	                          int count, int clusterCount) {

		if (!parseJSON(json)) return "";
		createCluster();

		lw = new LuceneWrapper(query, filter, sort);

		lw.setResultSetCount(start, count);

		// Unclustered requests whose window ends below MAX_CLUSTERS use the small search with a
		// 199-slot queue. Anything clustered or deeper uses the large search sized to at least
		// MAX_CLUSTERS.
		if (!isClustered && (start + count < MAX_CLUSTERS)) {
			lw.setResultSetCount(start, count);
			docQueue = new DocumentQueue(199);
			lw.smallSearch(docQueue, isClustered);
		} else {
			// The window end is the larger of start + count and MAX_CLUSTERS, so clustering always
			// sees up to 500 documents. For example, start 490 and count 20 read 510 documents.
			lw.setResultSetCount(start, start + count > MAX_CLUSTERS ? start
			        + count : MAX_CLUSTERS);
			docQueue = new DocumentQueue(MAX_CLUSTERS);
			lw.largeSearch(docQueue, isClustered);
		}

		// Clamps count so processResults never waits on documents that do not exist. For example,
		// with 30 hits, start 20 and count 50, count becomes 10. If start is past totalHits, count
		// goes negative and no hits are read.
		if (lw.totalHits < start + count) {
			count = (lw.totalHits - start);
		}

		processResults(isClustered, start, count);

		// Searchers are closed only after processResults has drained the queue, since reading
		// results still needs them.
		lw.closeSearchers();

		return new StringBuilder().append("{\"totalHits\":")
		        .append(lw.totalHits).append(",").append("\"hits\":[")
		        .append(results.getResults()).append("],")
		        .append("\"entityCluster\":")
		        .append(cluster.getClusters(0, clusterCount)).append(",")
		        .append("\"semanticCluster\":")
		        .append("[{\"name\":\"Semantic\",\"values\":")
		        .append(cluster.getSemanticClusters(clusterCount))
		        .append("}]")
		        .append(",")
		        .append("\"visualCluster\":")
		        .append(cluster.getCooccuranceClusters(0, clusterCount))
		        .append("}").toString();
	}

	/**
	 * Returns the named stored field of the first matching document, wrapped in square brackets.
	 * Returns "" on a parse failure, a missing field or any exception while taking from the queue.
	 */
	public String getAttributes(String json, String fieldName) {
		if (!parseJSON(json)) return "";
		lw = new LuceneWrapper(query, filter, sort);
		lw.setResultSetCount(0, 1);
		docQueue = new DocumentQueue(199);
		lw.smallSearch(docQueue, false);
		try {
			Document doc = docQueue.take();
			String temp = doc.get(fieldName);
			if (null == temp)
				return "";
			else
				return "[" + temp + "]";
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Reads documents from docQueue in order. Only positions in [start, start + count) become
	 * visible hits. When clustering, later documents up to MAX_CLUSTERS are read too and feed only
	 * the clusters, through their snippets.
	 */
	protected void processResults(boolean isClustered, int start, int count) {
		createResults();
		results.setQuery(query);
		int totalHits = start + count;
		Document doc;
		// if results need to be clustered, read all MAX_CLUSTER number of
		// results
		if (isClustered) {
			results.setSnippetFlag(cluster.getSemanticClusterStatus());
			// With more than MAX_CLUSTERS hits, reading extends to MAX_CLUSTERS unless the page
			// already goes past it. With fewer hits, every hit is read.
			if (lw.totalHits > MAX_CLUSTERS) {
				if (start + count < MAX_CLUSTERS) totalHits = MAX_CLUSTERS;
			} else
				totalHits = lw.totalHits;
		}

		log.info("Reading results from " + start + " till " + totalHits);
		try {
			for (int i = start; i < totalHits; i++) {
				log.info("Reading result " + i);
				// take() is expected to block until the search thread supplies a document. Reading
				// more than was queued would therefore stall here, which is why count is clamped
				// before this call.
				doc = docQueue.take();
				String snippet = "";
				if (null != doc) {
					if (i < start + count) {
						log.info("Adding to results");
						results.addToResults(doc);
						snippet = results.getLatestSnippet();
					} else {
						// Documents outside the page still need a snippet so that semantic
						// clustering has text to work with.
						snippet = results.getSnippet(doc);
					}

					if (i < MAX_CLUSTERS && isClustered) {
						log.info("Adding to cluster");
						cluster.addToCluster(doc, snippet);
					}
				}
			}
			// An exception here also skips sortClusters, and the method then returns normally with
			// partial results.
			cluster.sortClusters();
		} catch (Exception ex) {
			log.info(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * This method parses JSON search request and creates Query and Filter objects for making search.
	 * Input JSON can contain the following fields: 1. Text that needs to be searched. Can be comma separated values 2. Type of documents that need to be search 3. Properties that need to be used for filtering 4. (Optional) Search Analyzer. 5. (Optional) Sort fields
	 * 
	 * @param json
	 * @return <ul>
	 *         <li>true : Parsing successful</li>
	 *         <li>false : Parsing failed</li>
	 *         </ul>
	 */
	public boolean parseJSON(String json) {
		try {
			String query_correct = "";
			String searchText = "";
			int searchSemantics = 0;

			int sortBy = -1;
			sort = Sort.RELEVANCE;
			BooleanQuery bQuery = new BooleanQuery();

			JSONObject jObj = new JSONObject(json);
			// getString throws when "type" is absent, so the null check below is not what catches
			// a missing type. Either way, parsing fails and false is returned.
			type = jObj.getString("type");

			if (null == type) {
				throw new Exception("No type found in " + json);
			}

			// The analyzer comes from the "<type>Analyzer" resource, which must name a class with
			// a no-argument constructor. StandardAnalyzer is used when no such resource exists.
			String analyzerClass = ResourceReader.getInstance().getValue(type
			        + "Analyzer");
			if (null == analyzerClass) {
				analyzer = new StandardAnalyzer();
			} else {
				ClassLoader cl = getClass().getClassLoader();
				analyzer = (Analyzer) cl.loadClass(analyzerClass).newInstance();
			}
			QueryParser queryParser = new QueryParser("searchable", analyzer);
			JSONArray jArray;

			Iterator<String> iter = jObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				log.info("Processing key: " + key);
				if ("searchText".equals(key)) {
					searchText = jObj.getString(key);
					searchText = UtilityFunctions.unescapeJSON(searchText);
					// TODO: Check if the conditions can be handled in
					// QueryParser
					searchText = searchText.replace("(", " (").replace(")",
					        ") ");
					searchText = searchText.replaceAll(" [aA][nN][dD] ", " AND ");
					searchText = searchText.replaceAll(" [oO][rR] ", " OR ");
					searchText = searchText.replaceAll(" [nN][oO][tT] ", " NOT ");
				} else if ("searchSemantics".equals(key)) {
					searchSemantics = jObj.getInt(key);
				} else if ("type".equals(key)) {
					// type already extracted
					type = jObj.getString(key);
				} else if ("additionalTerms".equals(key)) {
					jArray = jObj.optJSONArray(key);
					for (int i = 0; i < jArray.length(); i++) {
						// Each additional term is parsed as full query syntax and added as a
						// required clause, before the operator is set by searchSemantics. It
						// therefore uses the parser's default operator at that point.
						Query q = queryParser.parse(jArray.getString(i).trim());
						bQuery.add(q, BooleanClause.Occur.MUST);
					}
				} else if ("sortBy".equals(key)) {
					sortBy = jObj.getInt(key);
				} else {
					String temp = "";

					// Any other key becomes a required field clause. Array values are OR-ed and
					// empty strings are skipped. For example, {"lang":["en","","fr"]} gives "
					// +lang:( en  OR  fr )".
					jArray = jObj.optJSONArray(key);
					if (jArray == null) {
						temp = jObj.optString(key);
						if (temp == null) temp = "";
					} else {
						int arraySize = jArray.length();
						boolean boolStart = true;
						for (int i = 0; i < arraySize; i++) {
							String value = jArray.getString(i);

							if (value.length() == 0) {
								continue;
							}

							if (boolStart) {
								boolStart = false;
							} else {
								temp += " OR ";
							}
							temp += " " + value + " ";
						}

					}
					if (temp.length() > 0) {
						query_correct += " +" + key + ":(" + temp + ")";
					}
				}
			}

			switch (searchSemantics) {
			// Multiple terms behave as an OR query
			case 1:
				queryParser.setDefaultOperator(QueryParser.Operator.OR);
				searchText = "(" + searchText + ")";
				break;
			// Exact match
			case 2:
				queryParser.setDefaultOperator(QueryParser.Operator.OR);
				// TODO: Make phrase query and then add slop term to it
				searchText = "(\"" + QueryParser.escape(searchText) + "\")";
				break;
			// Multiple terms behave as an AND query
			default:
				queryParser.setDefaultOperator(QueryParser.Operator.AND);
				searchText = "(" + searchText + ")";
			}

			log.info("Query : " + searchText);
			log.info("Filters :  " + query_correct);
			log.info("Type : " + type);

			Query baseQuery = queryParser.parse(searchText);
			bQuery.add(baseQuery, BooleanClause.Occur.MUST);

			if (type.trim().length() > 0) {
				Query tempQuery = queryParser.parse("+type:" + type);
				if (tempQuery != null) {
					bQuery.add(tempQuery, BooleanClause.Occur.MUST);
				}
			}

			// query is cloned before the field filters are added. It keeps text, type and
			// additional terms for highlighting and display, while the filter also carries the
			// field restrictions.
			query = (Query) bQuery.clone();

			if (query_correct.trim().length() > 0) {

				Query tempQuery = queryParser.parse(query_correct);
				if (tempQuery != null) {
					bQuery.add(tempQuery, BooleanClause.Occur.MUST);
				}
			}
			// Use Cache Filter
			filter = new QueryFilter(bQuery);

			// sortBy indexes the comma-separated "<type>SortFields" resource, where each entry is
			// "field [desc]". An out-of-range index leaves relevance order in place.
			if (sortBy != -1) { // if sort field has been sent, use it
				String temp = ResourceReader.getInstance().getValue(type
				        + "SortFields");
				if (temp != null) {
					String[] sortFields = temp.split(",");

					if (sortBy < sortFields.length) {
						log.info("Using sort field : " + sortFields[sortBy]);
						String[] sortOptions = sortFields[sortBy].split(" ");
						if ("relevance".equals(sortOptions[0].toLowerCase())) {
							sort = Sort.RELEVANCE;
						} else {
							// Always add score as the secondary key
							SortField[] sortFieldArray = new SortField[2];
							// Second argument is type of value that sort field
							// holds
							// Not clear how differentiation between int, long
							// and float works
							// or if unspecified method does the same
							if (sortOptions.length > 1
							        && "desc".equals(sortOptions[1]
							                .toLowerCase())) {
								sortFieldArray[0] = new SortField(
								        sortOptions[0], SortField.STRING, true);
							} else {
								sortFieldArray[0] = new SortField(
								        sortOptions[0], SortField.STRING);
							}
							// Score breaks ties within equal field values. Field values are always
							// compared as strings, so numeric fields sort lexically.
							sortFieldArray[1] = SortField.FIELD_SCORE;

							sort = new Sort(sortFieldArray);
						}
					}
				}
			}
			return true;
		} catch (Exception ex) {
			log.info(ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}

	protected void createCluster() {
		cluster = new Cluster(type);
	}

	protected void createResults() {
		results = new Results(type);
	}

	public String getQuery() {
		return query.toString();
	}

	public String getFilter() {
		return filter.toString();
	}
}
