/*
 * Accepts file names that end, ignoring case, with a fixed suffix, and can also require the entry
 * to be a directory. Names are lower-cased and trimmed before matching, and one specific name is
 * always rejected.
 */
package com.bellevo.diskoverer.core.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename Filter interface implementation to identify Index files and
 * non-index files
 */
public class DiskovererFileNameFilter implements FilenameFilter
{
    String endsWith;
    boolean isDirectory;
     
    public DiskovererFileNameFilter(String extn)
    {
        endsWith = extn.toLowerCase();
        isDirectory=false;
    }
    public DiskovererFileNameFilter(String extn,boolean isDirectory)
    {
    	endsWith = extn.toLowerCase();
    	this.isDirectory=isDirectory;
    	
    }
    
    public boolean accept(File dir, String name)
    {
    	try 
    	{
			// Directory mode resolves the entry under the canonical parent path; any error there,
			// or an entry that is not a directory, rejects the name.
			if(isDirectory && !new File(dir.getCanonicalPath()+"/"+name).isDirectory()){return false;}
		} catch (Exception e) 
		{
			return false;
		}
		
    	name = name.toLowerCase().trim();
        if(name.equals("nohop.out"))
            return false;
        
        if (name.endsWith(endsWith)) {
            return true;
        } else {
            return false;
        }
    }
}
