/*
 * Turns a JSON search request into a Lucene query, runs it against the Solr core configured for
 * the request's type, and returns one JSON string with the hit count, the page of hits and several
 * cluster groupings. searchIndex calls parseJSON first, which overwrites the shared fields query,
 * filter, filterQuery, sort, analyzer and type. getFieldFacetsMap then reads filterQuery and sort
 * to build the Solr parameters, so it depends on that parse having run. processResults walks the
 * returned documents into a Results object and, when clustering is asked for, a Cluster, whose
 * output searchIndex stitches into the response.
 */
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
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the index for solr  based on the input JSON
 * 
 */

public class SolrSearch {

  public static final int MAX_CLUSTERS = 500;

  protected Query query = null;
  protected Filter filter = null;
  protected String type = "";
  protected Analyzer analyzer;
  protected Sort sort;
  /**
   * Holds the field filter clauses built by parseJSON, for example " +author:( a  OR  b )" for
   * "author":["a","b"], and is sent to Solr as fq rather than inside the query string.
   */
  protected String filterQuery = "";
  protected Cluster cluster = null;
  protected Results results = null;

  Logger log = Logger.getLogger(getClass().getName());

  /**
   * Returns "" when the JSON fails to parse, has no type, or no <type>SolrHome setting exists, and
   * also when the search throws IOException, since resultJSON is only assigned at the end of the
   * try. start and count page the hits; clusterCount caps the entity and visual cluster lists.
   */
  public String searchIndex(String json, boolean isClustered, int start,
      int count, int clusterCount) throws Exception {

    long startSearchTime = System.currentTimeMillis();
    if (!parseJSON(json)) {
      return "";
    }
    if (StringUtils.isStringNull(type)) {
      return "";
    }
    String solrHome = ResourceReader.getInstance().getValue(type + "SolrHome");
    if (StringUtils.isStringNull(solrHome)) {
      return "";
    }

    log.debug("SolrHome:" + solrHome);

    String resultJSON = "";

    createCluster();

    CreateSolrIndex createSolrIndexObj = null;
    try {

      createSolrIndexObj = new CreateSolrIndex(solrHome);
      log.info("Query String : " + query.toString());
      // Only the query field (text, type and additional terms) goes into the query string; the
      // field filters travel separately in the fq parameter.
      SolrQueryResponse response = createSolrIndexObj.search(query.toString(),
          start, count, getFieldFacetsMap());
      DocList docs = (DocList) response.getValues().get("response");

      // The hits are resolved through the static CreateSolrIndex.core, after search has run on
      // this instance.
      processResults(CreateSolrIndex.core, docs, isClustered);
      log.info("Number of Results : " + docs.size());

      // totalHits is docs.matches(), the count of all matching documents, while hits holds only
      // the docs.size() documents of this page; semantic clusters are wrapped in one group named
      // "Semantic" and capped at 10.
      resultJSON = "{\"totalHits\":"
          + docs.matches()
          + ","
          + "\"hits\":["
          + results.getResults()
          + "],"
          + "\"entityCluster\":"
          + cluster.getClusters(0, clusterCount)
          + ","
          + "\"semanticCluster\":"
          + "[{\"name\":\"Semantic\",\"values\":"
          + cluster.getSemanticClusters(10)
          + "}]"
          + ","
          + "\"visualCluster\":"
          + cluster.getCooccuranceClusters(0, clusterCount)
          + "}";

    }

    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      // Closing in finally releases the core even when the search or result building throws.
      if (createSolrIndexObj != null)
        createSolrIndexObj.coreClose();
    }

    log.debug(resultJSON);

