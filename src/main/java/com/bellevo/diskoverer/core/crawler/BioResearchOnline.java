package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Renderer;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.TextExtractor;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class BioResearchOnline extends Connector{
	private static String BIORESEARCH="http://www.bioresearchonline.com/IndustrySearch/SearchResults.aspx?keyword=####" +
			"&TabIndex=2&image1.x=0&image1.y=0";
	
	public BioResearchOnline(SiteInfo information) {
		super(information);
		
	}

	public static void main(String[] args) {
		SiteInfo info=new SiteInfo();
		info.queryTerm="Enzymes";
		BioResearchOnline br=new BioResearchOnline(info);
		br.process();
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
		
		String url=BIORESEARCH.replace("####", URLEncoder.encode(this.information.queryTerm, StandardCharsets.UTF_8));
		url=url.replaceAll("\\s", "%20");
		System.out.println("Constructed BIORESEARCH URL:"+url);
		Source src=new Source(fetchContent(url));
		// Without results, or on a single page, no page count is shown and one page is read.
		int pages=1;
		try {
			String pageSpan=src.getElementById("_articleContent__location").getContent().toString();
			pageSpan=pageSpan.substring(pageSpan.lastIndexOf(';')+1,pageSpan.lastIndexOf("page"));
			pages=Integer.parseInt(pageSpan.trim());
		} catch (RuntimeException e) {
			System.out.println("No page count:>"+e.getMessage());
		}
		System.out.println("Pages:>"+pages);
		
		extractArticleLink(fetchContent(url));
		
		for(int i=1;i<pages;i++)
		{
			System.out.println(url+"&page="+Integer.toString(i));
			src=new Source(fetchContent(url+"&page="+Integer.toString(i)));
			extractArticleLink(src.getElementById("_articleContent__articles").getContent().toString());
		}
	}
	
	private void extractArticleLink(String tabledata)
	{
		Source src=new Source(tabledata);
		int cnt=3;
		String elementId="_articleContent__articles__ctl#_HyperLink4";
		String id="";
		String url="";
		Element element;
		Source dataSrc=null;
		
		// Walk the numbered result links until one is missing or has no href
		while(true)
		{
			id=elementId.replaceAll("#", Integer.toString(cnt++));
			System.out.println("elementId:>"+id);
			element=src.getElementById(id);
			
			if(element==null || element.getAttributeValue("href")==null)
				break;
			url="http://www.bioresearchonline.com/"+element.getAttributeValue("href");
			
			if(crawler.isUrlProcessed(url))
				continue;
			dataSrc=new Source(fetchContent(url));
			
			List<Element> elementList=dataSrc.findAllElements("title");
			information.title=new TextExtractor(elementList.get(0)).toString();
			information.url=url;
			System.out.println("information.title:>"+information.title); 
			elementList=dataSrc.findAllElements("face", "Arial, Helvetica, sans-serif", false);
			if(elementList.isEmpty())
				continue;
			super.save(new Renderer(elementList.get(0)).toString().replaceAll("<.*?>", ""));
			crawler.addUrlToProcessedSet(url);
		}
		System.out.println("There is no such Element "+id+".");
	}
}
