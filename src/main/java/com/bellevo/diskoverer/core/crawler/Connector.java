package com.bellevo.diskoverer.core.crawler;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public abstract class Connector implements Runnable, Comparable<Connector> {

	protected SiteInfo information;

	protected HTMLObject htmlObject;

	protected Crawler crawler;

	protected List<String> mimeTypeList;

	protected Logger log;

	private static final AtomicInteger fileCount = new AtomicInteger();

	public Connector(SiteInfo information) {
		this.information = information;
		log = Logger.getLogger(getClass());
		mimeTypeList = new ArrayList<String>();
		mimeTypeList.add("text/plain");
		mimeTypeList.add("text/html");
		mimeTypeList.add("text/css");
		mimeTypeList.add("text/csv");
		mimeTypeList.add("text/xml");
		mimeTypeList.add("application/rss+xml");
		mimeTypeList.add("application/xml");
	}

	public int compareTo(Connector c) {
		return this.information.priority - c.information.priority;
	}

	protected boolean matchMimeType(String mimeType) {
		for (String type : mimeTypeList) {
			if (mimeType.contains(type))
				return true;
		}
		return false;

	}

	protected String postAndFetchContent(String link, String postData) {
		StringBuffer content = new StringBuffer();
		try {
			HttpURLConnection.setFollowRedirects(false);

			URL url = new URL(link);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection
					.getOutputStream());

			wr.write(postData);
			wr.flush();

			String type = urlConnection.getContentType();
			if (type != null && !matchMimeType(type)) {
				log.info("MIME Type " + type
						+ " Not matching for URL Skipped:"
								+ information.url);
				System.out.println("MIME Type " + type
						+ " Not matching for URL Skipped" + information.url);
				return "";
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection
					.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				content.append(line + "\n");
			}
			in.close();
		} catch (MalformedURLException e) {
			System.out.println("Exception Fethching URL :>" + e.getMessage());
			log.warn("Exception Fethching URL :>" + e.getMessage());
			return content.toString();
		} catch (UnsupportedEncodingException e) {
			log.info(e.getMessage());
			e.printStackTrace();
			return content.toString();
		} catch (IOException e) {
			System.out.println("Exception Fethching URL :>" + e.getMessage());
			log.warn("Exception Fethching URL :>" + e.getMessage());
		}
		return content.toString();
	}

	protected String fetchContent(String link) {
		return fetchContent(link, new HashMap<String, String>());

	}

	protected String fetchContent(String link, HashMap<String, String> header) {
		StringBuffer content = new StringBuffer();
		try {
			URL url = new URL(link);
			URLConnection urlConnection = url.openConnection();

			for (String key : header.keySet()) {
				urlConnection.setRequestProperty(key, header.get(key));
			}

			String type = urlConnection.getContentType();
			if (type != null && !matchMimeType(type)) {
				log.info("MIME Type " + type
						+ " Not matching for URL Skipped:"
								+ information.url);
				System.out.println("MIME Type " + type
						+ " Not matching for URL Skipped" + information.url);
				return "";
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection
					.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				content.append(line + "\n");
			}
			in.close();
		} catch (MalformedURLException e) {
			System.out.println("Exception Fethching URL :>" + e.getMessage());
			log.warn("Exception Fethching URL :>" + e.getMessage());
			return content.toString();
		} catch (UnsupportedEncodingException e) {
			log.info(e.getMessage());
			e.printStackTrace();
			return content.toString();
		} catch (IOException e) {
			System.out.println("Exception Fethching URL :>" + e.getMessage());
			log.warn("Exception Fethching URL :>" + e.getMessage());
		}
		return content.toString();
	}

	public void setCrawler(Crawler crawler) {
		this.crawler = crawler;
	}
	
	public void run() {
		System.out.println("Inside Run for Class:>" + this.getClass().getName());
		log.info("Inside Run for Class:>" + this.getClass().getName());
		preProcess();
		process();
		postProcess();
	}

	public abstract void preProcess();

	public abstract void process();

	public abstract void postProcess();

	public String getFileName()
	{
		String timestamp = StringUtils.getSystemTimeStr("yyyyMMdd-hhmmssSSS");
		String xmlFileName="";
		try {
			xmlFileName = new URL(information.url).getHost();
		} catch (MalformedURLException e1) {
			log.info("URL Malformed:>" + e1.getMessage());
			e1.printStackTrace();
		}
		xmlFileName = xmlFileName.replaceAll("\\.", "_") + "_" + timestamp
				+ "-" + fileCount.incrementAndGet() + ".xml";
		return xmlFileName;
	}
	
	public void save() {
		save(htmlObject.getText(),getFileName());
	}

	public void save(String data) {
		save(data,getFileName());
	}
	
	public void save(String data,String xmlFileName) {
		StringBuffer sb = new StringBuffer("<documentList>\n"
				+ "<document>\n" + "<type>"
				+ ResourceReader.getInstance().getValue("Client") + "</type>\n");

		String title="No Title";
		if(this.information.title.length()>0)
			title=this.information.title;
		else
			title=htmlObject!=null?htmlObject.getTitle():"No Title";
		System.out.println("Page Title:>"+title);
		log.info("Page Title:>"+title);
		sb.append("<title>" + UtilityFunctions.escapeXML(title.replaceAll("<.*?>", "")) + "</title>\n");
		sb.append("<url>" + UtilityFunctions.escapeXML(information.url) + "</url>\n");
		sb.append("<project_id>" + information.projectId + "</project_id>\n");
		sb.append("<crawlurl_id>" + information.urlId + "</crawlurl_id>\n");

		sb.append("<searchable>" + UtilityFunctions.escapeXML(data)
				+ "</searchable>\n");

		sb.append("</document>\n" + "</documentList>");
		File outFile = new File(crawler.getXmlDir() + File.separatorChar
				+ xmlFileName);
		System.out.println("Writing File:>" + xmlFileName);
		log.info("Writing File:>" + xmlFileName);
		try {
			// Replace any existing file
			if (outFile.exists())
				outFile.delete();

			outFile.createNewFile();
			FileWriter out = new FileWriter(outFile, true);
			out.write(sb.toString());
			out.close();
		} catch (IOException e) {
			System.out.println("IOException while writing to file."
					+ e.getMessage());
		}
		System.out.println("Finished Writing To File:>"
				+ outFile.getAbsolutePath());
		log.info("Finished Writing To File:>"
				+ outFile.getAbsolutePath());
	}

}