    log.info("Diskoverer Search Duration :"
        + UtilityFunctions.getFormattedTime(System.currentTimeMillis()
            - startSearchTime));
    return resultJSON;
  }

  /**
   * Maps each Solr internal id to its stored Document through the current searcher's reader, adds
   * it to a fresh Results, and when isClustered also adds it with its snippet to a fresh Cluster;
   * clusters are sorted once all documents are added.
   */
  protected void processResults(SolrCore core, DocList docs,
      boolean isClustered) throws Exception {
    Document doc;

    results = new Results(type);
    RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
    IndexReader reader = searcher.get().getReader();
    results.setQuery(query);
    cluster = new Cluster(type);
    DocIterator iter = docs.iterator();
    while (iter.hasNext()) {
      doc = reader.document(iter.next());
      results.addToResults(doc);
      if (isClustered) {
        String snippet = results.getSnippet(doc);
        cluster.addToCluster(doc, snippet);

      }
      log.debug("Document = " + doc.getField("id"));
    }
    // Releases the reference taken by getSearcher; the reader must not be used after this.
    searcher.decref();

    cluster.sortClusters();

  }

  /**
   * Convert a JSON string to various variables that give information on search query and type of
   * query. The search text is unescaped before use.
   * 
   * @param json
   *                 input search query in JSON
   * @return true if the JSON was parsed correctly, false if not
   */
  @SuppressWarnings("unchecked")
  public boolean parseJSON(String json) {
    try {
      String searchText = "";
      int searchSemantics = 0;
      String filterClauses = "";
      int sortBy = -1;

      // Reset on every call so a previous request's sort does not carry over when sortBy is
      // absent.
      sort = Sort.RELEVANCE;
      BooleanQuery bQuery = new BooleanQuery();
      JSONObject jObj = new JSONObject(json);

      // Check for type always
      type = jObj.getString("type");
      // A missing type makes getString throw, which the catch below turns into a false result.
      if (null == type) {
        throw new Exception("No type found in " + json);
      }

      // The <type>Analyzer setting names an Analyzer subclass loaded by reflection, so it needs a
      // public no-argument constructor; with no setting, StandardAnalyzer is used.
      String analyzerClass = ResourceReader.getInstance().getValue(
          type + "Analyzer");
      if (null == analyzerClass) {
        analyzer = new StandardAnalyzer();
      } else {
        ClassLoader cl = this.getClass().getClassLoader();
        analyzer = (Analyzer) cl.loadClass(analyzerClass).newInstance();
      }

      // Terms without a field prefix are searched in the field "searchable".
      QueryParser queryParser = new QueryParser("searchable", analyzer);

      // Iterate through the keys
      Iterator iter = jObj.keys();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        if ("searchText".equals(key)) {
          searchText = jObj.getString(key);
          searchText = UtilityFunctions.unescapeJSON(searchText);
          // Add a space between the brackets and the terms. This is to
          // handle cases of embedded brackets.
          searchText = searchText.replace("(", " (").replace(")", ") ");
          // Only words with a space on both sides are upper-cased, so "cats and dogs" becomes
          // "cats AND dogs" while a leading "and" or the word "android" is left as is.
          searchText = searchText.replaceAll(" [aA][nN][dD] ", " AND ");
          searchText = searchText.replaceAll(" [oO][rR] ", " OR ");
          searchText = searchText.replaceAll(" [nN][oO][tT] ", " NOT ");

        } else if ("searchSemantics".equals(key)) {
          searchSemantics = jObj.getInt(key);
        } else if ("type".equals(key)) {
          type = jObj.getString(key);
        } else if ("additionalTerms".equals(key)) {
          // Each additional term is parsed on its own and required; the default operator is set
          // only after this loop, so these parse with the parser's initial operator.
          JSONArray jArray = jObj.optJSONArray(key);
          for (int i = 0; i < jArray.length(); i++) {
            Query q = queryParser.parse(jArray.getString(i).trim());
            bQuery.add(q, BooleanClause.Occur.MUST);
          }
        } else if ("sortBy".equals(key)) {
          sortBy = jObj.getInt(key);
        } else {
          // Any other key is a field filter: a string value is used as is, array values are joined
          // with OR, and empty strings are skipped; a key yielding no text adds no clause.
          String temp = "";
          JSONArray jArray = jObj.optJSONArray(key);
          if (jArray == null) {
            temp = jObj.optString(key);
            if (temp == null) {
              temp = "";
            }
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
                temp = temp + " OR ";
              }
              temp = temp + " " + value + " ";
            }
          }
          if (temp.length() > 0) {
            filterClauses = filterClauses + " +" + key + ":" + "(" + temp + ")";
          }
        }
      }
      // A request with only facet fields has no text clause
      boolean textClause = searchText.trim().length() > 0 || filterClauses.trim().length() == 0;
      // 1 matches any word (OR); 2 matches the escaped text as one exact phrase, e.g. red car
      // becomes ("red car"); anything else requires every word (AND).
      switch (searchSemantics) {
        case 1:
          queryParser.setDefaultOperator(QueryParser.Operator.OR);
          searchText = "(" + searchText + ")";
          break;

        case 2:
          queryParser.setDefaultOperator(QueryParser.Operator.OR);
          searchText = "(\"" + QueryParser.escape(searchText) + "\")";
          break;

        default:
          queryParser.setDefaultOperator(QueryParser.Operator.AND);
          searchText = "(" + searchText + ")";
      }
      log.debug("Query : " + searchText);
      log.debug("Filters :  " + filterClauses);
      log.debug("Type : " + type);
      if (textClause) {
        Query baseQuery = queryParser.parse(searchText);
        bQuery.add(baseQuery, BooleanClause.Occur.MUST);
      }
      if (type.trim().length() > 0) {
        Query tempQuery = queryParser.parse("+type:" + type);
        if (tempQuery != null)
          bQuery.add(tempQuery, BooleanClause.Occur.MUST);
      }

      // query is cloned before the field filters are added, so query holds text, type and
      // additional terms while filter also contains the field filters.
      query = (Query) bQuery.clone();

      filterQuery = filterClauses;
      if (filterClauses.trim().length() > 0) {
        Query tempQuery = queryParser.parse(filterClauses);
        if (tempQuery != null)
          bQuery.add(tempQuery, BooleanClause.Occur.MUST);
      }

      filter = new QueryFilter(bQuery);

      // sortBy indexes the comma-separated <type>SortFields list of "field [desc]" entries; with
      // "relevance,date desc" and sortBy 1, hits sort by date as a descending string with score
      // breaking ties, and an index past the end keeps relevance.
      if (sortBy != -1) {
        String temp = ResourceReader.getInstance().getValue(
            type + "SortFields");
        if (temp != null) {
          String[] sortFields = temp.split(",");
          if (sortBy < sortFields.length) {
            log.info("Using sort field : " + sortFields[sortBy]);
            String[] sortOptions = sortFields[sortBy].split(" ");
            if ("relevance".equals(sortOptions[0].toLowerCase())) {
              sort = Sort.RELEVANCE;
            } else {
              SortField[] sortFieldArray = new SortField[2];

              if (sortOptions.length > 1
                  && "desc".equals(sortOptions[1].toLowerCase())) {
                sortFieldArray[0] = new SortField(sortOptions[0],
                    SortField.STRING, true);
              } else {
                sortFieldArray[0] = new SortField(sortOptions[0],
                    SortField.STRING);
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

  /**
   * Valid only after a successful parseJSON, since query starts out null.
   */
  public String getQuery() {
    return query.toString();
  }

  public String getFilter() {
    return filter.toString();
  }

  /**
   * Prints the clustered results of the first page for a JSON query
   *
   * @param args JSON query
   */
  public static void main(String[] args) throws Exception {
    System.out.println(new SolrSearch().searchIndex(args[0], true, 0, 10, 10));
  }

  /**
   * Builds Solr request parameters: faceting on the comma-separated <type>FacetField list with
   * <type>MinCount as minimum count, fq from filterQuery when not blank, and a sort string such as
   * "date desc,score desc" taken from the first sort field.
   */
  private HashMap<String, String[]> getFieldFacetsMap() {
    String[] facetFields = ResourceReader.getInstance()
        .getValue(type + "FacetField").split(",");
    String minCount = ResourceReader.getInstance().getValue(type + "MinCount");
    HashMap<String, String[]> params = new HashMap<String, String[]>();
    params.put("facet", new String[] { "true" });
    params.put("facet.field", facetFields);
    params.put("facet.mincount", new String[] { minCount });
    if (filterQuery.trim().length() > 0)
      params.put("fq", new String[] { filterQuery });
    // An identity check suffices because parseJSON assigns the Sort.RELEVANCE constant itself for
    // relevance ordering.
    if (sort != Sort.RELEVANCE) {
      SortField sortField = sort.getSort()[0];
      params.put("sort", new String[] { sortField.getField() + (sortField.getReverse() ? " desc" : " asc") + ",score desc" });
    }
    return params;

  }
}
