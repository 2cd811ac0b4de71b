package com.bellevo.diskoverer.core.contextor;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.entextor.CreateSolrIndex;
import com.bellevo.diskoverer.core.themator.Cluster;
import com.bellevo.diskoverer.core.themator.Results;
import com.bellevo.diskoverer.core.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryFilter;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.solr.core.SolrCore;
import org.apache.solr.request.SolrQueryResponse;
import org.apache.solr.search.DocIterator;
import org.apache.solr.search.DocList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same request format as Search, but runs the query through an embedded Solr core found under the
 * "<type>SolrHome" resource, and requests facets from the "<type>FacetField" and "<type>MinCount"
 * resources.
 */
public class SolrSearch {

	public static final int	MAX_CLUSTERS	= 500;
	protected Query         query           = null;
	protected Filter        filter          = null;
	protected String        type            = "";
	protected Analyzer      analyzer;
	protected Sort          sort;

	protected Cluster       cluster         = null;
	protected Results       results         = null;

	Logger                  log             = Logger.getLogger(getClass()
	                                                .getName());

	public String searchIndex(String json, boolean isClustered, int start,
	        int count, int clusterCount) throws Exception {
		long startSearchTime = System.currentTimeMillis();

		if (!parseJSON(json)) return "";

		// An empty type or an unconfigured Solr home gives "" just like a parse failure, so
		// callers cannot tell these cases apart.
		if(StringUtils.isStringNull(type))return "";
		String solrHome = ResourceReader.getInstance().getValue(type
		        + "SolrHome");
		
		if(StringUtils.isStringNull(solrHome))return "";
		
		log.debug("SolrHome:" + solrHome);

		String resultJSON = new String();
		createCluster();
		try{
			CreateSolrIndex createSolrIndexObj = new CreateSolrIndex(solrHome);

			log.info("Query String : " + query.toString());

			// Only the string form of query goes to Solr. The field filters in filter and the
			// chosen sort are not applied by this call.
			SolrQueryResponse response = createSolrIndexObj.search(
			        query.toString(), start, count, getFieldFacetsMap());

			DocList docs = (DocList) response.getValues().get("response");
			processResults(CreateSolrIndex.core, docs, isClustered);
			log.info("Number of Results : " + docs.size());
			// totalHits is the size of the returned page, not the total match count. The semantic
			// cluster is also capped at 10 here, not clusterCount.
			resultJSON = new StringBuilder()
			        .append("{\"totalHits\":").append(docs.size()).append(",")
			        .append("\"hits\":[").append(results.getResults())
			        .append("],").append("\"entityCluster\":")
			        .append(cluster.getClusters(0, clusterCount)).append(",")
			        .append("\"semanticCluster\":")
			        .append("[{\"name\":\"Semantic\",\"values\":")
			        .append(cluster.getSemanticClusters(10)).append("}]")
			        .append(",").append("\"visualCluster\":")
			        .append(cluster.getCooccuranceClusters(0, clusterCount))
			        .append("}").toString();
			// coreClose is skipped when an IOException is thrown, and resultJSON then stays empty.
			createSolrIndexObj.coreClose();
		}catch(IOException e){
			e.printStackTrace();
		}

		log.debug(resultJSON);
		log.info("Diskoverer Search Duration :"
		        + UtilityFunctions.getFormattedTime(System.currentTimeMillis()
		                - startSearchTime));
		return resultJSON;
	}

	protected void processResults(SolrCore core, DocList docs,
	        boolean isClustered) throws Exception {
		results = new Results(type);
		// Stored fields are loaded through the core's current searcher. The reference from get()
		// is never released here.
		IndexReader reader = core.getSearcher().get().getReader();
		results.setQuery(query);

		cluster = new Cluster(type);

		DocIterator iter = docs.iterator();
		while (iter.hasNext()) {
			Document doc = reader
			        .document(iter.next());
			results.addToResults(doc);
			if (isClustered) {
				// Every returned document is both a hit and a cluster input, since Solr already
				// limited the set to start and count.
				String snippet = results.getSnippet(doc);
				cluster.addToCluster(doc, snippet);
			}
			log.debug("Document = " + doc.getField("id"));
		}

		cluster.sortClusters();
	}

	/**
	 * This method parses JSON search request and creates Query and Filter
	 * objects for making search.
	 * Input JSON can contain the following fields:
	 * 1. Text that needs to be searched. Can be comma separated values
	 * 2. Type of documents that need to be search
	 * 3. Properties that need to be used for filtering
	 * 4. (Optional) Search Analyzer.
	 * 5. (Optional) Sort fields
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
			// getString throws when "type" is absent, so a request without a type fails parsing
			// and false is returned.
			type = jObj.getString("type");

			if (null == type) {
				throw new Exception("No type found in " + json);
			}

			String analyzerClass = ResourceReader.getInstance()
			        .getValue(type + "Analyzer");
			if (null == analyzerClass) {
				analyzer= new StandardAnalyzer();
			} else {
				ClassLoader cl = getClass().getClassLoader();
				analyzer = (Analyzer) cl.loadClass(analyzerClass).newInstance();
			}
			QueryParser queryParser = new QueryParser("searchable", analyzer);
			JSONArray jArray;

			Iterator<String> iter = jObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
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
						Query q = queryParser.parse(jArray.getString(i).trim());
						bQuery.add(q, BooleanClause.Occur.MUST);
					}
				} else if ("sortBy".equals(key)) {
					sortBy = jObj.getInt(key);
				} else {
					String temp = "";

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

			// Mode 1 makes terms optional (OR), mode 2 makes the text one escaped phrase, and any
			// other value makes all terms required (AND).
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

			log.debug("Query : " + searchText);
			log.debug("Filters :  " + query_correct);
			log.debug("Type : " + type);

			Query baseQuery = queryParser.parse(searchText);
			bQuery.add(baseQuery, BooleanClause.Occur.MUST);

			if (type.trim().length() > 0) {
				Query tempQuery = queryParser.parse("+type:" + type);
				if (tempQuery != null) {
					bQuery.add(tempQuery, BooleanClause.Occur.MUST);
				}
			}

			// The clone taken here becomes query, which is what searchIndex sends to Solr as text.
			// Field filters added after this point never reach Solr.
			query = (Query) bQuery.clone();

			if (query_correct.trim().length() > 0) {

				Query tempQuery = queryParser.parse(query_correct);
				if (tempQuery != null) {
					bQuery.add(tempQuery, BooleanClause.Occur.MUST);
				}
			}
			// Use Cache Filter
			filter = new QueryFilter(bQuery);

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
								// Descending only when the second word is "desc", in any case. Any
								// other word, or none, sorts ascending.
								sortFieldArray[0] = new SortField(
										sortOptions[0], SortField.STRING, true);
							} else {
								sortFieldArray[0] = new SortField(
										sortOptions[0], SortField.STRING);
							}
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

	public String getQuery() {
		return query.toString();
	}

	public String getFilter() {
		return filter.toString();
	}

	private HashMap<String, String[]> getFieldFacetsMap() {
		String[] facetFields = ResourceReader.getInstance()
		        .getValue(type + "FacetField").split(",");
		String minCount = ResourceReader.getInstance()
		        .getValue(type + "MinCount");
		HashMap<String, String[]> params = new HashMap<String, String[]>();
		params.put("facet", new String[] { "true" });
		params.put("facet.field", facetFields);
		params.put("facet.mincount", new String[] { minCount });

		return params;
	}

}
