/*
 * Crawls outward from one start URL in breadth-first order, up to a set link depth, and collects
 * the URLs it reaches. startCrawl fetches the start page. searchForAHrefs, and searchForFrames
 * when frames are enabled, turn each link into an absolute URL and queue it one depth deeper.
 * crawlLink takes queued entries first in, first out, and records, expands or drops each one by
 * its depth. canISearch screens every candidate against the results map, the pending map, the
 * protocol and the site check.
 */
package com.bellevo.diskoverer.core.crawler;

import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.utils.StringUtils;
import com.bellevo.diskoverer.core.utils.WebUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public class Makdee {
	private URL base_url;
	private int pageLinkDepth;
	private boolean skipRobotsTxt;
	private boolean framesFreindly;
	private boolean crawlExtSites;

	/**
	 * Every URL recorded by crawlLink is a key here, with an empty-string value. startCrawl
	 * returns this map and never clears it, so a second crawl skips URLs already listed.
	 */
	public HashMap<String, String> MASTER_URL_LIST = new HashMap<String, String>();
	/**
	 * Its keys mirror the URLs in URLsWIP, so canISearch can refuse an already queued URL with one
	 * lookup instead of scanning the list.
	 */
	public HashMap<String, String> URLsWIPMap = new HashMap<String, String>();
	private ArrayList<URLMakdee> URLsWIP = new ArrayList<URLMakdee>();

	public static final String DISALLOW = "Disallow:";

	private static Logger log = Logger.getLogger(Makdee.class);

	/**
	 * Defaults are depth 1, robots.txt not consulted, frames ignored and other sites allowed. Only
	 * the start page is fetched, and its links are recorded without being fetched.
	 */
	public Makdee(URL baseURL) {
		base_url = baseURL;
		pageLinkDepth = 1;
		skipRobotsTxt = true;
		framesFreindly = false;
		crawlExtSites = true;
	}

	public Makdee(URL baseURL, int pgLinkDepth, boolean robotsTxt, boolean searchInsideFrames, boolean crawlExtSite) {
		base_url = baseURL;
		pageLinkDepth = pgLinkDepth;
		skipRobotsTxt = robotsTxt;
		framesFreindly = searchInsideFrames;
		crawlExtSites = crawlExtSite;
	}
	
	private String getBaseHref(String webSiteData) {
		if (StringUtils.isStringNull(webSiteData))
			return null;
		
		// The greedy group runs to the last '">' on the same line, since '.' does not cross line
		// breaks. With no match the result is the empty string rather than null.
		Pattern linkPat1 = Pattern.compile("<base href=\"(.*)\">", Pattern.CASE_INSENSITIVE);
		Matcher mat1 = linkPat1.matcher(webSiteData);
		String strLink = "";

		if (mat1.find())
			strLink = mat1.group(1).trim();
		
		return strLink;
	}

	private boolean isExternalSite(URL link) {
		String linkDom = link.getAuthority().trim();
		String base_urlDom = base_url.getAuthority().trim();

		int startDot = 0;
		int endDot = 0;
		
		startDot = linkDom.indexOf(".") + 1;
		endDot = linkDom.indexOf(".", startDot);
		
		if (endDot == -1) {
			endDot = startDot;
			startDot = 0;
		}
		linkDom = linkDom.substring(startDot, endDot);
		startDot = 0;
		endDot = 0;

		startDot = base_urlDom.indexOf(".") + 1;
		endDot = base_urlDom.indexOf(".", startDot);
		
		if (endDot == -1) {
			endDot = startDot;
			startDot = 0;
		}
		base_urlDom = base_urlDom.substring(startDot, endDot);

		if (linkDom.equals(base_urlDom))
			return false;
		else {
			return true;
		}
	}

	private boolean presentInURLsWIPMap(URL url) {
		return URLsWIPMap.containsKey(url.toString());
	}
	
	/**
	 * Text that StringUtils.isStringNull accepts, or that cannot be parsed as a URL, is refused.
	 */
	private boolean canISearch(String urlString) {
		if (StringUtils.isStringNull(urlString))
			return false;
		
		URL link = null;
		
		try {
			link = new URL(urlString);
		} catch (MalformedURLException e) {
			return false;
		}

		return canISearch(link);
	}

	private boolean canISearch(URL link) {
		if (link != null) {
			// Only the exact lowercase protocol "http" passes, so https links are refused.
			if (link.getProtocol().compareTo("http")!=0)
				return false;

			if (MASTER_URL_LIST.containsKey(link.toString()))
				return false;

			if (presentInURLsWIPMap(link))
				return false;

			if (crawlExtSites == false && isExternalSite(link))
				return false;

			if (skipRobotsTxt) {
				return true;
			} else if (skipRobotsTxt == false && isRobotSafe(link)) {
				return true;
			} else {
				return true;
			}

		} else {
			return false;
		}
	}

	/**
	 * Fetches robots.txt from the same host over http, reading it in 1000-byte chunks decoded with
	 * the platform default charset. If that URL cannot be built or read, the page is treated as
	 * allowed.
	 */
	private boolean isRobotSafe(URL url) {
		String strRobot = "http://" + url.getHost() + "/robots.txt";
		URL urlRobot = null;

		try {
			urlRobot = new URL(strRobot);
		} catch (MalformedURLException e) {
			return true;
		}

		String strCommands;

		try {
			InputStream urlRobotStream = urlRobot.openStream();

			byte b[] = new byte[1000];
			int numRead = urlRobotStream.read(b);
			strCommands = numRead == -1 ? "" : new String(b, 0, numRead);

			while (numRead != -1) {
				numRead = urlRobotStream.read(b);

				if (numRead != -1) {
					String newCommands = new String(b, 0, numRead);
					strCommands += newCommands;
				}
			}
			urlRobotStream.close();

		} catch (IOException e) {
			return true;
		}

		String strURL = url.getFile();

		int index = 0;
		// Every Disallow value anywhere in the file is tested, whatever agent section it sits in.
		// A page is refused when its path and query start with that value, e.g. "Disallow:
		// /private" refuses "/private/a.html".
		while ((index = strCommands.indexOf(DISALLOW, index)) != -1) {
			index += DISALLOW.length();
			String strPath = strCommands.substring(index);
			StringTokenizer st = new StringTokenizer(strPath);

			// When only whitespace follows the last "Disallow:", the scan ends.
			if (!st.hasMoreTokens())
				break;

			String strBadPath = st.nextToken();

			if (strURL.indexOf(strBadPath) == 0)
				return false;
		}

		return true;
	}

	private void searchForAHrefs(String webSiteData, URL baseUrl, int depth) {
		int cnt = 0;

		if (StringUtils.isStringNull(webSiteData))
			return;

		String host = baseUrl.getHost();

		if (StringUtils.isStringNull(host))
			return;
		
		// The page's base href is the prefix for root-relative links; when the page has none, the
		// site root is used.
		String baseHref = getBaseHref(webSiteData);

		// Inside the brackets '|' and '^' are literal characters, so a link value stops at a
		// quote, whitespace, '>', '|' or '^'.
		Pattern aHrefPat = Pattern.compile("<a.*?href=[\"|']{0,1}([^\"|^'|^\\s|^>]*)[\"|']{0,1}.*?>.*?[</a>]*",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher aHrefMatcher = aHrefPat.matcher(webSiteData);

		if (StringUtils.isStringNull(baseHref))
			baseHref = "http://" + host + "/";

		String strLink = "";
		// A bare host is taken as its root folder, so relative links resolve below it.
		String baseUrlStr = baseUrl.getPath().length() == 0 ? baseUrl + "/" : baseUrl.toString();

		while (aHrefMatcher.find()) {
			strLink = aHrefMatcher.group(1).trim();

			if (WebUtils.isMailTo(strLink.toLowerCase())) {
				continue;
			} else if (WebUtils.isJavaScript(strLink.toLowerCase())) {
				continue;
			} else if (strLink.startsWith("http")) {
			}else if(strLink.startsWith("//")){
				// Protocol-relative link
				strLink = "http:" + strLink;
			} else if (strLink.startsWith("/")) {
				strLink = baseHref + strLink.substring(1);
			} else {
				strLink = baseUrlStr.substring(0, baseUrlStr.lastIndexOf("/") + 1) + strLink;
			}

			URL l = null;
			try {
				l = new URL(strLink);
			} catch (MalformedURLException e) {
				// An unparsable link ends the scan of this page, so any links after it are not
				// queued.
				return;
			}

			// An accepted link goes into the pending map at once, so a repeat of it later on the
			// same page is refused.
			if (canISearch(l)) {
				URLsWIP.add(new URLMakdee(l, depth + 1));
				URLsWIPMap.put(l.toString(), "");
				cnt++;
			}
		}
	}

	private void searchForFrames(String webSiteData, URL baseUrl, int depth) {
		
		if (StringUtils.isStringNull(webSiteData))
			return;

		String host = baseUrl.getHost();

		if (StringUtils.isStringNull(host))
			return;

		String baseHref = getBaseHref(webSiteData);

		if (StringUtils.isStringNull(baseHref))
			baseHref = "http://" + host + "/";

		// Resolves links as searchForAHrefs does, except that each link is lowercased first and
		// there is no protocol-relative case.
		Pattern framePat = Pattern.compile("<frame.*?src=[\"|']{0,1}([^\"|^'|^\\s|^>]*)[\"|']{0,1}.*?>.*?[</a>]*",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher frameMatcher = framePat.matcher(webSiteData);

		String strLink = "";
		// A bare host is taken as its root folder, so relative links resolve below it.
		String baseUrlStr = baseUrl.getPath().length() == 0 ? baseUrl + "/" : baseUrl.toString();

		while (frameMatcher.find()) {
			strLink = frameMatcher.group(1).trim().toLowerCase();

			if (WebUtils.isMailTo(strLink.toLowerCase()))
				continue;
			else if (WebUtils.isJavaScript(strLink.toLowerCase()))
				continue;
			else if (strLink.startsWith("http"))
				;
			else if (strLink.startsWith("/"))
				strLink = baseHref + strLink.substring(1);
			else
				strLink = baseUrlStr.substring(0, baseUrlStr.lastIndexOf("/") + 1) + strLink;

			URL l = null;
			try {
				l = new URL(strLink);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}

			if (canISearch(l)) {
				URLsWIP.add(new URLMakdee(l, depth + 1));
				URLsWIPMap.put(l.toString(), "");
			}
		}
	}

	/**
	 * Cuts the page from just before name="anchorTag" to just before the next name=" and wraps
	 * that part, with the page title, in a minimal HTML shell. Returns null when the anchor is
	 * missing or sits at index 0.
	 */
	private String processHTMLAnchorContent(String text, String anchorTag) {
		String tmpText = text;
		
		int posBeg = tmpText.indexOf("name=\"" + anchorTag + "\"");
		int posEnd = tmpText.indexOf("name=\"", posBeg + 1);
		
		if (posEnd == -1)
			posEnd = tmpText.length();
		else
			posEnd -= 3;
		
		if (posBeg == -1 || posBeg == 0)
			return null;
		
		// Both ends move back three characters, e.g. a match at index 120 starts the cut at 117.
		posBeg -= 3;
		String titleTag = UtilityFunctions.matchTag(tmpText, "title");

		if (posBeg != 0 && posEnd != 0)
			tmpText = "<HTML><TITLE>" + titleTag + "</TITLE><BODY>" + tmpText.substring(posBeg, posEnd);

		return tmpText;
	}

	/**
	 * Returns null for a declared Content-Length of 0 or a declared type other than text/html. An
	 * unknown length (-1) or a missing type is let through, and the body is then read line by
	 * line, each line ending in "\n".
	 */
	public String getContentFromLink(URL link) {
		BufferedReader in;
		StringBuilder websiteData = new StringBuilder("");

		try {
			// This connection is used only for its headers; the body comes from a second request
			// through link.openStream().
			URLConnection linkConn = link.openConnection();
			
			if (linkConn.getContentLength() == 0) { // Zero Content Length
				log.debug("	Content Length is ZERO :" + link.toString());
				return null;
			}

			if (StringUtils.isStringNull(linkConn.getContentType())) {
			} else {
				if (!linkConn.getContentType().startsWith("text/html")) { // NOT HTML
					log.debug("	Content Type is not text/html : " + link.toString());
					return null;
				}
			}

			in = new BufferedReader(new InputStreamReader(link.openStream()));
			String str = "";

			while ((str = in.readLine()) != null)
				websiteData.append(str + "\n");
			
			in.close();

			if (websiteData != null) {
				String linkStr = link.toString();
				
				// For a URL with a fragment, the anchor section is appended after the whole page
				// rather than replacing it.
				if (linkStr.contains("#")) {
					String anchorTag = linkStr.substring(linkStr.indexOf("#") + 1);
					String anchorStr = processHTMLAnchorContent(websiteData.toString(), anchorTag);
					
					if (StringUtils.isStringNull(anchorStr)) {
					} else {
						websiteData.append(anchorStr);
					}
				}
			}
			
		} catch (IOException e) {
			// On failure the text read so far plus an "*ERROR : " note is returned, so callers get
			// a non-empty string rather than null.
			websiteData.append("*ERROR : " + e);
		} catch (Exception e) {
			websiteData.append("*ERROR : " + e);
		}
		
		return websiteData.toString();
	}

	/**
	 * Taking from the front gives breadth-first order. The list must not be empty.
	 */
	private URLMakdee getFirstURLFromList() {
		URLMakdee linkObj = URLsWIP.get(0);
		URLsWIP.remove(0);
		return linkObj;
	}

	/**
	 * With pageLinkDepth 2, start-page links arrive at depth 1 and are fetched and expanded. Their
	 * links arrive at depth 2 and are only recorded, and anything deeper is logged and dropped.
	 */
	private void crawlLink(URLMakdee link) {
		URL url = link.getUrl();

		if (link.getDepth() == pageLinkDepth) {
			MASTER_URL_LIST.put(url.toString(), "");
			log.debug("Depth:" + link.getDepth() + " : " + url.toString());
		} else if (link.getDepth() < pageLinkDepth) {
			String siteContent = getContentFromLink(url);
			
			// A page that yields no content, such as a non-HTML one, is not recorded.
			if (StringUtils.isStringNull(siteContent))
				return;
			
			MASTER_URL_LIST.put(url.toString(), "");
			log.info("Depth:" + link.getDepth() + " : " + url.toString());

			searchForAHrefs(siteContent, url, link.getDepth());
			
			if (framesFreindly)
				searchForFrames(siteContent, url, link.getDepth());
			
		} else {
			log.debug("CurrentLinkDepth : " + link.getDepth() + "PageLinkDepth : " + pageLinkDepth + " URLsWIP.size() " + URLsWIP.size());
		}

	}

	/**
	 * Returns null when pageLinkDepth is 0 or the start page yields no content. If canISearch
	 * refuses the start URL, the results map is returned unchanged. The start URL itself is not
	 * recorded unless some page links back to it.
	 */
	public HashMap startCrawl() {
		log.debug("Crawling Started   : " + StringUtils.getSystemTimeStr("yyyyMMdd-hhmmssSSS"));
		long startCrawlTime = System.currentTimeMillis();

		if (pageLinkDepth == 0) {
			log.info("Page Link Depth is 0 - Not proceeding with the crawl");
			return null;
		} else {
			if (canISearch(base_url)) {
				String siteContent = getContentFromLink(base_url);
				
				if (StringUtils.isStringNull(siteContent))
					return null;

				searchForAHrefs(siteContent, base_url, 0);
				
				if (framesFreindly)
					searchForFrames(siteContent, base_url, 0);
				
				log.info("# URLs from " + base_url + ": " + URLsWIP.size());

				// crawlLink appends to URLsWIP while this loop runs, so the loop ends only when no
				// new links turn up.
				while (URLsWIP.size() > 0)
					crawlLink(getFirstURLFromList());

				URLsWIPMap.clear();
				URLsWIP.clear();
			} else {
				log.info("Base Url is not crawlable");
			}
		}
		
		log.debug("Crawling Ended   : " + StringUtils.getSystemTimeStr("yyyyMMdd-hhmmssSSS"));
		log.info("Total Crawl Time : " + UtilityFunctions.getFormattedTime(System.currentTimeMillis() - startCrawlTime));
		
		return MASTER_URL_LIST;
	}
}
