/*
 * Crawls a directory site's listings for a keyword and city and writes each listing's XML to its
 * own file. preProcess must run first. getCookie reads the Location header of the site root to
 * find baseURL, and setMagicString posts the search form with its __VIEWSTATE, then reads the
 * total result count. process then walks the result pages ten listings at a time, pairing each
 * listing id with a category. It fetches that listing's XML, inserts the category and saves the
 * result as <id>.xml. baseURL and resultCount carry state from one step to the next.
 */
package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.FormControl;
import au.id.jericho.lib.html.FormFields;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetItConnector extends Connector {
	
	/**
	 * createQuery fills %PAGENO% and %CITY% in this template.
	 */
	private String queryURL="/ypresults.aspx?pageno=%PAGENO%&page=yes&oldquery=++%2bypwhere%3a%CITY%+%26E0&st=0";
	private String baseURL = "";
	private String city="";
	private String kw="";
	private int resultCount = 0;
	private String idURL = "/yplistingxmldata.aspx?contentid=";

	public GetItConnector(SiteInfo info) {
		super(info);
		// city comes from params and is empty when absent.
		city = information.params.containsKey("city") ? information.params.get("city") : "";
		kw = information.queryTerm;
	}

	@Override
	public void preProcess() {
		getCookie();
		setMagicString();
	}

	@Override
	public void process() {
		// Ten results per page are assumed, so 25 results give ceil(2.5) = 3 pages; 0, also left
		// when the count was not found, fetches no pages.
		int pageCount = (int)Math.ceil((double)resultCount/10);
		for (int i=1; i<=pageCount; i++){
			System.out.println("Crawling page "+i+" out of "+pageCount);
			String searchUrl = this.baseURL + this.createQuery(i);
			System.out.println(searchUrl);
			String pageData = fetchContent(searchUrl);
			getDetailsFromActivePage(pageData);
			try {
				// Waits two seconds between result pages.
				Thread.sleep(2000);
			} catch (InterruptedException ie){
				/*no ops*/
			}
		}
		
	}

	@Override
	public void save(String data, String file) {
		// Each call overwrites the named file, relative to the working directory.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
			bw.write(data);
		} catch(IOException ioex){
			ioex.printStackTrace();
		}
	}

	@Override
	public void postProcess() {
		/*null implementation*/
	}

	private void getCookie() {
	try {
		 // This setting is JVM-wide and stays off for later connections, so the redirect response
		 // itself is read below.
		 HttpURLConnection.setFollowRedirects(false);
		 URL url = new URL("http://beta.getit.in");
		 HttpURLConnection con = (HttpURLConnection) url.openConnection();
		 con.connect();
		 int i = 0;
		 
		 // Header fields are read by index until both key and value are null; the status line at
		 // index 0 has a null key but a value.
		 while (true) {
		      String headerName = con.getHeaderFieldKey(i);
		      String headerValue = con.getHeaderField(i);
		
		      if ((headerName == null) && (headerValue == null))
		        break;
		      
		      if ("Location".equals(headerName)) {
		        // Keeps the Location value up to its last slash, so /abc/index.aspx gives the site
		        // root plus /abc. With no Location header, baseURL stays empty.
		        baseURL = "http://beta.getit.in"+headerValue.substring(0,headerValue.lastIndexOf("/"));
		        System.out.println(baseURL);    
		      }
		      
		      i++;
		 }
		}catch (Exception e) {
		 e.printStackTrace();
		}
	}
	
	private void setMagicString() {
		 try {
			 String indexHtml = fetchContent(this.baseURL+"/index.aspx?type=yp");
			 HTMLObject indexPage = new HTMLObject(indexHtml);
			 List<FormControl> formList = indexPage.getSource().findFormControls();
			 
			 FormFields formFields = new FormFields(formList);
			 
			 // The __VIEWSTATE value from the index page form is sent back first, URL-encoded like
			 // the other fields.
			 String postData = URLEncoder.encode("__VIEWSTATE", "UTF-8") + "=" + URLEncoder.encode(formFields.get("__VIEWSTATE").getValues().toArray()[0].toString(), "UTF-8");
			 
			 /*Query YP*/
			 postData += "&txtAll=&txtYpWhat="+URLEncoder.encode( kw, "UTF-8" ) ;
			 postData += "&txtYpWhere="+URLEncoder.encode(city, "UTF-8" );
			 postData += "&imgYellowPages.x=0&imgYellowPages.y=0&txtWPWho=&txtWPWhere=&txtYpMapWhat=&txtYPMapWhere=";
			 
			 // The response is discarded; only the results page fetched next is read.
			 postAndFetchContent(baseURL+"/index.aspx", postData);
			 
			 HashMap<String, String> header = new HashMap<String, String>();
			 header.put("Referer", this.baseURL+"/index.aspx");

			 String firstPage = fetchContent(this.baseURL+"/ypresults.aspx?pb=yes&st=0");
			 // Text such as "found <b> 42 </b> results" sets resultCount to 42; without a match it
			 // stays 0.
			 Pattern totalResults = Pattern.compile("found\\s*<b>\\s*([\\d]*)\\s*</b>\\s*results", Pattern.CASE_INSENSITIVE);
			 Matcher matcher = totalResults.matcher(firstPage);
			 if (matcher.find())
				 this.resultCount = Integer.parseInt(matcher.group(1));
			 else{
				 System.out.println("Page has no data. Page follows ---");
				 System.out.println(firstPage);
			 }
			 
		 }catch (Exception e) {
		  e.printStackTrace();
		 }
	}
	
	
	private String createQuery(int pageno){
		String url = queryURL;
		url = url.replace("%CITY%", URLEncoder.encode(this.city, StandardCharsets.UTF_8));
		url = url.replace("%PAGENO%", Integer.toString(pageno));
		return url;
	}
	
	/**
	 * Lowercases the page and removes i and b tags and &nbsp; so both patterns match. The nth
	 * category is paired with the nth checkNameYP id, and categories left without an id are
	 * ignored. The lowercased category is inserted after the first </companyname> of the listing
	 * XML.
	 */
	private void getDetailsFromActivePage(String pageContent){
		Pattern categoryPattern = null;
			
		pageContent = pageContent.toLowerCase();
		pageContent = pageContent.replaceAll("<i>", "");
		pageContent = pageContent.replaceAll("</i>", "");
		pageContent = pageContent.replaceAll("<b>", "");
		pageContent = pageContent.replaceAll("</b>", "");
		pageContent = pageContent.replaceAll("&nbsp;", " ");
		categoryPattern = Pattern.compile("Category:\\s*([^<]*)</span>",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);	
		Pattern idPattern = Pattern.compile("javascript:checkNameYP\\(([\\d]+)\\)",Pattern.CASE_INSENSITIVE);
		Matcher detailMatcher = idPattern.matcher(pageContent);
		Matcher cateMatcher = categoryPattern.matcher(pageContent);
		
		while (cateMatcher.find()){
			String category = cateMatcher.group(1);
			if (detailMatcher.find()){
				String id = detailMatcher.group(1);
				System.out.println("Getting content for  "+id);
				String detailPage = this.obtainContentForLinkIdList(id);
				detailPage = detailPage.replaceFirst("</companyname>", "</companyname><category>"+category+"</category>");
				save(detailPage,id+".xml");
			}
		}
	}
	
	private String obtainContentForLinkIdList(String id) {
		String linkURL = this.baseURL + this.idURL + id;
		return fetchContent(linkURL);
	}
	
	/**
	 * args[0] is the city and each later argument is a keyword crawled by its own connector; with
	 * fewer than two arguments nothing runs.
	 */
	public static void main(String[] args) {
		for(int i=1;i<args.length;i++) {
			SiteInfo info = new SiteInfo();
			info.params.put("city", args[0]);
			info.queryTerm = args[i];
			GetItConnector getItConnector = new GetItConnector(info);
			getItConnector.preProcess();
			getItConnector.process();
		}
	}
}
