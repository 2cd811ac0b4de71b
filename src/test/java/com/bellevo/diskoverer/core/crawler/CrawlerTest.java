/*
 * Runs the crawler classes against a local HTTP server that is also set as the JVM's HTTP proxy,
 * so every http address they fetch is answered from the static pages map. A test registers pages,
 * runs a crawler or connector, then checks database rows, written XML files, maps of found links,
 * or the addresses recorded in requested. The pages map and the requested list are never cleared,
 * so entries from one test remain for later ones, and request counts are taken over the whole
 * class. crawlsProjectIntoArticles also needs the database named by ResourceReader's newsDbUrl,
 * and it rebuilds the schema there from src/main/resources/schema.sql.
 */
package com.bellevo.diskoverer.core.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.utils.WebUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Crawls pages served by a local HTTP server, which is also the HTTP proxy for hosts written in
 * the code or the test's data.
 */
public class CrawlerTest {

	/**
	 * Bound in startServer and closed in stopServer; closing it ends the accept loop.
	 */
	static ServerSocket server;
	/**
	 * Maps an absolute URL to {content type or "redirect:<location>", body}; the test thread fills
	 * it before each crawl and handler threads read it.
	 */
	static Map<String, String[]> pages = new HashMap<String, String[]>();
	/**
	 * Synchronized because handler threads append concurrently; assertions on it see requests from
	 * every test run so far.
	 */
	static List<String> requested = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * A later call for the same URL replaces the earlier page.
	 */
	static void page(String url, String type, String body) {
		pages.put(url, new String[] { type, body });
	}

