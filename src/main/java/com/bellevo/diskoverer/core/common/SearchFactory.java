package com.bellevo.diskoverer.core.common;

import java.io.File;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ParallelMultiSearcher;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * SearchFactory provides IndexSearcher structure to the search servers. If the configuration
 * specifies no local index directory, the functions set up receiving end of RMI in order to
 * get access to the IndexSearcher objects created on the REMOTE hosts. If the configuration specifies
 * a local index directory, the functions set up IndexSearcher objects by reading the disk. 
 */

public class SearchFactory 
{
	/**
	 * SearchFactory global instance
	 */
	private static final SearchFactory instance = makeInstance();

	/**
	 *  Log4J logger
	 */
	private static Logger log;

	private ArrayList<IndexSearcher> searchDirs;

	private ParallelMultiSearcher parallelMultisearcher;

	/**
	 * Creates the global instance, returning null if it cannot be created
	 */
	private static SearchFactory makeInstance() 
	{
		//initialize Log4j
		log = Logger.getLogger(ResourceReader.class.getName());
		// Any exception from the constructor is logged and swallowed, so getInstance() returns
		// null afterwards and callers must expect that.
		try {
			return new SearchFactory();
		}
		catch (Exception e) {
			log.fatal ("SearchFactory failed to instantiate due to " + e.getMessage ());
			return null;
		}

	}

	/**
	 * Returns the single instance built when the class loads; it is never rebuilt, so a failed
	 * construction stays null.
	 */
	public static SearchFactory getInstance() {
		return instance;
	}

	/**
	 * The wrapper function wraps specific version of the function that sets the searchables used by the ParallelMultiSearcher.
	 * 
	 * @return ParallelMultiSearcher over the local or remote searchables
	 * @throws Exception if the searchables cannot be set up
	 */

	public ParallelMultiSearcher getSearchables() throws Exception{
		//read value of indexDir from resource
		String indexDirectory = ResourceReader.getInstance().getValue("indexDir");
		//without an indexDir the indexes are read from the remote hosts
		if (indexDirectory == null || indexDirectory.length() == 0){
			// An indexDir that is missing or empty selects the remote path; any other value is
			// taken as a local directory path.
			return setRemoteSearchables ();
		}
		else{
			return setLocalSearchables (indexDirectory);	
		}
	}


	private SearchFactory() throws Exception {
	}

	/**
	 * The function receives the IndexSearchers over the RMI from REMOTE index 
	 * 
	 * @return ParallelMultiSearcher over the reachable remote searchables
	 * @throws Exception if the remote configuration cannot be read
	 */
	private ParallelMultiSearcher setRemoteSearchables () throws Exception{
		ArrayList<Searchable> list = new ArrayList<Searchable>();
		//get remoteHosts from resource
		String[] remoteHosts= ResourceReader.getInstance().getValue("remoteHosts").split(",");
		//get remotePorts from resource
		int[] remotePorts=new int [remoteHosts.length];
		int i=0;
		// The ports are matched to hosts by position, so remotePorts needs at least as many
		// entries as remoteHosts or this throws out of bounds.
		for(String port:ResourceReader.getInstance().getValue("remotePorts").split(",") ){
			remotePorts[i]=Integer.parseInt(port);
			i++;
		}
		String[] bindingNames=ResourceReader.getInstance().getValue("bindingNames").split(",");
		Searchable[] searchables=null;
		//NO = actual no of machines
		int length = remoteHosts.length;
		for (i = 0; i < length; i++) {
			try {
				// Hosts, ports and bindingNames are paired by index. A host whose registry lookup
				// fails is skipped rather than failing the whole search.
				list.add ((Searchable) LocateRegistry.getRegistry(remoteHosts[i],  remotePorts[i]).lookup(bindingNames[i].trim())); 
			} 
			catch (Exception e2) {
				log.warn (remoteHosts [i] + " is down");
				e2.printStackTrace ();
			}
		}
		// If every host failed, this builds an empty array and the multi-searcher is created over
		// no searchables.
		searchables=new Searchable[list.size ()];
		length =  list.size ();
		for (i = 0; i < length; i++) {
			searchables[i]= list.get (i);
		}
		return new ParallelMultiSearcher(searchables);
	}

	/**
	 * The function creates IndexSearchers for each index 
	 * 
	 * @param indexDirectory - String containing the index directory
	 * @return ParallelMultiSearcher over the local index searchers
	 * @throws Exception if the directory is missing or holds no index
	 */
	private ParallelMultiSearcher setLocalSearchables (String indexDirectory) throws Exception {
		Searchable[] searchables = null;
		// Each local call replaces the list, so closeIndexDirectories() closes only the searchers
		// from the most recent local setup.
		searchDirs = new ArrayList<IndexSearcher>();
		//read the absolute index directory
		File indexRoot = new File(indexDirectory);

		//if the directory exists
		if (indexRoot.exists() && indexRoot.isDirectory()) {
			// The index root is read two levels deep: each subdirectory of indexDir holds the
			// actual index directories.
			File[] groupDirs = indexRoot.listFiles (new DiskovererFileNameFilter("", true));
			int countIndexDirs = groupDirs.length;
			for(int j = 0; j < countIndexDirs; j++){
				File[] idxDirs = groupDirs[j].listFiles (new DiskovererFileNameFilter("", true));
				//get no of files
				int no_of_indexes = idxDirs.length;
				Directory idxDir = null;
				//create index searcher for every index in the index dir
				for (int i = 0; i < no_of_indexes; i++) {
					//if index is a directory
					if (idxDirs [i].isDirectory ()) {
						idxDir = FSDirectory.getDirectory (idxDirs [i]);
						// Directories that hold no Lucene index are skipped silently; only an
						// empty result overall raises an error.
						if (IndexReader.indexExists (idxDir)){
							// Opened from the directory, so closing the searcher closes its reader
							searchDirs.add (new IndexSearcher (idxDir));
						}
					}
				}
			}

			System.out.println( "@128 " + new File(ResourceReader.getInstance().getValue("indexDir")).getAbsolutePath()
					+ new File(ResourceReader.getInstance().getValue("indexDir")).exists());
			int size = searchDirs.size(); //index directories
			// Finding no usable index at all is treated as a failure, not as a search with no
			// results.
			if(size == 0){
				throw new Exception ("No index directory found in " + indexDirectory);
			}

			searchables = new Searchable [size];

			// add each IndexSearcher to the greater array of searchables
			for (int k = 0; k < size; k++) {
				searchables[k] = searchDirs.get(k);
			}
		}
		else{
			throw new Exception (indexRoot + " does not exist or is not a directory.");
		}
		return new ParallelMultiSearcher (searchables);
	}
	
	public void closeIndexDirectories() {
		// Null only if no local setup has run yet, as with remote searchables.
		if (searchDirs == null)
			return;
		for (IndexSearcher searchDir:searchDirs) {
			try {
				searchDir.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
