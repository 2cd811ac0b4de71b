package com.bellevo.diskoverer.core.contextor;

import com.bellevo.diskoverer.core.common.DocRetriever;
import com.bellevo.diskoverer.core.common.DocumentQueue;
import com.bellevo.diskoverer.core.common.HitRetriever;
import com.bellevo.diskoverer.core.common.SearchFactory;
import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;

/**
 * This class is a wrapper around the searching function of Lucene.
 */
public class LuceneWrapper {
	Logger log=Logger.getLogger(this.getClass().getName());

	/** Lucene orignal query with user inputs */
	Query query;

	/** Orignal lucene filter with user inputs */
	Filter filter;
	/** Orignal lucene sort object user requested */
	Sort sort;


	/**
	 * total number of results over a given query (before applying limit and
	 * offset) */
	int totalHits;

	/** offset in search result set */
	int start;
	/** Max number of results to be returned */
	int count;

	Searcher searcher;

	/**
	 * Constructor that creates LuceneWrapper instance for searching with 
	 * sorting
	 * @param query to search
	 * @param filter filter to search
	 * @param sort sorting object for sorting search
	 */
	public LuceneWrapper(Query query, Filter filter, Sort sort) {
		this.query = query;
		this.filter = filter;
		this.sort = sort;
		totalHits = 0;
	}


	/**
	 * This method returns the total number of documents found in Lucene Index 
	 * for the executed query
	 *  
	 * @return totalHits total number of records return by query
	 */
	public int getTotalHits() {
		return totalHits;
	}


	/**
	 * This sets result set Offset and number of results returned by the
	 * search.
	 * 
	 * @param start records offset starting from where records are returned
	 * @param count number of records needed
	 */ 
	public void setResultSetCount(int start, int count) {
		this.start = start;
		this.count = count;
	}


	/**
	 * This method searches the top 500 sorted hits and hands the requested
	 * slice to a DocRetriever thread
	 * 
	 * @param docQueue pointer to Document Queue 
	 */
	public void smallSearch(DocumentQueue docQueue, boolean isClustered) {

		try {
			long searchTime = 0;
			searcher = SearchFactory.getInstance().getSearchables();
			searchTime -= System.currentTimeMillis();
			//the top results are retrieved first and the user required
			//records are sliced off based on start and count parameters
			
			//search call with filter
       		TopFieldDocs docs= searcher.search(query, filter, 500,sort);
       		//total hits over a record can be more than the 500
       		//score docs retrieved
       		
       		totalHits = docs.totalHits;
       		ScoreDoc[] scoreDocs = docs.scoreDocs;
			searchTime += System.currentTimeMillis();
			logSearchTime(searchTime);
			//user count can be more than total able document available so to
			//solve the problem if count >= totalHits then cound = totalHits
			if(totalHits < start + count) {
				count = totalHits - start;
			}
			//count is the number of records required by the user
			//other than the records required by the user  
			//are sliced off after retriving the documents
			count = start+count;
			
			DocRetriever docRetriever = new DocRetriever(searcher, scoreDocs, start, count, docQueue);
			// Documents are fetched asynchronously; this method returns before docQueue is filled.
			docRetriever.start();
		}catch(Exception e){
			logSearchError(e);
		}
	}


	/**
	 * This method searches all sorted hits and hands the requested slice
	 * to a HitRetriever thread
	 * 
	 * @param docQueue pointer to Document Queue 
	 */
	public void largeSearch(DocumentQueue docQueue, boolean isClustered) {
		try {
			long searchTime = 0;
			searcher = SearchFactory.getInstance().getSearchables();
			searchTime -= System.currentTimeMillis();

           	// Hits loads documents lazily, so the searcher must stay open until HitRetriever is
           	// done; closeSearchers should run only after that.
           	Hits hits = searcher.search(query, filter, sort);

        	totalHits = hits.length();
			searchTime += System.currentTimeMillis();
			logSearchTime(searchTime);

			//user count can be more than total able document available so to
			//solve the problem if count >= totalHits then cound = totalHits
			if(totalHits < start + count) {
				count = totalHits - start;
			}
			//count is the number of records required by the user
			//other than the records required by the user  
			//are sliced off after retriving the documents
			count = start+count;
			
			HitRetriever hitRetriver = new HitRetriever(hits, start, count, docQueue);
			hitRetriver.start();
		}catch(Exception e){
			logSearchError(e);
		}
	}

	
	/**
	 * This method is used to log search time taken by the query to execute on the index
	 *   
	 * @param searchTime Time taken by the search 
	 */
	private void logSearchTime(long searchTime) {
		StringBuffer logMessage = new StringBuffer(150);
		logMessage.append(" (Pure Search - ");
		logMessage.append(UtilityFunctions.getFormattedTime(searchTime));
		logMessage.append(") for ");
		logMessage.append("\n\tQUERY : ");
		logMessage.append(query == null ? "null" : query.toString());
		logMessage.append("\n\tFILTER : ");
		logMessage.append(filter == null ? "null" : filter.toString());
		log.info(logMessage.toString());
	}

	/**
	 * This method is used to put error message while searching
	 * 
	 * @param e Exception that has occured while searching
	 */
	private void logSearchError(Exception e) {
		StringBuffer logMessage = new StringBuffer(150);
		logMessage.append("FAILED [due to : "+e.toString()+"] for");
		logMessage.append("\n\tQUERY : ");
		logMessage.append(query == null ? "null" : query.toString());
		logMessage.append("\n\tFILTER : ");
		logMessage.append(filter == null ? "null" : filter.toString());
		e.printStackTrace();
		log.info(logMessage.toString());
	}

	
	/**
	 *  This method is used to close all IndexDirectories objects
	 *  related to single search session 
	 */
	public void closeSearchers() {
		try {
			SearchFactory.getInstance().closeIndexDirectories();
			// The searcher is assigned only by a search call, so calling this method before any
			// search throws NullPointerException.
			searcher.close();
		} catch (IOException e) {e.printStackTrace();}
	}

}
