package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Segment;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTag;

import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.net.URL;
import java.util.HashSet;
import java.util.List;

public class AlphaGalileoConnector extends Connector {
	private URL basequeryURL;

	private String baseURL = "http://www.alphagalileo.org/";

	private HashSet<String> linkstoPageSet;

	public String[] Search_term;

	private HashSet<String> linkstoArticles;

	public AlphaGalileoConnector(SiteInfo information) {
		super(information);

		System.setProperty("httpclient.useragent",
				"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3a) Gecko/20021207");

		linkstoPageSet = new HashSet<String>(1000);
		linkstoArticles = new HashSet<String>(1000);

		try {
			this.basequeryURL = new URL(
					baseURL
							+ "?ez_search=1&EZ_FORM_UPLOAD_ATTACHMENT=&EZ_NAV_DIR=&EZ_FORM_WDDX=&EZ_FORM_INSTANCE=&EZ_FORM_SAVE=1&EZ_FORM_SEARCH=true&SAFE_FIELDS=&ALL_CRITERIA=%Search_Term%&ANY_CRITERIA=&DAYSBELOW=0&POSTINGLANGUAGE=0&COUNTRYID=0&KEYWORDS=0&fuseaction=Adv_Search&&prstartrow=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void connect() {
	}

	@Override
	public void preProcess() {
		URL url = create_query(this.information.queryTerm);
		getPageSet(url);
		getLinkstoArticlePages();
		getInformation();

	}

	@Override
	public void process() {
	}

	@Override
	public void postProcess() {
	}

	public void run() {
		preProcess();
		process();
	}

	/*
	 * takes the searchterm in which each word is separated with space The
	 * function replaces is with "+" attaches a "%22" at the beginning and an
	 * "%22" at the end and replaces the %Search_Term% with this new search term
	 */

	public URL create_query(String search_term) {
		try {
			search_term = search_term.replace(' ', '+');

			String temp = "%22" + search_term + "%22";
			URL url = new URL(this.basequeryURL.toString().replace(
					"%Search_Term%", temp));
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return basequeryURL;
		}
	}

	/*
	 * this function takes the constructed search query and generates the
	 * linksto Page sets containing this query
	 */

	public void getPageSet(URL url) {
		List<StartTag> page_set_start_tag = null;
		Segment stseg = null;
		Source page_set = null;

		try {
			url = new URL(url.toString().replaceAll("\\s", "%20"));
			page_set = new Source(fetchContent(url.toString()));
			page_set.fullSequentialParse();
			page_set_start_tag = page_set.findAllStartTags("class",
					"calendaradboxheader", false);
			stseg = page_set_start_tag.get(0).getElement().getContent();
			List<Element> linkElements = stseg.findAllElements("a");

			for (Element linkElement : linkElements) {
				String href = linkElement.getAttributeValue("href");
				if (href == null)
					continue;
				linkstoPageSet.add(baseURL + href);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/*
	 * this function takes each link of the page set and collects the links to
	 * the article pages into linkstoArticles
	 */

	public void getLinkstoArticlePages() {
		linkstoArticles.clear();
		List<StartTag> highlightBoxes = null;
		List<Element> linkElements = null;
		for (String surl : linkstoPageSet) {
			try {
				Source source = new Source(fetchContent(surl));
				source.fullSequentialParse();
				highlightBoxes = source.findAllStartTags("class", "hightlightbox", false);
				for (StartTag startTag : highlightBoxes) {
					Segment stseg = startTag.getElement().getContent();
					linkElements = stseg.findAllElements("a");
					for (Element linkElement : linkElements) {
						final String href = linkElement.getAttributeValue("href");
						if (href == null)
							continue;
						if (!linkstoArticles.contains(baseURL + href))
							linkstoArticles.add(baseURL + href);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * this one takes the linkstoArticles hashset which includes a set of links
	 * to article pages, extracts the title and body text of each article page
	 * and saves them
	 */

	public void getInformation() {
		StringBuffer sb_sttag = null;
		List<StartTag> sttag = null;
		String content = "";
		String title = "";
		
		for (String surl : linkstoArticles) {
			try {
				if(crawler.isUrlProcessed(surl))
					continue;
				
				Source source = new Source(fetchContent(surl));
				source.fullSequentialParse();
				sttag = source.findAllStartTags("class", "Bodytext", false);
				sb_sttag = new StringBuffer();
				for (StartTag i : sttag) {
					sb_sttag.append(i.getElement().getContent()
							.getTextExtractor().setIncludeAttributes(true)
							.toString());
				}
				content = sb_sttag.toString();
				title = sttag.get(0).getElement().getContent()
						.getTextExtractor().setIncludeAttributes(true)
						.toString();
				title = UtilityFunctions.escapeXML(title);
				content = UtilityFunctions.escapeXML(content);
				
				//Setting the URL and title
				information.url= UtilityFunctions.escapeXML(surl);
				information.title=title;
				
				// store this XML file
				super.save(content);
				crawler.addUrlToProcessedSet(surl);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	public static void main(String[] args) {
		SiteInfo info=new SiteInfo();
		AlphaGalileoConnector connector = new AlphaGalileoConnector(info);
		connector.run();
	}

}
