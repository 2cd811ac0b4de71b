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

/**
 * LuceneWrapper fires up search in LUCENE library. The LuceneWrapper 
 * is informed of 
 * <ul>
 * 	<li>Query to be passed to LUCENE</li>
 * 	<li>Filter that is to be applied on the results</li>
 * 	<li>Sort that is to be imposed on the results</li>
 *  <li>The offset in results and no of results to be returned</li>
 * </ul>
 * It fires the Lucene search. Lucene search returns the search results
 * which are passed by a DocRetriever or HitRetriever into a DocumentQueue.
 */

public class LuceneWrapper 
{
	/**
	 * Query object for the query issued in the search
	 */
	Query query;

	/**
	 * Filter object for the query specified in the search
	 */
	Filter filter;
	
	/**
	 * Sort specification to be imposed on the search
	 */
	Sort sort;
	int totalHits;
	int start;
	int count;

	/**
	 *  Log4J logger - assigned the class name
	 */
	Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Lucene Searcher object
	 */
	Searcher searcher;

	/**
	 *  Creates LuceneWrapper object
	 *
	 * @param query Query object for the query issued in the search
	 * @param filter Filter object for the query specified in the search
	 * @param sort Sort specification to be imposed on the search
	 */
	public LuceneWrapper (Query query, Filter filter, Sort sort)
	{
		this.query = query;
		this.filter = filter;
		this.sort = sort;
		totalHits = 0;
	}

	public int getTotalHits () {
		return totalHits;
	}

	/**
	 * Sets the offset and no of results to be returned
	 * 
	 * @param start offset of the first result to be returned
	 * @param count no of results to be returned
	 */
	public void setResultSetCount (int start, int count)
	{
		this.start = start;
		this.count = count;
	}

	/**
	 * Fetches at most the top 500 documents, so start plus count beyond 500 gets no more than 500
	 * results.
	 */
	public void smallSearch (DocumentQueue docQueue,boolean isClustered)
	{
		try{
			long searchTime = 0;
			//initialize Searcher
			searcher = SearchFactory.getInstance().getSearchables();
			// The timer starts after the searchables are obtained, so the logged time covers only
			// the Lucene search.
			searchTime -= System.currentTimeMillis();
			//call Lucene search
			TopDocs topDocs = searcher.search (query,filter, 500, sort);//top 500 documents
			totalHits = topDocs.totalHits;
			ScoreDoc[] scoreDocs = topDocs.scoreDocs;
			searchTime += System.currentTimeMillis();
			logSearchTime (searchTime);
			// Clamps the window to the hits fetched. For example, with 30 hits, start 20 and count
			// 20, count becomes 10.
			if (scoreDocs.length < start + count) {
				count = scoreDocs.length - start;
			}
			// From here on, count is an end offset and no longer a length. In the example it
			// becomes 30, the index just past the last result.
			count = start + count;
			//call DocRetriever
			DocRetriever docRetriever = new DocRetriever (searcher,scoreDocs,  start, count, docQueue);
			// Retrieval runs on its own thread and fills docQueue, so this method returns before
			// the documents are available.
			docRetriever.start (); 
		} 
		catch (Exception e){
			logSearchError (e);

		}
	}

	public void largeSearch (DocumentQueue docQueue,boolean isClustered){
		try{
			long searchTime = 0;
			//initialize Searcher
			searcher = SearchFactory.getInstance().getSearchables();
			searchTime -= System.currentTimeMillis();
			//call Lucene search
			Hits hits = searcher.search (query,filter, sort);
			totalHits = hits.length ();
			searchTime += System.currentTimeMillis();
			logSearchTime (searchTime);
			if (totalHits < start + count) {
				count = totalHits - start;
			}
			count = start + count;
			//call HitRetriever
			HitRetriever hitRetriver = new HitRetriever ( hits,  start, count, docQueue);
			hitRetriver.start (); 
		} 
		catch (Exception e){
			logSearchError (e);

		}
	}

	/**
	 * Logs the time taken to perform search in Lucene
	 *
	 * @param searchTime search time in milliseconds
	 */
	private void logSearchTime (long searchTime)
	{
		//create a String buffer to display log information
		StringBuffer logMessage = new StringBuffer (150);

		logMessage.append (" (Pure Search - ");
		logMessage.append (UtilityFunctions.getFormattedTime(searchTime));
		logMessage.append (") for ");
		logMessage.append ("\n\tQUERY : ");
		logMessage.append (query == null ? "null" : query.toString ());
		logMessage.append ("\n\tFILTER : ");
		logMessage.append (filter == null ? "null" : filter.toString ());

		log.info (logMessage.toString ());
	}

	/**
	 * Logs the error if search call fails in Lucene
	 *
	 * @param e The error exception that needs to be logged
	 */

	private void logSearchError (Exception e)
	{
		//create a String buffer to display log information
		StringBuffer logMessage = new StringBuffer (150);

		logMessage.append ("FAILED [due to : " + e.toString () + "] for");
		logMessage.append ("\n\tQUERY : ");
		logMessage.append (query == null ? "null" : query.toString ());
		logMessage.append ("\n\tFILTER : ");
		logMessage.append (filter == null ? "null" : filter.toString ());
		e.printStackTrace ();
		log.info (logMessage.toString ());
	}

	/**
	 * Closes the local index searchers before the multi-searcher built over them.
	 */
	public void closeSearchers() {
		try 
		{ 
			SearchFactory.getInstance().closeIndexDirectories();
			if (searcher != null)
				searcher.close ();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
