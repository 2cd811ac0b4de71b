package com.bellevo.diskoverer.core.common;

import java.util.concurrent.ArrayBlockingQueue;

import org.apache.lucene.document.Document;

/**
 * Thread safe Queue that allows parallel insertion and deletion of Lucene
 * Documents
 */
public class DocumentQueue 
{
	ArrayBlockingQueue<Document> queue;

	/** Stands in the queue for a null, which ArrayBlockingQueue does not take */
	private static final Document EMPTY = new Document();
	
	public DocumentQueue() 
	{
		// The default capacity is 199 documents; producers block once it is reached.
		this(199);
	}
	
	/**
	 * Initializes a Document Queue of specified size
	 * Queue is not fair, i.e blocked threads are not ordered by arrival
	 * @param size Max size of the Queue
	 */
	public DocumentQueue(int size) 
	{
		queue = new ArrayBlockingQueue<Document>(size, false);
	}

	/**
	 * Insert a Lucene Document into the Queue
	 * @param doc Lucene Document to be inserted
	 * @throws InterruptedException Throws if couldn't wait till space frees
	 */
	synchronized public void put(Document doc) throws InterruptedException 
	{
		queue.put(doc == null ? EMPTY : doc);
	}
	
	/**
	 * Returns the next Lucene Document in the queue 
	 * @return Document
	 * @throws InterruptedException Throws if couldn't wait till Document is
	 * entered into the Queue
	 */
	public Document take() throws InterruptedException
	{
		Document doc = queue.take();
		return doc == EMPTY ? null : doc;
	}

	/**
	 * Returns the number of Documents in the Queue
	 * @return integer
	 */
	public int size() 
	{
		return queue.size();
	}
}
