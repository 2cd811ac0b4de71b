/*
 * Builds a Lucene query and filter from raw search text. process() unescapes the text, turns
 * lowercase boolean words into Lucene operators, and picks AND, OR or phrase matching from
 * searchSemantics. It then requires an optional type clause and any extra terms. The inherited
 * query field holds the base and type clauses, while filter also holds the extra terms; clear()
 * resets all of these.
 */
package com.bellevo.diskoverer.core.contextor;

import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryFilter;

public class SearchQuery extends AbstractQuery {
	public String          	searchText;
	/**
	 * "1" selects OR as default operator, "2" turns the text into a phrase query, any other value
	 * selects AND.
	 */
	public String          	searchSemantics;
	public ArrayList<String>	additionalTerms;

	Logger                  log = Logger.getLogger(SearchQuery.class.getName());

	/**
	 * Default Constructor
	 * 
	 * @throws Exception
	 */
	public SearchQuery() throws Exception {
		clear();
		log.info("Using deprecated API");
	}

	@Override
	public void clear() {
		searchText = "";
		searchSemantics = "0";
		additionalTerms = new ArrayList<String>();

		query = null;
		filter = null;
	}

	@Override
	public boolean process() {
		try {
			QueryParser queryParser = new QueryParser("searchable",
			        new StandardAnalyzer());
			String query_filter = "";

			searchText = UtilityFunctions.unescapeJSON(searchText);

			// TODO: Check if the conditions can be handled in QueryParser
			searchText = searchText.replace("(", " (").replace(")", ") ");
			// Only words with a space on both sides are converted, so a leading or trailing "and"
			// stays a plain term.
			searchText = searchText.replaceAll(" [aA][nN][dD] ", " AND ");
			searchText = searchText.replaceAll(" [oO][rR] ", " OR ");
			searchText = searchText.replaceAll(" [nN][oO][tT] ", " NOT ");

			if ("1".equals(searchSemantics)) {
				queryParser.setDefaultOperator(QueryParser.Operator.OR);
			} else if ("2".equals(searchSemantics)) {
				searchText = UtilityFunctions.makePhraseQuery(searchText);
			} else {
				queryParser.setDefaultOperator(QueryParser.Operator.AND);
			}

			Query baseQuery = queryParser.parse(searchText);
			String temp;
			if (!additionalTerms.isEmpty()) {
				for (int i = 0; i < additionalTerms.size(); i++) {
					temp = additionalTerms.get(i).trim();
					if (temp.length() == 0) continue;
					temp = UtilityFunctions.unescapeJSON(temp);
					temp = temp.trim();
					// The plus makes each term required, e.g. ["x", " ", "y"] gives " +x +y";
					// blank entries are skipped.
					query_filter += " +" + temp;
				}
			}
			String typeQuery = "";
			if (type.length() > 0) {
				typeQuery += "+type:" + type;
			}
			queryParser = new QueryParser("searchable", new StandardAnalyzer());
			queryParser.setDefaultOperator(QueryParser.Operator.OR);

			BooleanQuery bQuery = new BooleanQuery();
			bQuery.add(baseQuery, BooleanClause.Occur.MUST);

			if (typeQuery.trim().length() > 0) {
				Query tempQuery = queryParser.parse(typeQuery);
				if (tempQuery != null) {
					bQuery.add(tempQuery, BooleanClause.Occur.MUST);
				}
			}
			// Taken before the extra terms are added, so query omits them while filter includes
			// them.
			query = (Query) bQuery.clone();

			if (query_filter.trim().length() > 0) {
				Query tempQuery = queryParser.parse(query_filter);
				if (tempQuery != null) {
					bQuery.add(tempQuery, BooleanClause.Occur.MUST);
				}
			}
			filter = new QueryFilter(bQuery);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			StringBuffer logMessage = new StringBuffer(150);
			logMessage.append("Query parsing failed for searchText --> ");
			logMessage.append(searchText);
			logMessage.append(" with error " + e.getMessage());
			log.warn(logMessage.toString());
		}
		return false;
	}
}
