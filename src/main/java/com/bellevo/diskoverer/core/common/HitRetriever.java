package com.bellevo.diskoverer.core.common;

import org.apache.lucene.search.Hits;

/**
 * HitRetriever aids in loading Lucene documents of a given range speedily
 * through Multi-threading
 */
public class HitRetriever extends Thread 
{
	Hits hits;
	int start;
	int end;
	DocumentQueue docQueue;
	
	/**
	 * Initialize HitRetriever with the range of Hits that it is to load
	 * @param hits Lucene Hits object obtained as result for a Query
	 * @param start Start index for this thread
	 * @param end End index for this thread
	 * @param docQueue DocumentQueue supplied to this thread to access paged
	 * Documents
	 */
	public HitRetriever(Hits hits, int start, int end, DocumentQueue docQueue) 
	{
		this.hits = hits;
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
		
		// Indices run from start inclusive to end exclusive over the Hits.
		for (int i=start; i<end; i++){
			try 
			{
				docQueue.put(hits.doc(i));
			}
			catch (Exception e) 
			{
				try 
				{
					// A null stands in for a document that failed to load, keeping one entry per
					// index; consumers must handle null.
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
