package com.bellevo.diskoverer.core.common;

import java.io.File;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ParallelMultiSearcher;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * 
 * Search factory in Diskoverer
 * 
 */
public class SearchFactory
{

	private static final SearchFactory instance = makeInstance();
	
	private static Logger log;
	
	private ArrayList<IndexSearcher> searchDirs;
	
	private ParallelMultiSearcher parallelMultisearcher;

	private static SearchFactory makeInstance()
	{
		// The logger is set before construction so the catch below can use it.
		log = Logger.getLogger(ResourceReader.class.getName());
		
		try
		{
			return new SearchFactory();
		}
		catch (Exception e)
		{
			log.fatal("SearchFactory failed to instantiate due to " + e.getMessage());
			return null;
		}
	}
	
	public static SearchFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * A local index directory takes precedence; remote searchers are used only when "indexDir" is
	 * missing or empty.
	 */
	public ParallelMultiSearcher getSearchables() throws Exception
	{
		String indexDirectory = ResourceReader.getInstance().getValue("indexDir");
		if (indexDirectory == null || indexDirectory.length() == 0)
		{
			return setRemoteSearchables();
		}
		else
		{
			return setLocalSearchables(indexDirectory);
		}
	}
	
	private SearchFactory() throws Exception
	{
	}

	private ParallelMultiSearcher setRemoteSearchables() throws Exception
	{
		ArrayList<Searchable> list = new ArrayList<Searchable>();

		// Hosts, ports and binding names are matched by position, so the three lists must have
		// equal length; a shorter port list leaves port 0.
		String[] remoteHosts = ResourceReader.getInstance().getValue("remoteHosts").split(",");

		int[] remotePorts = new int[remoteHosts.length];

		int i = 0;

		// Ports are not trimmed, so "1099, 1100" fails to parse on " 1100".
		String remPorts[] = ResourceReader.getInstance().getValue("remotePorts").split(",");

		for (String port : remPorts){
			remotePorts[i] = Integer.parseInt(port);
			i++;
		}

		String[] bindingNames = ResourceReader.getInstance().getValue("bindingNames").split(",");
		
		for(i = 0; i < remoteHosts.length; i++){
			try {
				// A host that is down is skipped with a warning, so the searcher may cover fewer
				// hosts than configured, possibly none.
				list.add((Searchable)LocateRegistry.getRegistry(remoteHosts[i], remotePorts[i]).lookup(bindingNames[i].trim()));
			} 
			catch (Exception e) 
			{
				log.warn(remoteHosts[i] + " is down");
				e.printStackTrace();
			}
		}

		Searchable[] searchables;
		searchables = new Searchable[list.size()];
		int length = list.size();
		for (i = 0; i < length; i++)
			searchables[i] = list.get(i);

		return new ParallelMultiSearcher(searchables);
	}

	private ParallelMultiSearcher setLocalSearchables(String indexDirectory) throws Exception
	{
		Searchable[] searchables = null;
		// Each call replaces searchDirs, so closeIndexDirectories only closes the searchers opened
		// by the latest local call.
		searchDirs = new ArrayList<IndexSearcher>();
		File AbsDir = new File(indexDirectory);
		if (!AbsDir.exists() || !AbsDir.isDirectory())
		{
			throw new Exception(AbsDir + " does not exist or is not a directory.");
		}
		else
		{
			// The layout is two levels deep: indexDir, then a group directory, then the index
			// directories; only the second level is opened.
			File[] AbsDirs = AbsDir.listFiles(new DiskovererFileNameFilter("", true));

			int countIndexDirs = AbsDirs.length;
			
			for (int j = 0; j < countIndexDirs; j++)
			{
				File[] idxDirs = AbsDirs[j].listFiles(new DiskovererFileNameFilter("", true));
				int no_of_indexes = idxDirs.length;
				Directory idxDir = null;
				for (int i = 0; i < no_of_indexes; i++)
				{
					
					if (idxDirs[i].isDirectory())
					{
							idxDir = FSDirectory.getDirectory(idxDirs[i]);
							// Subdirectories without a Lucene index are silently skipped.
							if (IndexReader.indexExists(idxDir))
							{
								searchDirs.add(new IndexSearcher(IndexReader.open(idxDir)));
							}
											
					}

				}
			}
			System.out.println("@128 " + new File(ResourceReader.getInstance().getValue("indexDir")).getAbsolutePath() + new File(ResourceReader.getInstance().getValue("indexDir")).exists());
			int size = searchDirs.size();
			if (size == 0)
			{
				throw new Exception("No index directory found in " + indexDirectory);
			}

			searchables = new Searchable[size];

			for (int k = 0; k < size; k++)
			{
				searchables[k] = searchDirs.get(k);
			}
			
			return new ParallelMultiSearcher(searchables);
		}
	}

	public void closeIndexDirectories()
	{
		if (searchDirs == null)
		{
			return;
		}
		Iterator<IndexSearcher> it = searchDirs.iterator();
		
		// Closing continues past an IOException so that one bad searcher does not leave the rest
		// open.
		while(it.hasNext())
		{
			try
			{
				it.next().close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
