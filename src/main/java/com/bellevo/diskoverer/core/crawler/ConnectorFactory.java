package com.bellevo.diskoverer.core.crawler;

public class ConnectorFactory {
	
	public static Connector getConnector(SiteInfo info)
	{
		if(info.url.contains("GOOGLE_SITESEARCH")) {
			return new GoogleConnector(info);
		}
		else if(info.url.contains("GOOGLE_NEWSSEARCH"))
		{
			return new GoogleNewsConnector(info);
		}
		else if(info.url.contains("GOOGLE_BLOGSEARCH"))
		{
			return new GoogleBlogSearch(info);
		}
		else if(info.url.contains("TECHNORATI_SEARCH"))
		{
			return new TechnoratiBlogSearch(info);
		}
		else if(info.urlType.equalsIgnoreCase("RSS"))
		{
			return new RSSConnector(info);
		}
		else if(info.url.equals("http://www.bioresearchonline.com"))
		{
			return new BioResearchOnline(info);
		}
		else if(info.url.equals("http://www.eurekalert.org/"))
		{
			return new EurekalertConnector(info);
		}
		else if(info.url.equals("http://www.sciencedaily.com/"))
		{
			return new ScienceDailyConnector(info);
		}
		else if(info.url.equals("http://www.genengnews.com/"))
		{
			return new GeneEngNewsConnector(info);
		}
		else if(info.url.equals("http://www.alphagalileo.org/"))
		{
			return new AlphaGalileoConnector(info);
		}
		else if(info.url.equals("http://www.pnas.org/"))
		{
			return new PnasConnector(info);
		}
		else if(info.url.equals("http://www.israel21c.net/"))
		{
			return new Israel21cConnector(info);
		}
		else if (!info.url.endsWith("html") && !info.url.endsWith("htm")
				&& !info.url.endsWith("php") && !info.url.endsWith("aspx")  && !info.url.endsWith("asp"))
		{
			return new GenericConnector(info);
		}
		else 
		{
			return new GenericConnector(info);
		}
	}
}
