/*
 * Searches the PNAS site for the query term, walks the result pages and turns each result's PDF
 * into saved text. process builds the search URL and fetches the first page. getPdfs handles every
 * anchor labelled "PDF" on a page, then calls itself on the first "Next" link. getContentsFromPDF
 * downloads one PDF, extracts its text and saves it, setting the shared information.url before
 * each save.
 */
package com.bellevo.diskoverer.core.crawler;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTag;

import com.bellevo.diskoverer.core.textimport.FilePDF;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PnasConnector extends Connector {
	
	private static String PNASSEARCH = "http://www.pnas.org/cgi/search?fulltext=####&submit.x=0&submit.y=0&submit=GO";
	
	public PnasConnector(SiteInfo info) {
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
		// This is a JVM-wide system property, so it holds for all code in the process that reads
		// it.
		System.setProperty("httpclient.useragent",
        "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.3a) Gecko/20021207");
		
		// Spaces in the query term become %20.
		String url = PNASSEARCH.replace("####", information.queryTerm).replaceAll("\\s","%20");
		
		System.out.println("Constructed PNASSEARCH URL:"+url);
		log.debug("Constructed PNASSEARCH URL:"+url);
		
		String content = fetchContent(url);
		
		getPdfs(content);
		
	}

	private void getPdfs(String data) {
		// A page with this error text ends the chain of result pages.
		if(data.contains("There was a problem with our search system")){
			return;
		}
		String nextPage = "";
		Source src = new Source(data);
		List<Element> list = src.findAllElements();
		// Only the first anchor whose text starts with "Next" is followed.
		boolean bLink=false;
		for (Element element : list) {
	      	StartTag startTag=element.getStartTag();
		      if(startTag.getName().equalsIgnoreCase("a") && element.getAttributeValue("href")!=null)
		      {
		    	  if(element.getContent().toString().equalsIgnoreCase("PDF")){
		    		  getContentsFromPDF(element.getAttributeValue("href"));
		    	  }else if(!bLink){
		    		  if(element.getContent().toString().startsWith("Next")){
		    			  nextPage = element.getAttributeValue("href");
		    			  bLink=true;
		    		  }
		    	  }
		      }
	   }
		// Each further page adds one nested call, so the call stack grows with the number of
		// result pages.
		if(nextPage.trim().length()>0){
			getPdfs(fetchContent("http://www.pnas.org/"+nextPage));
			
		}
	
	}
		
	/**
	 * The query string is cut off and ".pdf" added, e.g. "/cgi/reprint/1/2?x" gives
	 * "/cgi/reprint/1/2.pdf"; a link with no '?' only gets ".pdf" added. A site-relative link is
	 * taken from the site.
	 */
	private void getContentsFromPDF(String pdfLink) {
		String link = (pdfLink.indexOf('?') < 0 ? pdfLink : pdfLink.substring(0, pdfLink.indexOf('?')))+".pdf";
		log.info("Link to PDF:>"+link);
		System.out.println(link);
		try{
		 URL url = new URL(new URL("http://www.pnas.org/"), link);
         link = url.toString();
         FilePDF fpdf = new FilePDF(url);
         fpdf.process();
         // information is shared, so after this call its url stays set to the last PDF handled.
         information.url = link;
         save(fpdf.getText());
		}catch(MalformedURLException e){
			log.info("PDF Download Error: while downloading "+link);
		}
	}
	
	/**
	 * Demo run with a fixed query term.
	 */
	public static void main(String [] args){
		SiteInfo info = new SiteInfo();
		info.queryTerm="Enzymes";
		PnasConnector p = new PnasConnector(info);
		p.process();
		
	}

}
