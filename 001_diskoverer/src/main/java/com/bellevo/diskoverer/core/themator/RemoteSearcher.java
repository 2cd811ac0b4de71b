package com.bellevo.diskoverer.core.themator;

import com.bellevo.diskoverer.core.common.DiskovererFileNameFilter;
import com.bellevo.diskoverer.core.common.ResourceReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ParallelMultiSearcher;
import org.apache.lucene.search.RemoteSearchable;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Serves every Lucene index found two directory levels under indexDir over RMI, using host, port
 * and bindingName from remote.properties.
 */
public class RemoteSearcher {
    public static void main(String[] args) throws Exception {
		
		Logger log = Logger.getLogger(ResourceReader.class.getName());

		long memory=Runtime.getRuntime().maxMemory();
		Properties myResource = new Properties();		
		try {
			String rName = "remote.properties";
		     URL url = null ;
			 try {
			     // The classpath copy of remote.properties is used when found; otherwise it is
			     // read from the working directory.
			     url = rName.getClass().getClassLoader().getResource(rName);
			 } catch ( Exception ex) {
		     }

		     InputStream is = null;
		     if (null != url) {
			        String fname = url.getFile();
			        is = new FileInputStream( fname);
		     } else {
		        is =  new FileInputStream(rName);
		     }

			System.out.println(is.toString());
			myResource.load(is);
			myResource.list(System.out);
			is.close();
			if(null == myResource) {
		           throw new Exception( "Cannot instantiate resource bundle " + rName);
		    }
		}
		catch(Exception e) {
			log.fatal( "Error reading from properties file : " + e.getMessage());
			e.printStackTrace();
			// A missing or unreadable properties file ends the process with exit status 0.
			System.exit( 0);
		}		
		
		
		String host = myResource.getProperty("host").trim();
		// Sets the host name that RMI stubs advertise to clients, so it must be reachable from
		// them.
		System.setProperty("java.rmi.server.hostname",host);

		boolean start = true;
		int port=-1;
		String bindingName=null;
		String indexDirectory=null;
		
		try {
		// A missing port, bindingName or indexDir stops startup with "Nothing to host".
		port= Integer.parseInt(myResource.getProperty("port").trim());
		bindingName=myResource.getProperty("bindingName").trim();
		indexDirectory = myResource.getProperty("indexDir").trim();
		}
		catch(Exception e) {
			start = false;
		}

		if(!start) 
			throw new Exception("Nothing to host");

		if(start) {
			ParallelMultiSearcher parallelSearcher = new ParallelMultiSearcher( getSearchable( indexDirectory));
			RemoteSearchable searchable = new RemoteSearchable( parallelSearcher);
			// Creates a new registry in this JVM on the configured port, so that port must be
			// free.
			Registry registry = LocateRegistry.createRegistry(port);
			registry.bind(bindingName, searchable);

		}
		System.out.println(" Max memory            : "+ memory/(1024*1024) + "MB");
		System.out.println(" Host                  : " + host );
		System.out.println();
		System.out.println(" Port           : " + port);
		System.out.println(" BindingName    : " + bindingName);
		System.out.println(" IndexDirectory : " + indexDirectory);
		System.out.println("\n Started ... \n");
    }

    /**
     * Scans indexDirectory/<group>/<index>: non-directories at the second level are skipped and
     * only directories holding a Lucene index are opened. At least one index is required.
     */
    private static Searchable[] getSearchable(String indexDirectory) throws Exception {
		Searchable[] searchables=null;
		ArrayList<IndexSearcher> searchDirs=new ArrayList<IndexSearcher>();
		File 	AbsDir = new File(indexDirectory);
		if(AbsDir.exists() && AbsDir.isDirectory()) {
	    	File[] AbsDirs = AbsDir.listFiles(new DiskovererFileNameFilter("",true));
	    	int countIndexDirs=AbsDirs.length;
	    	for(int j=0; j<countIndexDirs; j++) {
		        
		        File[] idxDirs = AbsDirs[j].listFiles(new DiskovererFileNameFilter("",true));
		        int no_of_indexes   = idxDirs.length;
		        
		        Directory idxDir = null;
		        
		        for(int i=0;i<no_of_indexes;i++) {         
		            if(!idxDirs[i].isDirectory()) {
		                continue;
		            }
		            
		            idxDir      = FSDirectory.getDirectory(idxDirs[i]);
	                
		            if(IndexReader.indexExists(idxDir)) {
		                searchDirs.add(new IndexSearcher(IndexReader.open(idxDir)));
		            }
		        }
	    	}

		   int size=searchDirs.size();
	
		   if(size==0) throw new Exception("No index directory found in "+indexDirectory);
	
		   searchables=new Searchable[size];
		   for(int k=0; k<size; k++) {
				searchables[k] = searchDirs.get(k);
		   }
		} else {
	    	throw new Exception(AbsDir+ " does not exist or is not a directory.");
		}
	            
		return searchables;
	}
}
