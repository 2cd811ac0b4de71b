/*
 * Starts a process that serves a set of Lucene indexes for remote searching over RMI. main loads
 * remote.properties from the classpath, or else from the working directory, sets the RMI host
 * name, then reads the port, binding name and index root. getSearchable opens each index found two
 * directory levels below that root, and main joins them in a ParallelMultiSearcher, wraps that in
 * a RemoteSearchable and binds it in a registry it creates on the configured port.
 */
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
 * 
 * Reads the properties of the RemoteSearcher(Host, BindingName, IndexDirectory names, port), and
 * Make them accessible over its network using RMI.
 * 
 */
public class RemoteSearcher {

  public static void main(String args[]) throws Exception {

    Logger log = Logger.getLogger(ResourceReader.class.getName());
    // Get the mem
    long memory = Runtime.getRuntime().maxMemory();

    // Read the resource file
    Properties myResource = new Properties();
    try {
      String rName = "remote.properties";
      URL url = null;
      try {
        // A failed classpath lookup leaves url null, which falls back to a file of that name in
        // the working directory.
        url = RemoteSearcher.class.getClassLoader().getResource(rName);
      } catch (Exception ex) {
        // let it be
        url = null;
      }
      InputStream is;
      if (null != url) {
        // The URL's path is opened as a plain file, so the resource must sit on the file system
        // rather than inside an archive.
        String fname = url.getFile();
        is = new FileInputStream(fname);
      } else {
        is = new FileInputStream(rName);
      }
      System.out.println(is.toString());
      myResource.load(is);
      myResource.list(System.out);
      is.close();
      if (null == myResource) {
        throw new Exception("Cannot instantiate resource bundle " + rName);
      }
    } catch (Exception e) {
      log.fatal("Error reading from properties file : " + e.getMessage());
      e.printStackTrace();
      // Any failure to read the properties ends the process here with status 0.
      System.exit(0);
    }

    String host = myResource.getProperty("host").trim();

    // Set before the searcher is exported so remote clients are told to connect to this host name.
    System.setProperty("java.rmi.server.hostname", host);

    boolean start = true;
    int port = -1;
    String bindingName = null;
    String indexDirectory = null;

    // A missing key or a non-numeric port throws here and ends in the "Nothing to host" exception.
    try {
      port = Integer.parseInt(myResource.getProperty("port").trim());
      bindingName = myResource.getProperty("bindingName").trim();
      indexDirectory = myResource.getProperty("indexDir").trim();
    } catch (Exception e) {
      start = false;
    }

    if (!start)
      throw new Exception("Nothing to host");

    if (start) {
      ParallelMultiSearcher parallelSearcher = new ParallelMultiSearcher(
          getSearchable(indexDirectory));
      RemoteSearchable searchable = new RemoteSearchable(parallelSearcher); // unicast.
      // The registry runs inside this JVM on the given port; binding fails if the name is already
      // bound.
      Registry registry = LocateRegistry.createRegistry(port);
      registry.bind(bindingName, searchable);
    }
    System.out.println(" Max memory            : " + (memory / (1024 * 1024)) + "MB");
    System.out.println(" Host                  : " + host);
    System.out.println();
    System.out.println(" Port           : " + port);
    System.out.println(" BindingName    : " + bindingName);
    System.out.println(" IndexDirectory : " + indexDirectory);
    System.out.println("\n Started ... \n");

  }

  /**
   * Expects the layout indexDir/<group>/<index>: every group entry passing the filter is listed,
   * and each subdirectory holding an existing index gets its own IndexSearcher. Throws when the
   * root is not a directory or no index is found; the readers opened here stay open for the life
   * of the process.
   */
  private static Searchable[] getSearchable(String indexDirectory) throws Exception {
    Searchable[] searchables = null;
    ArrayList<IndexSearcher> searchDirs = new ArrayList<IndexSearcher>();

    File indexRoot = new File(indexDirectory);
    if (indexRoot.exists() && indexRoot.isDirectory()) {
      File[] groupDirs = indexRoot.listFiles(new DiskovererFileNameFilter("", true));
      int countIndexDirs = groupDirs.length;
      for (int j = 0; j < countIndexDirs; j++) {
        File[] idxDirs = groupDirs[j].listFiles(new DiskovererFileNameFilter("", true));
        int no_of_indexes = idxDirs.length;
        Directory idxDir = null;
        for (int i = 0; i < no_of_indexes; i++) {
          if (idxDirs[i].isDirectory()) {
            idxDir = FSDirectory.getDirectory(idxDirs[i]);
            if (IndexReader.indexExists(idxDir)) {
              searchDirs.add(new IndexSearcher(IndexReader.open(idxDir)));
            }
          }
        }
      }
      int size = searchDirs.size();
      if (size == 0)
        throw new Exception("No index directory found in " + indexDirectory);
      searchables = new Searchable[size];
      for (int k = 0; k < size; k++)
        searchables[k] = searchDirs.get(k);
      return searchables;
    } else {
      throw new Exception(indexRoot + " does not exist or is not a directory.");
    }
  }
}
