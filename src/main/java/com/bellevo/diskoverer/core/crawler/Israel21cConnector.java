package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Renderer;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTag;

import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.net.URL;
import java.util.HashSet;
import java.util.List;

public class Israel21cConnector extends Connector {

	private URL basequeryURL;
	private String baseURL = "http://web.israel21c.net/bin/";
	public String[] Search_term;
	private HashSet<String> linkstoArticles;

	public Israel21cConnector(SiteInfo info) {
		super(info);
		System.setProperty("httpclient.useragent","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3a) Gecko/20021207");
		// The set drops duplicate article links within a run; it is cleared each time the listing
		// page is read.
		linkstoArticles = new HashSet<String>(1000);
		try {
			basequeryURL = new URL(this.baseURL
					+ "en.jsp?enDispWho=Health&enPage=BlankPage&enDisplay=view&enInfolet=moreArticle.jsp&enDispWhat=Zone&enZone=Health&");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void connect() {
	}

	@Override
	public void preProcess() {
		get_links_to_article_pages();
		get_information();
	}

	@Override
	public void process() {

	}

	@Override
	public void postProcess() {

	}

	@Override
	public void run() {
		preProcess();
		process();
	}

	/*
	 * This helper method will get the list of links( to the correct articles)
	 * from the webpage containing anchor tags
	 */
	public void get_links_to_article_pages() {
		List<Element> articleLinks = null; 
		linkstoArticles.clear();

		try {
			String surl= basequeryURL.toString();
			surl = surl.replaceAll("\\s", "%20");
			Source source = new Source(fetchContent(surl));
			source.fullSequentialParse();

			// Article links are found by class "V10greenblue", matched case-sensitively, and their
			// href is appended to baseURL, so hrefs are expected relative to the bin directory.
			articleLinks = source.findAllElements("class", "V10greenblue", false);
			String href ;
			for ( Element element : articleLinks) {
			    href = element.getAttributeValue("href");
				if (href!=null)
				{
					if (linkstoArticles.contains(baseURL+ href))
						continue; //this article has been gathered
					else
						linkstoArticles.add(baseURL+ href);
				}
			}// for loop

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Returns true if the article's text, including attribute values,
	 * contains the query term.
	 */
	public boolean is_article_correct(Source articleSource) {
		boolean is_correct = false;
		String content ;
		// Attribute values count as text here, so a term that appears only in an attribute still
		// makes the article match. The match is case-sensitive, and a null query term throws.
		content = articleSource.getTextExtractor().setIncludeAttributes(true).toString();
		if (content.indexOf(information.queryTerm) != -1)
			is_correct = true;
		
		return is_correct;
	}

	public boolean get_information() {

		Source source = null ; // the parsed source object for an article page
		List<StartTag> sttag = null; // List Object to get all start tags of element
		String title = "";
		String content = "";
		List<StartTag> st_stag = null;// to extract text data from html
		String surl = "";
		for ( String article_url : linkstoArticles) {
			try {
				surl= article_url;
				surl = surl.replaceAll("\\s", "%20");
				// Already processed articles are skipped before they are fetched, so a rerun does
				// not save them again.
				if(crawler.isUrlProcessed(surl))
				    continue;
				source = new Source(fetchContent(surl));
				if( !is_article_correct(source) ) 
				    continue;
				/*If control comes here-----> article is valid for us*/
				source.fullSequentialParse();
				sttag = source.findAllStartTags("class", "l3_header", false);
				
				// Assertions run only with -ea. Without it a page missing the header class makes
				// get(0) throw, and the catch skips this article.
				assert( sttag.size() ==1 );
				title = new Renderer(sttag.get(0).getElement()).toString().replaceAll("<.*?>", "");
				st_stag = source.findAllStartTags("class", "l3_text", false);
				assert (st_stag.size()==1);
				content = new Renderer(st_stag.get(0).getElement()).toString()
						.replaceAll("<.*?>", "");
				title = UtilityFunctions.escapeXML(title);
				surl =  UtilityFunctions.escapeXML(surl);
				content = UtilityFunctions.escapeXML(content);
				
				// This is the shared information object, not a copy, so each article overwrites
				// url and title on it.
				information.url = surl;
				information.title = title;
				super.save(content);
				// mark the url as processed, in the same form it is checked in
				crawler.addUrlToProcessedSet(article_url.replaceAll("\\s", "%20"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}// for loop
	
	// Always returns true, also when an article was skipped by an exception.
	return true;
	}
	
	public static void main(String args[]) {
		SiteInfo info =new SiteInfo();
		Israel21cConnector connector = new Israel21cConnector(info);
		connector.run();
	}
}
