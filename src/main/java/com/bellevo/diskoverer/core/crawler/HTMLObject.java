package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Renderer;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTag;
import au.id.jericho.lib.html.TextExtractor;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Parsed HTML page with its links, title and text.
 */
public class HTMLObject {

	private Source source;
	private List<String> hrefLinks;
	private List<String> frameSrcLinks;
	private List<String> iframeLinks;
	private List<Element> elementList;
	private String title;
	private boolean isBlockValid;

	private static Logger log = Logger.getLogger(HTMLObject.class.getName());

	/**
	 * Builds the parser from in-memory markup and collects links and title at once.
	 */
	public HTMLObject(String htmlData) {
		this.source = new Source(htmlData);
		this.hrefLinks = new ArrayList<String>();
		this.frameSrcLinks = new ArrayList<String>();
		this.iframeLinks = new ArrayList<String>();
		this.title = "";
		parseHtml();
	}

	/**
	 * If the URL cannot be read the source is empty, and no links are found.
	 */
	public HTMLObject(URL url) {
		try {
			this.source = new Source(url);
		} catch (IOException e) {
			log.warn("This URL is not valid.\n" + url);
			this.source = new Source("");
		}
		this.hrefLinks = new ArrayList<String>();
		this.frameSrcLinks = new ArrayList<String>();
		this.iframeLinks = new ArrayList<String>();
		this.title = "";
		parseHtml();
	}

	/**
	 * 
	 * parsing HTML object and collecting HREF links
	 */
	public void parseHtml() {
		// Only a, title, frame and iframe tags feed the lists; href and src values are trimmed and
		// kept as written, relative or absolute. Duplicates are kept.
		elementList = source.findAllElements();
		Iterator<Element> it = elementList.iterator();
		while (it.hasNext()) {
			Element element = it.next();
			StartTag startTag = element.getStartTag();
			if (startTag.getName().equalsIgnoreCase("a")
					&& element.getAttributeValue("href") != null) {
				hrefLinks.add(element.getAttributeValue("href").trim());
			}
			// When a page has more than one title element, the last one is kept.
			if (startTag.getName().equalsIgnoreCase("title")) {
				title = element.getContent().toString();
			} else if (startTag.getName().equalsIgnoreCase("frame")
					&& element.getAttributeValue("src") != null)
				frameSrcLinks.add(element.getAttributeValue("src").trim());
			else if (startTag.getName().equalsIgnoreCase("iframe")
					&& element.getAttributeValue("src") != null)
				iframeLinks.add(element.getAttributeValue("src").trim());

			if (startTag.getName().equalsIgnoreCase("title")) {
				this.title = element.getContent().toString();
			}

		}
		log.info("Source contained " + this.elementList.size() + " elements");
	}

	/**
	 * method to get the Complete Source of responded HTML Object
	 * 
	 * @return HTML Source
	 */
	public Source getSource() {
		return this.source;
	}

	/**
	 * @return the block-valid flag of this object
	 */
	public boolean isBlockValid() {
		return this.isBlockValid;
	}

	/**
	 * get all Frame links in HTML source
	 * 
	 * @return frame links List
	 */
	public List<String> getFrameSrcLinks() {
		return frameSrcLinks;
	}

	/**
	 * get all HREF hyperlinks in HTML source
	 * 
	 * @return hyperlinks List
	 */
	public List<String> getHrefLinks() {
		return hrefLinks;
	}

	/**
	 * get all IFrame links in HTML source
	 * 
	 * @return iFrame links List
	 */
	public List<String> getIframeLinks() {
		return iframeLinks;
	}

	/**
	 * get all links in HTML source
	 * 
	 * @return links List
	 */
	public List<String> getAllLinks() {
		// The combined list is a new copy in the order href, iframe, frame, so changes to it do
		// not affect this object.
		List<String> arrList = new ArrayList<String>();
		arrList.addAll(this.hrefLinks);
		arrList.addAll(this.iframeLinks);
		arrList.addAll(this.frameSrcLinks);
		return arrList;

	}

	/**
	 * Walks the text-bearing elements of the page and returns the rendered
	 * text of the whole source.
	 * 
	 * @return TEXT content of HTML source
	 */
	public String process() {
		// Nested div and table blocks are parsed as separate HTMLObjects, so a deeply nested page
		// parses the same markup many times. isBlockValid is never set in this class, so nested
		// text is never added, and the returned value is always the rendering of the whole source.
		String text = "";
		for (Element element : elementList) {
			StartTag startTag = element.getStartTag();
			if (element.getName().equalsIgnoreCase("script")
					|| element.isEmptyElementTag() || element.isEmpty())
				continue;
			else if (startTag.getName().equalsIgnoreCase("a"))
				continue;
			else if (startTag.getName().equalsIgnoreCase("li")
					|| startTag.getName().equalsIgnoreCase("p")
					|| startTag.getName().equalsIgnoreCase("td")
					|| startTag.getName().equalsIgnoreCase("para"))
				text = new TextExtractor(element).toString().replaceAll(
						"<.*?>", "");
			else if (startTag.getName().equalsIgnoreCase("div")
					|| startTag.getName().equalsIgnoreCase("table")) {
				HTMLObject ht = new HTMLObject(element.getContent().toString());
				ht.process();
				if (ht.isBlockValid()) {
					text += ht.getText();
				}
			}
		}
		return getText();
	}

	/**
	 * get TEXT content of HTML source
	 * 
	 * @return TEXT content of HTML source
	 */
	public String getText() {
		// The regex removes any tag-like text still left after rendering, matching as little as
		// possible up to each closing bracket.
		return new Renderer(this.source).toString().replaceAll("<.*?>", "");
	}

	/**
	 * 
	 * @return TITLE content of HTML source
	 */
	public String getTitle() {
		// A title that is empty or only whitespace is reported as "No Title".
		if (title.trim().length() > 0) {
			return title.trim();
		} else
			return "No Title";
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * get list of HTML elements by specified tag
	 * 
	 * @param tag
	 *            name of tag
	 * @return List
	 */
	public List<Element> getElementsByTag(String tag) {
		List<Element> tagList = new ArrayList<Element>();
		for (Element element : elementList) {
			StartTag startTag = element.getStartTag();
			if (startTag.getName().equalsIgnoreCase(tag))
				tagList.add(element);
		}
		return tagList;
	}

}
