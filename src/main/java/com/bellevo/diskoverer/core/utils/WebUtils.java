package com.bellevo.diskoverer.core.utils;

import com.sun.cnpi.rss.elements.Item;
import com.sun.cnpi.rss.elements.Rss;
import com.sun.cnpi.rss.parser.RssParser;
import com.sun.cnpi.rss.parser.RssParserFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * WebUtils Common functions
 */
public class WebUtils
{
	private static Logger log = Logger.getLogger(WebUtils.class);
	
	/**
	 * Simple returns true of link refers to email address. 
	 * @param url
	 * @return boolean
	 */
	public static boolean isMailTo(URL url)
	{
		return(isMailTo(url.toString()));
	}
	
	/**
	 * Simple returns true of link refers to email address. 
	 * @param url
	 * @return boolean
	 */
	public static boolean isMailTo(String url)
	{
		if(url==null)
			return false;
		
		url = url.toLowerCase();
		return(url.indexOf("mailto:")!=-1);
	}
	
	/**
	 * Simple returns true of link refers to java Script. 
	 * @param url
	 * @return boolean
	 */
	public static boolean isJavaScript(URL url)
	{
		return(isJavaScript(url.toString()));
	}
	
	/**
	 * Simple returns true of link refers to java Script. 
	 * @param url
	 * @return boolean
	 */
	public static boolean isJavaScript(String url)
	{
		if(url==null)
			return false;
		
		url = url.toLowerCase();
		return(url.indexOf("javascript:")!=-1);
	}
	
	/**
	 * Downloads resource pointed by an URL to a local file. 
	 * @param url
	 * @param pathFName
	 * @return boolean
	 * @throws Exception 
	 */
	public static boolean download(URL url,String pathFName) throws Exception
	{
		// The cast throws ClassCastException for URLs that are not http or https.
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		log.info("Opening URL::");
		conn.connect();
		String resp = conn.getResponseMessage();
		// Both the reason phrase and the raw status line must indicate 200. getResponseMessage may
		// return null, which throws here.
		if(!resp.equals("OK"))
			return false;
		String respStr = conn.getHeaderField(0);
		if(!respStr.contains("200"))
			return false;
		InputStream in = conn.getInputStream();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(pathFName));
		byte[] buffer = new byte[1024];
		long numWritten = 0L;
		int numRead = 0;
		try {
			while ((numRead = in.read(buffer)) != -1) 
			{
				out.write(buffer, 0, numRead);
				numWritten += numRead;
			}
		} catch (IOException e) {
			// A failed read or write still closes both streams and the connection
			out.close();
			in.close();
			conn.disconnect();
			throw e;
		}
		// getContentLength is -1 when the length is unknown, so this check passes. A short body
		// deletes the partial file.
		if(numWritten < conn.getContentLength())
		{
			log.info("Content was not fully downloaded");
			out.close();
			in.close();
			conn.disconnect();
			File file = new File(pathFName);
			file.delete();
			return false;
		}
		out.close();
		in.close();
		conn.disconnect();
		return true;
	}
	
	
	/**
	 * Utility to get text from link.
	 * @param link
	 * @return String
	 */
	public static String getContentFromLink(URL link)
	{
		StringBuilder websiteData = new StringBuilder("");
		try
		{
			URLConnection linkConn = link.openConnection();
			// A length of -1 (unknown) goes on to read. Only an explicit zero returns null.
			if(linkConn.getContentLength()==0)
				return null;
			if(!StringUtils.isStringNull(linkConn.getContentType()) && !linkConn.getContentType().startsWith("text/html"))
				return null;
			// openStream opens a second connection; it does not reuse linkConn, so the header
			// check and the body come from different requests.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(link.openStream()))) {
				String line = "";
				while ((line = in.readLine()) != null)
					websiteData.append(line+"\n");
			}
		}
		catch(IOException e)
		{
			// Errors are appended after any data already read, and the result is still returned as
			// content.
			websiteData.append("*ERROR : "+e);
		}
		catch(Exception e)
		{
			websiteData.append("*ERROR : "+e);
		}
		return websiteData.toString();
	}
	
	/**
	 * Get the RSS links from the website.
	 * @param link
	 * @return
	 */
	public static HashMap<String,String> getRSSFeeds(URL link)
	{
		HashMap<String,String> feedLinks = new HashMap<String,String>();
		try
		{
			/**
			 * Using the RSS parser
			 */
			RssParser parser = RssParserFactory.createDefault();
			Rss rss = parser.parse(link);
			@SuppressWarnings("rawtypes")
			Collection items = rss.getChannel().getItems();
			if (items != null && !items.isEmpty())
			{
				for (@SuppressWarnings("rawtypes") Iterator i = items.iterator(); i.hasNext();) 
				{
					Item item = (Item) i.next();
					// If getGuid returns null, this throws, and the whole method falls back to the
					// body scan below. Links are map keys with empty values, so duplicates
					// collapse.
					String strLink = item.getGuid().toString();
					if(StringUtils.isStringNull(strLink))
						strLink = item.getLink().toString();
					feedLinks.put(strLink,"");
				}
			}
		}
		catch(Exception e)
		{
			log.info("In getRSSFeeds Exception : "+e);
			feedLinks.clear();
			/**
			 * If everything fails try to get the links by parsing the body
			 */
			String contents = WebUtils.getContentFromLink(link,0);
			// A failed fetch returns its error text, which counts as no content too.
			if(StringUtils.isStringNull(contents) || contents.contains("*ERROR : "))
			{
				log.info("In getRSSFeeds :  No Content");
				feedLinks.clear();
				// The "NULL" entry tells callers that nothing could be fetched, which keeps this
				// case apart from an empty map.
				feedLinks.put("NULL", "NULL");
			}
			else
			{
				HashSet<String> hs = StringUtils.getTagValues(contents, "link");
				Iterator<String> itr = hs.iterator();
				while(itr.hasNext())
				{
					String strLink = itr.next();
					feedLinks.put(strLink,"");
				}
			}
		}
		return feedLinks;
	} 
	
	/**
	 * Utility to get text from link.
	 * @param link
	 * @param flag when 0 the content type is not checked
	 * @return String
	 */
	public static String getContentFromLink(URL link,int flag)
	{
		StringBuilder websiteData = new StringBuilder("");
		try
		{
			URLConnection connection  = link.openConnection();
			connection.setRequestProperty("Accept-Language", "en-us");
			connection.setRequestProperty ( "Content-Type", "application/x-www-form-urlencoded" ) ;
			connection.setRequestProperty ( "User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1a3) Gecko/20060530 Firefox/2.0a3" ) ;
			// Reading getContentLength connects, so request properties must be set before this
			// line.
			if(connection.getContentLength()==0)
				return null;
			if((flag!=0) && !StringUtils.isStringNull(connection.getContentType()) && !connection.getContentType().startsWith("text/html"))
				return null;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				String line = "";
				while ((line = in.readLine()) != null)
					websiteData.append(line+"\n");
			}
		}
		catch(IOException e)
		{
			websiteData.append("*ERROR : "+e);
		}
		catch(Exception e)
		{
			websiteData.append("*ERROR : "+e);
		}
		return websiteData.toString();
	}
	
}
