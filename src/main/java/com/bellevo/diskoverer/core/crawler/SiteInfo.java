package com.bellevo.diskoverer.core.crawler;

import java.util.HashMap;

public class SiteInfo {
	
	public int urlId;
	public int projectId;
	public String url;
	public String title;
	public String queryTerm;
	public String site;
	public int priority;
	public HashMap<String,String> params;
	public String urlType;
	
	public SiteInfo(){
		
		urlId = 0;
		url = "";
		title = "";
		projectId = 0;
		queryTerm = "";
		site = "";
		priority = 5;
		params = new HashMap<String,String>();
		urlType = "General";

	}
	
	/**
	 * Copy constructor. Doesnot call default constructor , so objects that are instantiated in default 
	 * constructor should be instantiated seperately.
	 * @param info
	 */
	public SiteInfo(SiteInfo info){  
		System.out.println("Inside copy constructor..");
		this.urlId = info.urlId;
		this.url = info.url;
		this.title = info.title;
		this.projectId = info.projectId;
		this.queryTerm = info.queryTerm;
		this.site = info.site;
		this.priority = info.priority;
		this.params = info.params;
		this.urlType = info.urlType;
	}

}
