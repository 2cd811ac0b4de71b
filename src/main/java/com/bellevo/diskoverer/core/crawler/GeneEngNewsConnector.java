/*
 * Searches a news site for the query term as an exact phrase and saves each matching article. All
 * the work happens in preProcess, in a fixed order. It fills a URL template and runs one search
 * per category, which collects result-page URLs into linksPageset. It then scans those pages for
 * article links into linkstoArticlePages, and finally fetches each article, extracts its title and
 * body, and saves them. Each set is filled by one step and read by the next, so the calls must
 * keep this order. Errors are printed and do not stop the run.
 */
package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.HTMLElementName;
import au.id.jericho.lib.html.Renderer;
import au.id.jericho.lib.html.Segment;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTag;

import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneEngNewsConnector extends Connector {

	/**
	 * Template with %CATAGORY% and %SEARCHTERM% placeholders, built in preProcess; create_query
	 * reads it, so it must be set first.
	 */
	private URL basequeryURL;
	private String baseURL = "http://www.genengnews.com";
	public String[] Search_term;
	/**
	 * Article hrefs found on result pages; being a set, each distinct href is fetched at most once
	 * per run.
	 */
	private HashSet<String> linkstoArticlePages = new HashSet<String>(1000);
	/**
	 * Result pages to scan, including the first page of each category search.
	 */
	private HashSet<String> linksPageset = new HashSet<String>(1000);
	
	public GeneEngNewsConnector(SiteInfo info) {
		super(info);
	}

	@Override
	public void preProcess() {
		System.setProperty("httpclient.useragent", 
		"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3a) Gecko/20021207");
		try {
			basequeryURL = new URL(this.baseURL + "/search_s.aspx?restrict=%CATAGORY%&q=%SEARCHTERM%");
		} catch (Exception e) {
			e.printStackTrace();
		}


		String[] categories = new String[] {"General_Articles", "News"};

		// Cleared so pages from an earlier run on this instance are not scanned again.
		linksPageset.clear();
		for (String catagory: categories) {


			// Wraps the term in encoded double quotes and turns spaces into plus signs, so "gene
			// therapy" becomes %22gene+therapy%22 and the site searches for the exact phrase.
			String temp = "%22" + information.queryTerm.replace(' ', '+') + "%22" ;
			URL url = create_query(catagory,temp);
			getPageSet(url);

		}
		getLinkstoArticlePages();
		getInformation();

	}

	@Override
	public void process() {

	}

	@Override
	public void postProcess() {

	}


	 /**
	  * Plain text substitution with no further encoding; category News and term %22x%22 give
	  * .../search_s.aspx?restrict=News&q=%22x%22. If the result is not a valid URL, the error is
	  * printed and the unfilled template is returned.
	  */
	 public  URL create_query(String catagory, String search_term) {

		URL url = null;

		try {
			url = new URL(basequeryURL.toString().replace("%CATAGORY%",catagory).replace("%SEARCHTERM%",search_term));
			return url;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return basequeryURL;
	}

	 public void getPageSet(URL url) {

		Source page_set;
		try {
					
			url = new URL(url.toString().replaceAll("\\s", "%20"));

			page_set = new Source(super.fetchContent(url.toString()));
			page_set.fullSequentialParse();
			String href;
			// Pagination links are looked for only inside the element with id Form1. If it is
			// missing, get(0) throws, and even the queried page is not added, because that happens
			// after the loop.
			List<?> page_set_start_tag = page_set.findAllStartTags("id", "Form1",false);

			Segment stseg =((StartTag) page_set_start_tag.get(0)).getElement().getContent(); 
			List<?> linkElements = stseg.findAllElements(HTMLElementName.A); 
			for (Iterator<?> j=linkElements.iterator(); j.hasNext();) {


				Element linkElement=(Element)j.next();
				href=linkElement.getAttributeValue("href");
				if(href==null)
					continue;

				// Links whose text is ">>" or "<<" are skipped, and only hrefs starting with
				// ?start= count as further result pages, made absolute against the search path.
				if (linkElement.getContent().getTextExtractor().setIncludeAttributes(true).toString().equals(">>") || linkElement.getContent().getTextExtractor().setIncludeAttributes(true).toString().equals("<<"))
					continue;

				if(href.startsWith("?start=")) {
					linksPageset.add(baseURL+"/search_s.aspx"+href);
				}
			}
			// The queried page itself is added, so a search with a single page of results is still
			// scanned.
			linksPageset.add(url.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 public void getLinkstoArticlePages() {
		linkstoArticlePages.clear();
		// The try wraps the whole loop, so an exception on one results page stops the scan of the
		// pages left in the set.
		try {
			for(String surl:linksPageset)
			{

				surl = surl.replaceAll("\\s", "%20");
				Source source=new Source(fetchContent(surl));
				source.fullSequentialParse();
				// Links are taken from every element with class tblsrch, and hrefs are stored as
				// written, not resolved against baseURL.
				List<StartTag> searchTables =source.findAllStartTags("class", "tblsrch",false);
				for(StartTag stseg1:searchTables) {
					Segment stseg = stseg1.getElement().getContent();
					List<Element> linkElements = stseg.findAllElements(HTMLElementName.A);
					for (Element linkElement:linkElements) {
						String href=linkElement.getAttributeValue("href");
						if(href==null)
							continue;
						if(!linkstoArticlePages.contains(href)){
							linkstoArticlePages.add(href);
						}

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 public void getInformation() {

		String content = "";
		String title = "";
		String date = null;
		for(String surl:linkstoArticlePages) {
			try {
				
				surl = surl.replaceAll("\\s", "%20");
				// URLs the shared crawler has already recorded are skipped; each article is
				// recorded only after a successful save, so a failed one can be retried later.
				if(crawler.isUrlProcessed(surl))
					continue;
				Source source=new Source(fetchContent(surl));
				source.fullSequentialParse();
				// Each article needs a left_content block, an h3 title and a current_date element;
				// if one is missing, get(0) throws and only this article is skipped.
				Segment s = ((StartTag) source.findAllStartTags("id", "left_content", false).get(0)).getElement().getContent();	
				// Renders the block to plain text and strips any leftover tags.
				content = new Renderer(s).toString().replaceAll("<.*?>", "");
				title = ((Element)s.findAllElements(HTMLElementName.H3).get(0)).getContent().getTextExtractor().setIncludeAttributes(true).toString();
				date = ((StartTag) s.findAllStartTags("class", "current_date", false).get(0)).getElement().getTextExtractor().setIncludeAttributes(true).toString();				
				// The first word of the date line marks where the date sits in the body, and text
				// before its first match on that line is replaced by the full date. For date "A B"
				// and content "xx A B yy", the regex "(.*?)A" matches "xx A", giving "A B B yy".
				String temp[] = date.split(" ");
				String regex = "(.*?)" + temp[0];
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(content);
				if(m.find())
					content = m.replaceFirst(date);
				title = UtilityFunctions.escapeXML(title);
				content = UtilityFunctions.escapeXML(content);
				// url and title go onto the shared information object just before save(content).
				information.url = UtilityFunctions.escapeXML(surl);
				information.title = title;
				save(content);
				crawler.addUrlToProcessedSet(surl);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void main(String[] args) {
		SiteInfo info = new SiteInfo();
		GeneEngNewsConnector g = new GeneEngNewsConnector(info);
		g.run();

	}

}
