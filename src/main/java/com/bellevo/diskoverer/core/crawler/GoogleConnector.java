package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTag;

import com.bellevo.diskoverer.core.common.ResourceReader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Class to create query to google restrict retrived outlinks to authority site
 */
public class GoogleConnector extends GenericConnector {
	/**
	 * NUM_RESULTS is read from the resource file and falls back to 20 when absent; a value that is
	 * not an integer throws NumberFormatException while the object is built.
	 */
	private final int numresults = ResourceReader.getInstance().getValue(
			"NUM_RESULTS") != null ? Integer.parseInt(ResourceReader.getInstance().getValue(
			"NUM_RESULTS")) : 20;

	private int resultCnt;

	private String GOOGLE_SITESEARCH = "http://www.google.com/search?sitesearch=%SITE%&q=%QUERY%&num="
			+ Integer.toString(numresults);

	private static final String GOOGLE_BASEURL = "http://www.google.com/";

	private String authoritySite;

	public GoogleConnector(SiteInfo info) {
		super(info);
		try {
			authoritySite = new URL(info.site).getAuthority();
			System.out.println("Authority site:>" + authoritySite);
		} catch (MalformedURLException e) {
			log.info(e.getMessage());
			System.out.println("Exception:>" + e.getMessage());
			authoritySite = info.site;
		}

		resultCnt = 0;
	}

	@Override
	public void process() 
	{
		// Sets the user agent system property before any page is fetched in this run.
		System.setProperty("httpclient.useragent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3a) Gecko/20021207");

		// The placeholder is replaced in the field itself, so only the first call to process()
		// substitutes the site; later calls find no %SITE% left.
		GOOGLE_SITESEARCH = GOOGLE_SITESEARCH.replace("%SITE%", information.site);

		// Every whitespace character becomes %20, including whitespace inside the site value; no
		// other characters in the query are encoded.
		String url = GOOGLE_SITESEARCH.replace("%QUERY%", information.queryTerm).replaceAll("\\s", "%20");
		log.info("Constructed GOOGLE_SITESEARCH URL:" + url);
		System.out.println("Constructed GOOGLE_SITESEARCH URL:" + url);
		getContent(url);
	}

	/**
	 * Fetches one result page, queues every anchor whose authority equals the authority site, then
	 * recurses on the last link whose text ends in "Next". Recursion depth grows by one per result
	 * page and stops only when a page has no such link.
	 */
	private void getContent(String url) 
	{
		String nextPage = "";
		String pageContent = fetchContent(url);
		Source source = new Source(pageContent);
		List<Element> elementList = source.findAllElements();
		// iterate over each element
		for (Element element : elementList) 
		{
			StartTag startTag = element.getStartTag();
			if (startTag.getName().equalsIgnoreCase("a")
					&& element.getAttributeValue("href") != null) 
			{
				String resultURL = element.getAttributeValue("href");
				System.out.println(resultURL);
				try 
				{
					// A relative href makes the URL constructor throw and is skipped; an absolute
					// URL with no authority does not match.
					if (authoritySite.equals(
							new URL(resultURL).getAuthority()))
					{
						// Each result gets its own SiteInfo copied from this connector's
						// information, so changing url and urlType does not touch the shared
						// object.
						SiteInfo info = new SiteInfo(this.information);
						info.url = resultURL;
						info.urlType="General";
						System.out.println(resultURL);
						crawler.addURLToSet(info);
						resultCnt++;
					}
				} 
				catch (MalformedURLException e) 
				{
					log.info("URL Malformed"+e.getMessage());
				}

			}
			// When several anchors match, the last one on the page wins; an anchor ending in
			// "Next" without an href is skipped.
			if (startTag.getName().equalsIgnoreCase("a")
					&& element.getAttributeValue("href") != null
					&& element.getContent().toString().endsWith("Next"))
			{

				nextPage = startTag.getAttributeValue("href").trim();
			}
		}
		// Next-page hrefs are taken as paths relative to the Google base URL, without a leading
		// slash of their own.
		if (nextPage.trim().length() > 0)
			this.getContent(GOOGLE_BASEURL + nextPage.replaceFirst("^/", ""));

	}

	public static void main(String[] args) {
		SiteInfo info = new SiteInfo();
		info.url = "GOOGLE_SITESEARCH";
		info.site="http://www.medicalnewstoday.com/";
		info.queryTerm="Enzymes";
		
		GoogleConnector gc=new GoogleConnector( info );
		gc.process();
	}
}
