package com.bellevo.diskoverer.core.common;

import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;

/**
 * DocRetriever aids in loading Lucene documents of a given range speedily
 * through Multi-threading
 */
public class DocRetriever extends Thread 
{
	Searcher searcher;
	ScoreDoc[] scoreDocs;
	int start;
	int end;
	DocumentQueue docQueue;
	
	/**
	 * Initialize DocRetriever with the range of Hits that it is to load
	 * @param searcher Lucene Searcher object
	 * @param scoreDocs Lucene ScoreDoc[] obtained as result for a Query
	 * @param start Start index for this thread
	 * @param end End index for this thread
	 * @param docQueue DocumentQueue supplied to this thread to access paged
	 * Documents
	 */
	public DocRetriever(Searcher searcher, ScoreDoc[] scoreDocs, int start, int end, DocumentQueue docQueue) 
	{
		this.searcher = searcher;
		this.scoreDocs = scoreDocs;
		this.start = start;
		this.end = end;
		this.docQueue = docQueue;
	}
	
	/**
	 * Loads the documents of the range into the queue; a null is queued for
	 * each document that fails to load
	 */
	public void run() 
	{
		
		// The range is half-open, so end is exclusive and must not exceed scoreDocs.length.
		for (int i=start; i<end; i++){
			try 
			{
				// put blocks while the queue is full, so a consumer has to keep taking or this
				// thread stalls.
				docQueue.put(searcher.doc(scoreDocs[i].doc));
			}
			catch (Exception e) 
			{
				try 
				{
					// The null keeps the count of queued items equal to end minus start, so a
					// consumer can take exactly that many; consumers must allow for null entries.
					docQueue.put(null);
				} 
				catch (Exception e1) 
				{
					System.err.println("Null Put failed");
					e.printStackTrace();
				}
				System.err.println("Put failed");
				e.printStackTrace();
			}
		}
		
	}
}
