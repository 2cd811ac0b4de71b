/*
 * Gathers links to crawl from web pages. getURLsFromLink fetches a page through getDataFromLink
 * and records it in URLsAlreadySearched. It then lowercases the HTML and adds absolute http links
 * from anchors and frames to URLsToBeSearched when they match the given pattern. Before any link
 * is added, isOKSearchURL rejects non-http URLs and those already searched or queued, so neither
 * collection gains repeats this way. urlData holds the raw text of the most recent fetch, or null
 * if the fetch failed.
 */
package com.bellevo.diskoverer.core.crawler;

import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class GenericCrawler {
	private static Logger log = Logger.getLogger(GenericCrawler.class);
	/**
	 * Keys are fetched page URLs; values are always empty strings, so the map serves as a set.
	 */
	public HashMap<String, String> URLsAlreadySearched = new HashMap<String, String>();
	public ArrayList<String> URLsToBeSearched = new ArrayList<String>();
	private String urlData; // websiteData
	public HashMap<String, String> pageURLs = new HashMap<String, String>();

	/**
	 * Returns the first <base href="..."> value, or an empty string if none is found; the greedy
	 * group runs to the last "> on that line.
	 */
	private String getForBaseHref(String webSiteData) {
		Pattern linkPat1 = Pattern.compile("<base href=\"(.*)\">",
				Pattern.CASE_INSENSITIVE);
		Matcher mat1 = linkPat1.matcher(webSiteData);
		String strLink = "";
		if (mat1.find()) {
			strLink = mat1.group(1).trim();
			log.debug("\tBaseHref ::" + strLink);
		}
		return strLink;
	}

	/**
	 * Cuts the page down to one named anchor's section, from three characters before name="anchor"
	 * to three before the next name=", or to the end. With the anchor at 40 and the next name at
	 * 70, it keeps substring(37, 67), wrapped in a minimal HTML page with the page title. Returns
	 * null if the anchor is absent or at position 0.
	 */
	private static String processHTMLAnchorContent(String text, String anchorTag) {
		String tmpText = text;
		int posBeg = tmpText.indexOf("name=\"" + anchorTag + "\"");
		int posEnd = tmpText.indexOf("name=\"", posBeg + 1);
		if (posEnd == -1)
			posEnd = tmpText.length();
		else
			posEnd -= 3;
		if (posBeg != -1 && posBeg != 0) {
			posBeg -= 3;
			String titleTag = UtilityFunctions.matchTag(tmpText, "title");
			// Ensure that the anchor lies within the document
			if (posBeg != 0 && posEnd != 0) {
				tmpText = "<HTML><TITLE>" + titleTag + "</TITLE><BODY>"
						+ tmpText.substring(posBeg, posEnd);
			}
		} else {
			return null;
		}
		return tmpText;
	}

	/**
	 * Returns the body with lines joined by \n, or null if the reported length is 0, the type is
	 * not text/html, or anything throws. A missing content type throws and so also yields null.
	 * For a URL with a #fragment, only that anchor's section is returned, which may itself be
	 * null.
	 */
	public String getDataFromLink(URL link) {

		String websiteData = "";
		try {
			URLConnection linkConn = link.openConnection();
			linkConn.setRequestProperty("Accept-Language", "en-us");
			linkConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			linkConn.setRequestProperty("User-Agent", "Mozilla/4.0 ");

			if (linkConn.getContentLength() == 0) {
				return null;
			} else if (!linkConn.getContentType().startsWith("text/html")) {
				// Ensure no garbage is received.
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(
					linkConn.getInputStream()));
			String str = "";
			while ((str = in.readLine()) != null) {
				websiteData += str + "\n";
			}
			in.close();
			// Parsing the content of an HTML Anchor within the same page
			// Note this HTML anchor is different from an A HREF tag
			if (websiteData != null) {
				String linkStr = link.toString();
				if (linkStr.contains("#")) {
					String anchorTag = linkStr.substring(linkStr.indexOf("#"));
					anchorTag = anchorTag.substring(1);
					websiteData = processHTMLAnchorContent(websiteData,
							anchorTag);
				}
			}
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
		return websiteData;
	}

	private void searchForFrames(String webSiteData, String host,
			String pattern) {
		int index = 0;
		String strLink = "";
		while ((index = webSiteData.indexOf("<frame", index)) != -1) {
			if ((index = webSiteData.indexOf("src=", index)) == -1)
				break;

			index = index + 4;
			String remaining = webSiteData.substring(index);
			StringTokenizer st = new StringTokenizer(remaining, "\t\n\r\">#");
			strLink = st.nextToken();
			if (!strLink.startsWith("/") && !strLink.startsWith("http"))
				strLink = "/" + strLink;

			if (strLink.startsWith("/"))
				strLink = "http://" + host + strLink;
			if (isOKSearchURL(strLink)) {
				if (strLink.contains(pattern)) {
					this.URLsToBeSearched.add(strLink.trim());
				}
			}
		}

	}

	/**
	 * Returns false if strLink is null or empty; otherwise true if pattern is
	 * null or empty or pattern exists in strLink, else false.
	 * 
	 * @param strLink
	 * @param pattern
	 */
	public boolean patternInLink(String strLink, String pattern) {
		if (strLink == null || strLink.equals("")) {
			return false;
		} else if (pattern == null || pattern.equals(""))
			return true;

		// Here the pattern is a case-insensitive regex that may match anywhere in the link.
		Pattern linkPat1 = Pattern.compile(pattern,
				Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher mat1 = linkPat1.matcher(strLink);
		if (mat1.find()) {
			return true;
		}
		return false;
	}

	private void searchForAHrefsRegEx(String webSiteData, String host,
			String pattern, String baseLink) {
		log.debug("Start Searching for Links(A HREF)");
		Pattern linkPat1 = Pattern
				.compile(
						"<a.*?href=[\"|']{0,1}([^\"|^'|^\\s|^>]*)[\"|']{0,1}.*?>.*?[</a>]*",
						Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher mat1 = linkPat1.matcher(webSiteData);
		String strLink = "";
		String baseHref = getForBaseHref(webSiteData);
		if (baseHref == null || baseHref.equals(""))
			baseHref = "http://" + host + "/";

		while (mat1.find()) {
			strLink = mat1.group(1).trim();
			if (strLink.toLowerCase().startsWith("mailto:"))
				continue;
			if (!strLink.startsWith("http")) {
				if (strLink.startsWith("/")) {
					// The leading slash is dropped because baseHref is expected to end with one,
					// as the fallback does.
					strLink = baseHref + strLink.substring(1);
				} else {
					strLink = baseLink.substring(0,
							baseLink.lastIndexOf("/") + 1)
							+ strLink;
				}
			}
			try {
				URL url = new URL(strLink);
				if (patternInLink(url.getFile(), pattern)
						&& isOKSearchURL(strLink)) {
					this.URLsToBeSearched.add(strLink.trim());
				}
			} catch (MalformedURLException e) {

			}
		}
		log.debug("End Searching for Links(A HREF)");
	}

	private void searchForAHrefsRegEx(String webSiteData, String host,
			String pattern, String baseLink, String pageRegex) {
		searchForAHrefsRegEx(webSiteData, host, pattern, baseLink);
	}

	/**
	 * get All URLs within the current page
	 * 
	 * @param link
	 */
	public void getURLsFromLink(URL link, String pattern) {

		String webSiteData = getDataFromLink(link);
		this.setUrlData(webSiteData);
		if (webSiteData != null) {
			URLsAlreadySearched.put(link.toString(), "");
			webSiteData = webSiteData.toLowerCase();
			searchForAHrefsRegEx(webSiteData, link.getHost(), pattern,
					link.toString());
			searchForFrames(webSiteData, link.getHost(), pattern);
		}
	}

	/**
	 * get All URLs within the current page
	 * 
	 * @param link
	 */
	public void getURLsFromLink(URL link, String pattern, String pageRegEx) {

		String webSiteData = getDataFromLink(link);
		this.setUrlData(webSiteData);
		if (webSiteData != null) {
			URLsAlreadySearched.put(link.toString(), "");
			webSiteData = webSiteData.toLowerCase();
			searchForAHrefsRegEx(webSiteData, link.getHost(), pattern,
					link.toString(), pageRegEx);
			searchForFrames(webSiteData, link.getHost(), pattern);
		}
	}

	/**
	 * Strings that do not parse as URLs are rejected before the checks on the URL.
	 */
	public boolean isOKSearchURL(String stringLink) {
		URL link;
		try {
			link = new URL(stringLink.trim());
		} catch (MalformedURLException e) {
			return false;
		}

		return this.isOKSearchURL(link);
	}

	public boolean isOKSearchURL(URL link) {
		if (link == null)
			return false;

		// Must be over HTTP
		if (link.getProtocol().compareTo("http") != 0) {
			return false;
		}

		if (URLsAlreadySearched.containsKey(link.toString())) {
			return false;
		}

		// A linear search of the list, so each check costs more as the queue grows.
		if (URLsToBeSearched.contains(link.toString())) {
			return false;
		}

		return true;
	}

	// getters and setters
	public String getUrlData() {
		return urlData;
	}

	public void setUrlData(String urlData) {
		this.urlData = urlData;
	}
}
