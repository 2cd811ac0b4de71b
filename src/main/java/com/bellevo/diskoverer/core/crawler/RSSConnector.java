/*
 * Reads an RSS feed and turns each item into a SiteInfo copy carrying the item's title and link,
 * which process hands to the crawler's queue. getPermaLinks tries the RSS parser library first. If
 * that throws a parse or I/O error, it fetches the raw feed and pulls out the items with a regular
 * expression instead.
 */
package com.bellevo.diskoverer.core.crawler;

import com.bellevo.diskoverer.core.utils.StringUtils;
import com.sun.cnpi.rss.elements.Item;
import com.sun.cnpi.rss.elements.Rss;
import com.sun.cnpi.rss.parser.RssParser;
import com.sun.cnpi.rss.parser.RssParserException;
import com.sun.cnpi.rss.parser.RssParserFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RSSConnector extends Connector {

	public RSSConnector(SiteInfo info) {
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
		crawler.addURLSToQueue(getPermaLinks(information.url));
	}

	@Override
	public void save(String data, String file) {

	}

	public Set<SiteInfo> getPermaLinks() {
		return getPermaLinks(information.url);
	}

	protected Set<SiteInfo> getPermaLinks(String link) {

		// SiteInfo overrides neither equals nor hashCode, so this set keeps every item, including
		// items with the same link.
		Set<SiteInfo> feedLinks = new HashSet<SiteInfo>();

		URL url = null;
		try {
			url = new URL(link);
		} catch (MalformedURLException e1) {
			log.info(e1.getMessage());
			e1.printStackTrace();
		}

		Rss rss = null;
		try {
			RssParser parser = RssParserFactory.createDefault();
			rss = parser.parse(url);

			Collection<Item> items = rss.getChannel().getItems();
			System.out.println("Items Size :>" + items.size());
			for (Item item : items) {
				String strLink = item.getLink().toString();

				// The copy constructor shares the params map with information rather than copying
				// it.
				SiteInfo info = new SiteInfo(information);
				info.title = item.getTitle().toString();
				info.url = strLink;
				info.urlType = "General";

				feedLinks.add(info);
			}

			System.out.println("Returned");
			return feedLinks;
			
		} catch (RssParserException e) {
			log.info(e.getMessage());
			System.out.println(e.getMessage());
		} catch (IOException e) {
			log.info(e.getMessage());
			System.out.println(e.getMessage());
		}

		// Parser failed: fall back to extracting items with a regex
		feedLinks.clear();

		String contents = fetchContent(link);

		// Without DOTALL, '.' stops at line breaks, so only items written on a single line are
		// matched.
		Pattern itemPattern = Pattern.compile("<item>(.*?)</item>",
				Pattern.CASE_INSENSITIVE);

		Matcher itemMatcher = itemPattern.matcher(contents);
		while (itemMatcher.find()) {
			SiteInfo info = new SiteInfo(information);
			info.url = StringUtils.getTagValue(itemMatcher.group(1), "link");
			info.title = StringUtils.getTagValue(itemMatcher.group(1), "title");
			System.out.println(info.url);
			info.urlType = "General";
			feedLinks.add(info);
		}
		return feedLinks;
	}

	/**
	 * Demo run that takes the feed URL from the first argument.
	 */
	public static void main(String[] args) {
		SiteInfo info = new SiteInfo();
		info.url = args[0];
		RSSConnector rsc = new RSSConnector(info);
		rsc.process();
	}
}
