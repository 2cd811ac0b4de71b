/*
 * Serves string values from named .properties sets, loading each set the first time it is used and
 * caching it for later reads and writes. getValue and setValue default to the set named
 * diskoverer. The synchronized variants load an uncached set through loadProperty, then read or
 * overwrite the key in memory only; setValue never writes back to a file.
 */
package com.bellevo.diskoverer.core.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ResourceReader 
{
	private static final ResourceReader instance = makeInstance();
	private static Logger log;
	private static HashMap<String, Properties> properties;
	
	private static ResourceReader makeInstance() 		
	{
	  try 
	  {
		properties = new HashMap<String, Properties>();
	    return new ResourceReader();
	  } 
	  catch (Exception e) 
	  {
	    log.fatal("ResourceReader failed to instantiate due to " + e.getMessage());
		return null;
	  }
	}
	
	public static ResourceReader getInstance()
	{
		return instance;
	}
	
	private ResourceReader() throws Exception
	{
		log = Logger.getLogger(ResourceReader.class.getName());
		properties = new HashMap<String, Properties>();
	}
	
	public String getValue(String key)
	{
		return getValue(key, "diskoverer");
	}
	
	private void loadProperty(String property){
		Properties myResource = new Properties();
		try
		{
			InputStream is;
			String rName = property + ".properties";
			// For set name n, n.properties is looked up on the classpath first, then opened
			// relative to the working directory.
			URL url = getClass().getClassLoader().getResource(rName);
			if (null != url) {
				// Read through the URL, so a file inside a jar on the classpath is found too.
				is = url.openStream();
			}
			else {
				is = new FileInputStream(rName);
			}
			myResource.load(is);
			is.close();
			if (null == myResource) { throw new Exception("Cannot instantiate resource bundle " + rName); }
		}
		catch (Exception e) 
		{
			log.fatal("Error reading from properties file : " + e.getMessage());
			e.printStackTrace();
		}
	    // The set is cached even when loading failed, so a missing file leaves an empty set whose
	    // lookups return null, and that file is not read again.
	    properties.put(property, myResource);
	}
	
	public synchronized String getValue(String key, String property)
	{
	    if(!properties.containsKey(property)){
	    	loadProperty(property);
	    }
	    return properties.get(property).getProperty(key);
	}
	
	public void setValue(String key, String value){
		setValue(key, value, "diskoverer");
	}
	
	public synchronized void setValue(String key, String value, String property){
		if(!properties.containsKey(property)){
			loadProperty(property);
		}
		properties.get(property).setProperty(key, value);

	}
}
