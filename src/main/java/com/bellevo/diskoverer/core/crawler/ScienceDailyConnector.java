package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Source;

import java.util.List;

public class ScienceDailyConnector extends Connector {

	private static String SCIENCEDAILY = "http://www.sciencedaily.com/search/index.php?type=news&keyword=####&section=all&period=30";

	private static String BASE_URL = "http://www.sciencedaily.com/";

	public ScienceDailyConnector(SiteInfo info) {
		super(info);
	}

	@Override
	public void preProcess() {

	}

	@Override
	public void postProcess() {

	}

	@Override
	public void process() {
		System.setProperty("httpclient.useragent",
				"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3a) Gecko/20021207");

		// The query term replaces the placeholder as it is, with its whitespace as %20.
		String url = SCIENCEDAILY.replace("####", information.queryTerm)
				.replaceAll("\\s", "%20");
		System.out.println("Constructed SCIENCEDAILY URL:" + url);

		Source src = new Source(fetchContent(url));

		List<Element> aLinks = src.findAllElements("a");
		int noOfPages = 0;
		for (Element element : aLinks) {
			if (element.getContent().toString().equalsIgnoreCase("&gt;&gt;")) {
				String nextPageLink = element.getAttributeValue("href");
				// Takes the number after the last '=' of the "&gt;&gt;" link; if there is no such
				// link, noOfPages stays 0 and only the first page is read.
				noOfPages = Integer.parseInt(nextPageLink.substring(nextPageLink.lastIndexOf('=') + 1));
				break;
			}
		}
		Element searchResult = src.getElementById("search_results");

		populateFullLinks(searchResult.getContent().toString());

		// Starts at 2 because the first page has been handled already, and ends with page
		// noOfPages.
		for (int i = 2; i <= noOfPages; i++) {

			System.out.println("Next Page URL:>" + url + "&page="
					+ Integer.toString(i));

			src = new Source(fetchContent(url + "&page=" + Integer.toString(i)));

			searchResult = src.getElementById("search_results");

			populateFullLinks(searchResult.getContent().toString());
		}

	}

	private void populateFullLinks(String data) {
		Source src = new Source(data);
		List<Element> linksList = src.findAllElements("class", "blue", false);
		for (Element element : linksList) {
			SiteInfo info = new SiteInfo(information);
			// The href is simply appended to BASE_URL, so an absolute href or one starting with
			// '/' gives a malformed or double-slash URL.
			info.url = BASE_URL + element.getAttributeValue("href");
			System.out.println("Added URL From SCIENCEDAILY:>" + info.url);
			crawler.addURLToSet(info);
		}

	}

	public static void main(String[] args) {
		SiteInfo info = new SiteInfo();
		info.queryTerm = "Enzymes";
		ScienceDailyConnector s = new ScienceDailyConnector(info);
		s.process();
	}

}