	/** Answers one request: a page by its absolute url (as a proxy is asked) or by Host and path. */
	static void answer(Socket socket) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		// The second word of a request line such as "GET /gene.html HTTP/1.1" is the target, which
		// is an absolute URL when the request comes through the proxy.
		String uri = in.readLine().split(" ")[1];
		String host = "";
		int length = 0;
		// Headers end at the first empty line; a closed stream also stops the loop.
		for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
			if (line.toLowerCase().startsWith("host:"))
				host = line.substring(5).trim();
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		}
		// Skips any request body so that the reading stops at its end.
		in.skip(length);
		String url = uri.startsWith("http") ? uri : "http://" + host + uri;
		requested.add(url);
		String[] page = pages.get(url);
		// An unknown URL gets an empty body and a 404 status.
		byte[] body = page == null ? new byte[0] : page[1].getBytes("UTF-8");
		// "redirect:" is 9 characters, so "redirect:/yp/start.aspx" sends a 302 with Location
		// /yp/start.aspx; otherwise the stored type becomes the Content-Type.
		String head = page == null ? "404 Not Found"
				: page[0].startsWith("redirect:") ? "302 Found\r\nLocation: " + page[0].substring(9) : "200 OK\r\nContent-Type: " + page[0];
		OutputStream out = socket.getOutputStream();
		// Content-Length counts the UTF-8 bytes, and Connection: close makes each socket carry
		// exactly one request.
		out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
		socket.close();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Listens only on loopback, on a port the system picks, with a backlog of 50.
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Each accepted socket is answered on a thread of its own, so one delayed answer does not
		// hold up the others.
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> {
						try {
							// answers go out together on each 50 ms mark, as pages fetched in parallel arrive
							Thread.sleep(50 - System.currentTimeMillis() % 50);
							answer(socket);
						} catch (Exception e) {
							// the next request is answered
						}
					}).start();
				} catch (Exception e) {
					// the next request is answered
				}
			}
		});
		// A daemon, so the accept loop never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
		// Java's HTTP URL handler routes requests through these properties, which sends fetches of
		// fictitious hosts such as pages.test to this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getLocalPort()));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Cleared so that later test classes do not send requests to a closed server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.close();
	}

	static String html(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** Pages and feed items matching a project's keywords become highlighted articles. */
	@Test(timeout = 300000)
	public void crawlsProjectIntoArticles() throws Exception {
		// The "x < y" text is expected to come back literally in the stored article, with only
		// keywords wrapped in <B>.
		page("http://pages.test/gene.html", "text/html", html("Gene", "Gene therapy is used in medicine, where x < y."));
		page("http://other.test/weather.html", "text/html", html("Weather", "Sunny weather today"));
		page("http://feeds.test/rss", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>F</title>"
				+ "<item><title>One & more</title><link>http://item1.test/a.html</link></item>"
				+ "<item><title>Two</title><link>http://item2.test/b.html</link></item></channel></rss>");
		page("http://item1.test/a.html", "text/html", html("One", "New medicine for kinase disorders"));
		page("http://item2.test/b.html", "text/html", html("Two", "Nothing to see"));
		page("http://single.test/c.html", "text/html", html("Single", "Gene therapy once more"));

		// Connects to the database named by newsDbUrl as user postgres with an empty password.
		Connection db = DriverManager.getConnection(ResourceReader.getInstance().getValue("newsDbUrl"), "postgres", "");
		Statement st = db.createStatement();
		// Dropping the four tables and rerunning schema.sql gives every run an empty database.
		st.execute("DROP TABLE IF EXISTS article, crawlurl, keyword, project");
		st.execute(new String(Files.readAllBytes(new File("src/main/resources/schema.sql").toPath()), "UTF-8"));
		st.execute("INSERT INTO project (id, name) VALUES (7, 'p'), (8, 'q')");
		// Project 7 searches for the quoted phrase "gene therapy" and for "medicine".
		st.execute("INSERT INTO keyword (project_id, key_word) VALUES (7, '\"gene therapy\"'), (7, 'medicine')");
		// Crawl URL 3, the weather page, holds no keyword of project 7, so it must yield no
		// article.
		st.execute("INSERT INTO crawlurl (id, project_id, link, type) VALUES (1, 7, 'http://pages.test/gene.html', 'General'),"
				+ " (2, 7, 'http://feeds.test/rss', 'RSS'), (3, 7, 'http://other.test/weather.html', 'General'), (4, 8, 'http://single.test/c.html', 'General')");
		st.execute("INSERT INTO keyword (project_id, key_word) VALUES (8, 'gene'), (8, 'kinase')");
		// The link 'GOOGLE_NEWSSEARCH' stands for a news search; the loop below serves one feed
		// per keyword of project 8, each feed leading to its own news page.
		st.execute("INSERT INTO crawlurl (id, project_id, link, type) VALUES (5, 8, 'GOOGLE_NEWSSEARCH', 'General')");
		for (String term : new String[] { "gene", "kinase" }) {
			page("http://news.google.com/news?q=" + term + "&num=10&output=rss", "text/xml", "<rss><channel><item><title>N</title><link>http://"
					+ term + ".news.test/n.html</link></item></channel></rss>");
			page("http://" + term + ".news.test/n.html", "text/html", html(term, "News about " + term));
		}

		// With only a project id, every crawl URL of project 7 is crawled.
		Crawler.main(new String[] { "7" });
		Map<String, String> articles = new HashMap<String, String>();
		ResultSet rs = st.executeQuery("SELECT link, content, crawlurl_id FROM article WHERE project_id = 7");
		while (rs.next())
			articles.put(rs.getString(1) + " " + rs.getInt(3), rs.getString(2));
		// Of the four candidate pages, only gene.html and item1's page hold a keyword of project
		// 7, so two articles remain.
		assertEquals(articles.keySet().toString(), 2, articles.size());
		// Each word of the matched phrase is wrapped in <B> separately.
		assertEquals("<B>Gene</B> <B>therapy</B> is used in <B>medicine</B>, where x < y.", articles.get("http://pages.test/gene.html 1"));
		// The article is filed under crawl URL 2, the feed; "kinase" is not a keyword of project
		// 7, so it stays plain.
		assertEquals("New <B>medicine</B> for kinase disorders", articles.get("http://item1.test/a.html 2"));

		// A project id with a crawl URL id crawls only that URL: here, the news search, whose two
		// feeds give two articles.
		Crawler.main(new String[] { "8", "5" });
		rs = st.executeQuery("SELECT count(*) FROM article WHERE project_id = 8 AND crawlurl_id = 5");
		rs.next();
		assertEquals(2, rs.getInt(1));

		Crawler.main(new String[] { "8", "4" });
		rs = st.executeQuery("SELECT content FROM article WHERE project_id = 8 AND crawlurl_id = 4");
		assertTrue(rs.next());
		// Project 8's keywords are gene and kinase, so "therapy" stays plain; the assertFalse that
		// follows requires exactly one row.
		assertEquals("<B>Gene</B> therapy once more", rs.getString(1));
		assertFalse(rs.next());

		// Items of one host fetched in parallel are each saved under a name of their own
		String items = "";
		// Thirty items on one host; because the server answers on shared 50 ms marks, their
		// fetches overlap.
		for (int i = 0; i < 30; i++) {
			items += "<item><title>Many " + i + "</title><link>http://many.test/" + i + ".html</link></item>";
			page("http://many.test/" + i + ".html", "text/html", html("Many", "Alpha " + i));
		}
		page("http://many.test/rss", "text/xml", "<rss><channel>" + items + "</channel></rss>");
		st.execute("INSERT INTO project (id, name) VALUES (9, 'r')");
		st.execute("INSERT INTO keyword (project_id, key_word) VALUES (9, 'alpha')");
		st.execute("INSERT INTO crawlurl (id, project_id, link, type) VALUES (6, 9, 'http://many.test/rss', 'RSS')");
		Crawler.main(new String[] { "9" });
		rs = st.executeQuery("SELECT count(*), min(content) FROM article WHERE project_id = 9");
		rs.next();
		assertEquals(30, rs.getInt(1));
		// The smallest of "<B>Alpha</B> 0" through "<B>Alpha</B> 29" is the first one, so item 0's
		// text survived the parallel run.
		assertEquals("<B>Alpha</B> 0", rs.getString(2));
		db.close();
	}

	/** A single url is crawled without the database. */
	@Test(timeout = 120000)
	public void crawlsUrlWithoutDatabase() throws Exception {
		// The finally block restores "remote" even if the crawl throws, because other tests read
		// the same ResourceReader singleton; this test passes when main returns without an
		// exception.
		ResourceReader.getInstance().setValue("newsDataBase", "none");
		try {
			page("http://lone.test/x.html", "text/html", html("Lone", "alone"));
			Crawler.main(new String[] { "http://lone.test/x.html" });
		} finally {
			ResourceReader.getInstance().setValue("newsDataBase", "remote");
		}
	}

	/** Each listing on the result pages is saved as an XML file named by its id. */
	@Test(timeout = 120000)
	public void scrapesListings() throws Exception {
		String base = "http://beta.getit.in/yp";
		// The site root redirects to a relative Location, which the connector must follow.
		page("http://beta.getit.in", "redirect:/yp/start.aspx", "");
		page(base + "/index.aspx?type=yp", "text/html", html("YP", "<form><input type=\"hidden\" name=\"__VIEWSTATE\" value=\"vs1\"></form>"));
		page(base + "/ypresults.aspx?pb=yes&st=0", "text/html", html("R", "found <b> 2 </b> results"));
		// The page-1 results list two listings, each with a category label and an id inside a
		// javascript link.
		page(base + "/ypresults.aspx?pageno=1&page=yes&oldquery=++%2bypwhere%3aNavi+Mumbai+%26E0&st=0", "text/html",
				html("R", "<span>Category: Bakeries</span><a href=\"javascript:checkNameYP(101)\">A</a>"
						+ "<span>Category: Cafes</span><a href=\"javascript:checkNameYP(102)\">B</a>"));
		page(base + "/yplistingxmldata.aspx?contentid=101", "text/xml", "<listing><companyname>Sweet</companyname><phone>1</phone></listing>");
		page(base + "/yplistingxmldata.aspx?contentid=102", "text/xml", "<listing><companyname>Brew</companyname><phone>2</phone></listing>");
		try {
			// The arguments are the location and the search word.
			GetItConnector.main(new String[] { "Navi Mumbai", "bakery" });
			// The expected file inserts the listing's category in lower case after companyname;
			// both files are written to the working directory and deleted in the finally block.
			assertEquals("<listing><companyname>Sweet</companyname><category>bakeries</category><phone>1</phone></listing>\n",
					new String(Files.readAllBytes(new File("101.xml").toPath())));
			assertTrue(new String(Files.readAllBytes(new File("102.xml").toPath())).contains("<category>cafes</category>"));
		} finally {
			new File("101.xml").delete();
			new File("102.xml").delete();
		}
	}

	/** A site is spidered to the given depth and no deeper; links are listed by pattern. */
	@Test(timeout = 60000)
	public void spidersSite() throws Exception {
		String site = "http://site.test";
		page(site, "text/html", html("Home", "<a href=\"two.html\">2</a>"));
		// The root is registered both bare and with "/", with different links; the mailto link
		// must never be followed.
		page(site + "/", "text/html", html("Home", "<a href=\"/one.html\">1</a> <a href=\"two.html\">2</a> <a href=\"mailto:a@b\">m</a>"));
		page(site + "/one.html", "text/html", html("One", "<a href=\"deep.html\">d</a>"));
		page(site + "/two.html", "text/html", html("Two", "no links"));
		page(site + "/deep.html", "text/html", html("Deep", "<a href=\"deeper.html\">d</a>"));
		// From "/" at depth 2, one.html and two.html are found at depth 1 and deep.html at depth
		// 2, which makes 3. deeper.html, one level further, is left out.
		HashMap found = new Makdee(new URL(site + "/"), 2, true, false, true).startCrawl();
		assertEquals(3, found.size());
		assertTrue(found.containsKey(site + "/deep.html"));
		assertFalse(found.containsKey(site + "/deeper.html"));
		// At depth 1, only the root's two page links are found.
		assertEquals(2, new Makdee(new URL(site + "/"), 1, true, false, true).startCrawl().size());

		GenericCrawler crawler = new GenericCrawler();
		// Keeps only the links on the page whose address matches "two".
		crawler.getURLsFromLink(new URL(site + "/"), "two");
		assertEquals(1, crawler.URLsToBeSearched.size());
		assertTrue(crawler.URLsToBeSearched.get(0).endsWith("/two.html"));

		// a bare host is its own root folder, and a base href decides where root links point
		assertTrue(new Makdee(new URL(site), 1, true, false, true).startCrawl().containsKey(site + "/two.html"));
		// The base href makes the root link "/two.html" resolve against mirror.test instead of
		// site.test.
		page(site + "/based.html", "text/html", "<html><head><base href=\"http://mirror.test/\">\n</head><body><a href=\"/two.html\">2</a></body></html>");
		crawler = new GenericCrawler();
		crawler.getURLsFromLink(new URL(site + "/based.html"), "two");
		assertEquals("[http://mirror.test/two.html]", crawler.URLsToBeSearched.toString());
	}

	/** Site connectors resolve, encode and page their links, and skip only an article that fails. */
	@Test(timeout = 120000)
	public void siteConnectorsFetchEveryPage() throws Exception {
		Crawler crawler = new Crawler("http://lone.test/x.html");
		SiteInfo info = new SiteInfo();
		info.queryTerm = "kinase";

		// the first article has no text: the others are still saved, each fetched once over two runs
		String ag = "http://www.alphagalileo.org/";
		// Keyed by create_query's own result, so the page is found at whatever address the
		// connector builds.
		page(new AlphaGalileoConnector(info).create_query("kinase").toString(), "text/html", html("Q", "<div class=\"calendaradboxheader\"><a href=\"list1\">1</a></div>"));
		// The &amp; inside each href must be decoded, because the pages below are registered with
		// a plain &.
		page(ag + "list1", "text/html", html("L", "<div class=\"hightlightbox\"><a href=\"item?id=1&amp;lang=en\">a</a>"
				+ "<a href=\"item?id=2&amp;lang=en\">b</a><a href=\"item?id=3&amp;lang=en\">c</a></div>"));
		// Item 1 lacks the Bodytext div, so it has no article text.
		page(ag + "item?id=1&lang=en", "text/html", html("1", "no body"));
		for (int i = 2; i <= 3; i++)
			page(ag + "item?id=" + i + "&lang=en", "text/html", html("" + i, "<div class=\"Bodytext\">Kinase news " + i + "</div>"));
		// Two runs with fresh connectors; the frequency check below shows that the second run
		// fetches neither of the articles already saved.
		for (int run = 0; run < 2; run++) {
			Connector connector = new AlphaGalileoConnector(info);
			connector.setCrawler(crawler);
			connector.run();
		}
		for (int i = 2; i <= 3; i++)
			assertEquals(1, Collections.frequency(requested, ag + "item?id=" + i + "&lang=en"));

		// without assertions, as users run it, an article without its header is skipped alone
		getClass().getClassLoader().setClassAssertionStatus("com.bellevo.diskoverer.core.crawler.Israel21cConnector", false);
		String il = "http://web.israel21c.net/bin/";
		// Lists three articles; i3 has no l3_header div.
		page(il + "en.jsp?enDispWho=Health&enPage=BlankPage&enDisplay=view&enInfolet=moreArticle.jsp&enDispWhat=Zone&enZone=Health&", "text/html",
				html("I", "<a class=\"V10greenblue\" href=\"i1.jsp\">1</a><a class=\"V10greenblue\" href=\"i2.jsp\">2</a><a class=\"V10greenblue\" href=\"i3.jsp\">3</a>"));
		page(il + "i3.jsp", "text/html", html("3", "kinase without header"));
		for (int i = 1; i <= 2; i++)
			page(il + "i" + i + ".jsp", "text/html", html("" + i, "<div class=\"l3_header\">T</div><div class=\"l3_text\">kinase " + i + "</div>"));
		Connector connector = new Israel21cConnector(info);
		connector.setCrawler(crawler);
		connector.run();
		assertTrue(requested.contains(il + "i1.jsp"));

		// results pages: all of them, the next one under the host root, links without a host passed over
		info.site = "http://med.test/";
		info.url = "GOOGLE_SITESEARCH";
		// The mailto link is passed over, and the relative Next link resolves against the search
		// host's root into the second results page.
		page("http://www.google.com/search?sitesearch=http://med.test/&q=kinase&num=10", "text/html",
				html("G", "<a href=\"mailto:x@y\">m</a><a href=\"http://med.test/a.html\">a</a><a href=\"/search?q=kinase&amp;start=10\">Next</a>"));
		page("http://www.google.com/search?q=kinase&start=10", "text/html", html("G2", "<a href=\"http://med.test/b.html\">b</a>"));
		String sd = "http://www.sciencedaily.com/search/index.php?type=news&keyword=kinase&section=all&period=30";
		// The "&gt;&gt;" link names page 3, and the assertion below expects both later pages to be
		// fetched.
		page(sd, "text/html", html("S", "<div id=\"search_results\"><a class=\"blue\" href=\"s1.html\">1</a></div><a href=\"x?page=3\">&gt;&gt;</a>"));
		for (int i = 2; i <= 3; i++)
			page(sd + "&page=" + i, "text/html", html("S" + i, "<div id=\"search_results\"></div>"));
		page("http://www.bioresearchonline.com/IndustrySearch/SearchResults.aspx?keyword=kinase&TabIndex=2&image1.x=0&image1.y=0", "text/html",
				html("B", "<a id=\"_articleContent__articles__ctl3_HyperLink4\" href=\"art1.html\">1</a>"));
		page("http://www.bioresearchonline.com/art1.html", "text/html", html("Art", "<font face=\"Arial, Helvetica, sans-serif\">Kinase text</font>"));
		// The assertion below expects the reprint link to be fetched as /cgi/reprint/1/2.pdf, with
		// its query dropped.
		page("http://www.pnas.org/cgi/search?fulltext=kinase&submit.x=0&submit.y=0&submit=GO", "text/html", html("P", "<a href=\"/cgi/reprint/1/2?x=1\">PDF</a>"));
		for (Connector c : new Connector[] { new GoogleConnector(info), new ScienceDailyConnector(info), new BioResearchOnline(info), new PnasConnector(info) }) {
			c.setCrawler(crawler);
			c.process();
		}
		for (String url : new String[] { "http://www.google.com/search?q=kinase&start=10", sd + "&page=3", "http://www.bioresearchonline.com/art1.html",
				"http://www.pnas.org/cgi/reprint/1/2.pdf" })
			assertTrue(url, requested.contains(url));

		// a query of several words is encoded into the feed's address
		info.queryTerm = "gene therapy";
		// The space in "gene therapy" must reach the feed address as "+".
		page("http://news.google.com/news?q=gene+therapy&num=10&output=rss", "text/xml", "<rss><channel><item><title>T</title><link>http://gt.news.test/n.html</link></item></channel></rss>");
		connector = new GoogleNewsConnector(info);
		connector.setCrawler(crawler);
		connector.process();
		assertTrue(requested.contains("http://news.google.com/news?q=gene+therapy&num=10&output=rss"));

		// a feed that cannot be fetched, or a missing page, is reported as such, not read as content
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertEquals("{NULL=NULL}", WebUtils.getRSSFeeds(new URL("http://127.0.0.1:" + closed.getLocalPort() + "/feed")).toString());
		// missing.test has no entry in pages, so the server answers 404, and no links may be read
		// from that answer.
		assertEquals(0, new HTMLObject(new URL("http://missing.test/page.html")).getHrefLinks().size());
	}
}
