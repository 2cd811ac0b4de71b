package com.bellevo.diskoverer.core.crawler;

import com.bellevo.diskoverer.core.common.DBManager;
import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.entextor.CreateIndex;
import com.bellevo.diskoverer.core.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.TextFragment;
import org.apache.lucene.search.highlight.TokenSources;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * <p>
 * <b>Purpose: </b>Crawler Class Contains logic to create Input Queue and collect URLs to be crawled
 *
 * <p>
 * <b>Description: </b>Depending on the input type different initializers are called to populate the Input Queue.
 * Contains methods to initialize all required things for crawler and also methods to do lucene query.
 *
 */
public class Crawler {

	private static Logger log = Logger.getLogger(Crawler.class.getName());

	private Connection connection;

	private ThreadPoolExecutor threadPool;

	// Set Containing URLs
	private Set<String> urlSet;

	// Set Holding keywords
	private Set<String> keywordSet;

	// Single words and quoted phrases taken from the keywords
	private Set<String> wordSet;
	private File xmlDir;
	private File indexDir;

	private String client;

	/*
	 * Initialises the thread pool, the sets and the XML and index working directories
	 */

	private void init() {
		log.info("Initializing ThreadPoolExecution.");
		// Core pool of 5 threads and a maximum of 10; threads above the core count idle for 2
		// minutes before they end. With an unbounded queue, the pool does not grow past the 5 core
		// threads.
		threadPool = new ThreadPoolExecutor(5, 10, 2, TimeUnit.MINUTES, new PriorityBlockingQueue<Runnable>());
		// Synchronized because connectors running on pool threads add to and query this set
		// through addURLToSet, isUrlProcessed and addUrlToProcessedSet.
		urlSet = Collections.synchronizedSet(new HashSet<String>());
		keywordSet = new HashSet<String>();
		wordSet = new HashSet<String>();

		client = ResourceReader.getInstance().getValue("Client");

		// One timestamp is shared by both directories, so the XML and index folders of a run carry
		// the same name suffix.
		String sysTime = StringUtils.getSystemTimeStr("yyyyMMdd-hhmmssSSS");

		// The base path comes from the client-prefixed "XMLDirectory" key; each run gets its own
		// subfolder.
		xmlDir = new File(ResourceReader.getInstance().getValue(client + "XMLDirectory") + File.separatorChar + sysTime);
		if (!xmlDir.exists()) {
			log.debug("Creating XML Directory in file system::" + xmlDir.getAbsolutePath());
			xmlDir.mkdirs();
		}
		log.info("XML Directory " + xmlDir.getAbsolutePath() + " created");

		// The index is later built from xmlDir into this folder by doBooleanQuery, and both
		// folders are removed in populateDatabase.
		indexDir = new File(ResourceReader.getInstance().getValue(client + "IndexDirectory") + File.separatorChar + sysTime);
		if (!indexDir.exists()) {
			log.debug("Creating index Directory in file system::" + indexDir.getAbsolutePath());
			indexDir.mkdirs();
		}
	}

	/**
	 * Parameterized Constructor - Constructs Crawler Class with Site Url to be crawled
	 *
	 * @param url
	 *            Url to be crawled
	 */
	public Crawler(String url) {
		// Initializing the class variables
		System.out.println("In Constructor String-URL." + url);
		init();

		SiteInfo info = new SiteInfo();
		info.url = url;
		info.urlId = 0;
		info.projectId = 0;
		log.debug("Adding url info to Queue. For URL:>\n" + info.url);
		// This queues the url at once; the single-url constructor sets no keyword, so keywordSet
		// stays empty for this crawler.
		addURLToSet(info);
	}

	/**
	 * Parameterized Constructor - Constructs Crawler Class with File Containing list if urls to be crawled
	 *
	 * @param file
	 *            File Containing url list
	 */
	public Crawler(File file) {
		// Initializing the class variables
		init();
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			// Each line of the file is taken as one url with no trimming. Repeated lines are
			// dropped by addURLToSet.
			while ((line = br.readLine()) != null) {
				SiteInfo info = new SiteInfo();
				info.url = line;
				info.projectId = 0;
				info.urlId = 0;

				log.debug("Adding url info to Queue. For URL:>\n" + info.url);

				addURLToSet(info);
			}

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Parameterized Constructor - Constructs Crawler Class with list of URLs
	 *
	 * @param infoList
	 *            List of Site Info
	 */
	public Crawler(List<SiteInfo> infoList) {

		// Initializing the class variables
		init();

		// Entries keep their own projectId, urlId and queryTerm; only the url is checked for
		// duplicates.
		for (SiteInfo info : infoList) {
			log.debug("Adding url info to Queue. For URL:>\n" + info.url);
			addURLToSet(info);
		}
	}

	/**
	 * populateURLHashSet - Method will populate URLHashSet with the links already stored in the database
	 */
	private void populateURLHashSet() {
		try {
			// The client-prefixed query must return a "link" column. Links already stored are
			// added to urlSet, so addURLToSet skips them later.
			PreparedStatement preparedStatement = connection.prepareStatement(ResourceReader.getInstance().getValue(client + "QueryPopulateURLHashSet"));
			ResultSet rs = preparedStatement.executeQuery();
			while (rs.next()) {
				String link = rs.getString("link");
				urlSet.add(link);
			}
			rs.close();
			preparedStatement.close();
		} catch (SQLException sqlEx) {
			log.warn("SQLException Occured:>" + sqlEx.getErrorCode());
			log.warn("Message :>" + sqlEx.getMessage());
		} catch (Exception e) {
			log.warn("UnExpected Exception Occured while connecting to Database - populateURLHashSet()::");
			log.warn("ERROR::" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Parameterized Constructor - Constructs Crawler Class with Project Id
	 *
	 * @param projectId
	 *            Consists Projects Id
	 */
	public Crawler(int projectId) {

		// Initializing the class variables
		init();

		// Connect to SQL Data Base
		try {
			// Order matters. Known links must be loaded before the queue is filled, or stored
			// links would be crawled again. Keywords must be loaded before populateCrawlerQueue,
			// which makes one entry per keyword.
			connection = DBManager.getInstance().getConnection(client);

			// Populate URL HashSet
			populateURLHashSet();

			// Populate KeyWord Set
			getConcepts(projectId);

			PreparedStatement preparedStatement = connection.prepareStatement(ResourceReader.getInstance().getValue(client + "QueryURLs"));
			preparedStatement.setInt(1, projectId);

			ResultSet rs = preparedStatement.executeQuery();

			// Populating Crawler Queue
			populateCrawlerQueue(rs, projectId);

			// Closing ResultSet and PreparedStatement and Connection
			rs.close();
			preparedStatement.close();
			// The connection is closed here; createArticle opens a fresh one for each insert.
			connection.close();
		} catch (SQLException sqlEx) {
			log.fatal("SQLException Occured:>" + sqlEx.getErrorCode());
			log.fatal("Message :>" + sqlEx.getMessage());
		} catch (Exception e) {
			log.fatal("UnExpected Exception Occured while connecting to Database -- Crawler(projectId)::");
			log.fatal("ERROR::" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Parameterized Constructor - Constructs Crawler Class with Project Id and Url Id
	 *
	 * @param projectId
	 *            Consists Projects Id
	 * @param urlId
	 *            Id of the crawl url
	 */
	public Crawler(int projectId, int urlId) {

		// Initializing the class variables
		init();

		// Connect to SQL Data Base
		try {
			connection = DBManager.getInstance().getConnection(client);

			// Populate URL HashSet
			populateURLHashSet();

			// Populate KeyWord Set
			getConcepts(projectId);
			// Parameter 1 is the project id and parameter 2 the url id, in the order the
			// configured query expects.
			PreparedStatement preparedStatement = connection.prepareStatement(ResourceReader.getInstance().getValue(client + "QueryURLsWithURLId"));
			preparedStatement.setInt(1, projectId);
			preparedStatement.setInt(2, urlId);

			ResultSet rs = preparedStatement.executeQuery();

			// Populating Crawler Queue
			populateCrawlerQueue(rs, projectId);

			// Closing ResultSet and PreparedStatement and Connection
			rs.close();
			preparedStatement.close();
			connection.close();
		} catch (SQLException sqlEx) {
			log.fatal("SQLException Occured:>" + sqlEx.getErrorCode());
			log.fatal("Message :>" + sqlEx.getMessage());
			log.fatal("Trace :>" + sqlEx.getStackTrace());
		} catch (Exception e) {

			log.warn("UnExpected Exception Occured while connecting to Database - -Crawler(int projectId, int urlId)::");
			log.warn("ERROR::" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Populating Crawler Queue
	 *
	 * @param rs
	 *            Result Set Object
	 * @param projectId
	 *            Projects Id
	 *
	 */
	private void populateCrawlerQueue(ResultSet rs, int projectId) {
		try {
			while (rs.next()) {
				// Each row is paired with every keyword, and each pair reaches a connector. With
				// no keywords, no row is queued.
				for (String queryTerm : keywordSet) {
					SiteInfo info = new SiteInfo();
					info.projectId = projectId;
					info.url = rs.getString("link");
					info.urlId = rs.getInt("id");
					info.urlType = rs.getString("type");
					info.queryTerm = queryTerm;
					info.site = rs.getString("pattern");

					addURLToSet(info);
				}
			}
		} catch (SQLException e) {
			log.fatal("SQLException Occured:>" + e.getErrorCode());
			log.fatal("Message :>" + e.getMessage());
			log.fatal("Trace :>" + e.getStackTrace());
		}
	}

	/**
	 * Fetches list of KeyWords from Database
	 *
	 * @param projectId
	 *            Projects Unique Id
	 */
	private void getConcepts(int projectId) {
		try {
			String sqlKeyWord = ResourceReader.getInstance().getValue(client + "KeywordQuery");

			PreparedStatement preparStatement = connection.prepareStatement(sqlKeyWord);
			preparStatement.setInt(1, projectId);
			ResultSet keywordRSet = preparStatement.executeQuery();

			while (keywordRSet.next()) {
				String keyword = keywordRSet.getString("key_word");

				// Check if the initial service query is with "" ie for exact word search
				String[] words = keyword.split("\"");
				for (int i = 0; i < words.length; i++) {
					if (i % 2 == 0) {
						// Even part lies outside quotes and is split into single words

						String[] subWords = words[i].split(" ");
						for (String word : subWords) {
							// The operators AND, OR and NOT, in any case, are left out of wordSet.
							// A quoted phrase is kept even if it is an operator.
							if (!word.equalsIgnoreCase("AND") && !word.equalsIgnoreCase("OR") && !word.equalsIgnoreCase("NOT"))
								wordSet.add(word.trim());
						}
					} else {
						wordSet.add(words[i]);
					}
				}
				// The whole keyword string, with quotes and operators, is kept for the Lucene
				// query in doBooleanQuery.
				keywordSet.add(keyword);

			}
			keywordRSet.close();
			preparStatement.close();
		} catch (SQLException e) {
			log.fatal("SQLException Occured:>" + e.getErrorCode());
			log.fatal("Message :>" + e.getMessage());
			log.fatal("Trace :>" + e.getStackTrace());
		}
	}

	/**
	 * Adds the url to the UrlSet and queues a connector for it, unless the url is already in the set
	 *
	 *
	 * @param info
	 *            Site Info Containing all details regarding url to be crawled
	 */
	public synchronized void addURLToSet(SiteInfo info) {
		// Duplicates are checked by url and keyword, so each keyword of a source is searched once.
		// A url is marked as seen before its connector runs, so links the connector finds that
		// point back to it are not queued again; links already stored are skipped for every keyword.
		String key = info.url + " " + info.queryTerm;
		if (!urlSet.contains(info.url) && !urlSet.contains(key)) {
			System.out.println("URL added for processing:>" + info.url);
			log.info("URL added for processing:>" + info.url);
			urlSet.add(key);
			// The connector gets a back-reference so it can queue the links it discovers through
			// addURLToSet or addURLSToQueue.
			Connector c = ConnectorFactory.getConnector(info);
			c.setCrawler(this);
			System.out.println("Processing URL:>" + info.url);
			threadPool.execute(c);
		} else {
			System.out.println("URL Already in queue. URL:>" + info.url + " Not added to Queue.");
			log.info("URL Already in queue. URL:>" + info.url + " Not added to Queue.");
		}
	}

	/**
	 * Adds List of Urls to ThreadPooledExecutionSerice Queue
	 *
	 * @param urlList
	 *            List of SiteInfo Containing all details regarding url to be crawled
	 */
	public boolean addURLSToQueue(List<SiteInfo> urlList) {
		System.out.println("Adding Urls to queue.." + urlList.size());
		for (SiteInfo info : urlList) {
			addURLToSet(info);
		}
		// Always returns true; urls that were skipped as duplicates are not reported.
		return true;
	}

	/**
	 * Adds Set of Urls to ThreadPooledExecutionSerice Queue
	 *
	 * @param urlSet
	 *            Set of SiteInfo Containing all details regarding url to be crawled
	 */
	public boolean addURLSToQueue(Set<SiteInfo> urlSet) {
		System.out.println("Adding Urls SET to queue.." + urlSet.size());
		for (SiteInfo info : urlSet) {
			addURLToSet(info);
		}
		return true;
	}

	/**
	 * Main method
	 *
	 * @param args
	 *            Options available are - Integer - Crawling Project; Integer Integer - Crawling Url Id of a Project;
	 *            a non numeric argument - file name on disk containing urls if that file exists, else a single url.
	 *            Otherwise the usage is displayed
	 */
	public static void main(String[] args) {

		Crawler crawler = null;

		try {

			// Two arguments are a project id and a url id; one argument is a project id. If any
			// argument is not an integer, the catch below uses args[0] as a file path or url.
			if (args.length == 2) {
				crawler = new Crawler(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
				log.info("Crawling URL ID " + args[1] + " From Project " + args[0] + ".");
				System.out.println("Crawlig URL ID " + args[1] + " From Project " + args[0] + ".");
			} else if (args.length == 1) {
				crawler = new Crawler(Integer.parseInt(args[0]));
				log.info("Crawling Project " + args[0] + ".");
				System.out.println("Crawlig Project " + args[0] + ".");
			} else {
				System.out.println("Usage : java " + Crawler.class.getName() + " <project id> [<crawl url id>]");
			}
		} catch (NumberFormatException e) {
			/*
			 * The input is not a project id or crawl url id: crawl the file if it exists, else treat the input as a url
			 */
			File file = new File(args[0]);
			// An existing path is read as a url list; otherwise the argument itself is crawled as
			// a single url.
			if (file.exists())
				crawler = new Crawler(file);
			else
				crawler = new Crawler(args[0]);
		}
		// crawler is null only when the usage message was printed.
		if (crawler != null) {
			crawler.populateDatabase();
		}
		log.info("Crawler Ended" + new Date().getTime());
	}

	/**
	 * Waits for the connectors to finish, shuts down the thread pool, runs the boolean query over the crawled
	 * content and deletes the XML and index directories
	 */
	public void populateDatabase() {

		try {
			// The first wait is 10 seconds, so the queued connectors can start before the active
			// count is checked.
			Thread.sleep(10 * 1000); // Wait for connector to process 10 seconds
			log.info("Thread pool active count:>" + threadPool.getActiveCount());
			// After that, each check waits 500 seconds, until every task queued so far, running or
			// still in the queue, has completed.
			while (threadPool.getCompletedTaskCount() < threadPool.getTaskCount()) {
				Thread.sleep(500 * 1000); // Wait for connector to process
			}
		} catch (InterruptedException e) {
			System.out.println("Interrupt:>" + e.getMessage());
			e.printStackTrace();
		}

		// No task is left, so shutdown rejects no link a connector found.
		threadPool.shutdown();

		// Index the crawled content, query it with the keywords and store the matching articles
		doBooleanQuery();

		// Delete the XML Directory as well index directory
		deleteDirectory(xmlDir);
		deleteDirectory(indexDir);

		// deleteDirectory empties the folders but keeps them; these calls remove the now-empty top
		// folders.
		xmlDir.delete();
		indexDir.delete();

	}

	/*
	 * ******************************* LUCENE CODE **************************************
	 */

	/**
	 * Does Boolean Query on key word comparison
	 *
	 */
	private void doBooleanQuery() {
		// calling the create index api first
		try {
			// The index is built from the XML files the connectors wrote into xmlDir. An
			// IOException is only printed and the search still runs, while any other exception
			// ends the JVM.
			CreateIndex luceneObj = new CreateIndex(this.xmlDir.getCanonicalPath(), this.indexDir.getCanonicalPath(), true);
			luceneObj.createIndex();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			log.debug("Exception While creating Index ... Exiting :" + e.getMessage());
			log.info("Exception While creating Index ... Exiting :" + e.getMessage());
			System.exit(0);
		}
		try {
			Directory directory = FSDirectory.getDirectory(this.indexDir);

			IndexSearcher searcher = new IndexSearcher(directory);
			QueryParser queryParser = new QueryParser("searchable", new StandardAnalyzer());
			// AND is the default, so unquoted words must all appear. For example, gene therapy
			// matches only documents that have both words.
			queryParser.setDefaultOperator(QueryParser.Operator.AND);

			// Maps each url to its article, so an article is stored only once
			HashMap<String, Article> urlToArticleMap = new HashMap<String, Article>();

			for (String searchStr : keywordSet) {
				// Replacing AND OR NOT with their upper case forms
				searchStr = searchStr.replaceAll(" [aA][nN][dD] ", " AND ");
				searchStr = searchStr.replaceAll(" [oO][rR] ", " OR ");
				searchStr = searchStr.replaceAll(" [nN][oO][tT] ", " NOT ");

				log.debug("Search String in Lucene :" + searchStr);
				try {

					log.info("Search String:>" + searchStr);
					// A keyword that fails to parse is logged and skipped; the other keywords are
					// still searched.
					Query query = queryParser.parse(searchStr);
					Hits hits = searcher.search(query);

					SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter();

					log.info("Search Hits:>" + hits.length());
					for (int i = 0; i < hits.length(); i++) {
						String url = hits.doc(i).get("url");
						String text = "";
						// The first hit for a url creates its article. A url that matches several
						// keywords is stored once, with the values from its first hit.
						if (!urlToArticleMap.containsKey(url)) {
							Article article = new Article();
							article.title = hits.doc(i).get("title");
							article.content = hits.doc(i).get("searchable");
							// The index must hold numeric crawlurl_id and project_id fields, or
							// parseInt throws and ends the search.
							article.crawlurl_id = Integer.parseInt(hits.doc(i).get("crawlurl_id"));
							article.project_id = Integer.parseInt(hits.doc(i).get("project_id"));
							article.url = hits.doc(i).get("url");
							urlToArticleMap.put(url, article);
						}

						// The stored text is highlighted for every keyword that hit the url so far
						Article article = urlToArticleMap.get(url);
						article.query.add(query, BooleanClause.Occur.SHOULD);
						Highlighter highlighter = new Highlighter(htmlFormatter, new QueryScorer(article.query));
						highlighter.setTextFragmenter(new NullFragmenter());
						text = hits.doc(i).get("searchable");
						TokenStream tokenStream = TokenSources.getAnyTokenStream(searcher.getIndexReader(), hits.id(i), "searchable", new StandardAnalyzer());
						// NullFragmenter keeps the whole text as one fragment, with up to 10
						// taken. Only scored fragments carry the matched terms wrapped in HTML
						// tags.
						TextFragment[] frag = highlighter.getBestTextFragments(tokenStream, text, false, 10);
						String contString = "";
						for (int j = 0; j < frag.length; j++) {
							if ((frag[j] != null) && (frag[j].getScore() > 0)) {
								contString += frag[j].toString();
							}
						}
						// The content is replaced with the highlighted text
						article.content = contString;
					}
				} catch (IOException e1) {
					log.info("IOException in crawler - doBooleanQuerymethod()" + e1.getMessage());
				} catch (ParseException e1) {
					log.info("ParseException in crawler - doBooleanQuerymethod()" + e1.getMessage());
				}
			}
			directory.close();

			log.info("Total Articles Selected :> " + urlToArticleMap.size());
			for (String string : urlToArticleMap.keySet()) {
				Article article = urlToArticleMap.get(string);
				// Every selected article is stored with the tone "positive".
				createArticle(article.url, article.title, article.content, article.project_id, article.crawlurl_id, "positive");
			}
		} catch (IOException e1) {
			log.info("IOException in crawler - doBooleanQuerymethod()" + e1.getMessage());
		}

	}

	/**
	 * Used to delete the directories created by lucene
	 *
	 */
	private void deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			// Files are removed first and then the emptied subfolder, because File.delete fails on
			// a folder that is not empty.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
					files[i].delete();
				} else {
					files[i].delete();
				}
			}
		}
	}

	private class Article {
		public int project_id;
		public int crawlurl_id;
		public String url;
		public String title;
		public String content;
		public BooleanQuery query = new BooleanQuery();
	}

	/**
	 * Used to update the database
	 *
	 */
	public void createArticle(String link, String title, String content, int projId, int crawlUrlId, String tone) {
		log.info("Added link - :>" + link);
		log.info("Title - :>" + title);
		// Both timestamps are set to the current time. delete_status false marks the row as not
		// deleted.
		String sql = "INSERT INTO article (project_id,crawlurl_id,link,title,content,updated_date,created_date,delete_status) VALUES (?,?,?,?,?,?,?,?)";
		try {
			connection = DBManager.getInstance().getConnection(client);
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setInt(1, projId);
			preparedStatement.setInt(2, crawlUrlId);
			preparedStatement.setString(3, link);
			preparedStatement.setString(4, title);
			preparedStatement.setString(5, content);
			preparedStatement.setTimestamp(6, new Timestamp(new Date().getTime()));
			preparedStatement.setTimestamp(7, new Timestamp(new Date().getTime()));
			preparedStatement.setBoolean(8, false);
			preparedStatement.executeUpdate();
			connection.close();
		} catch (Exception e) {
			log.info("Exception in updating the database: " + e);
			e.printStackTrace();
		}

	}

	public String getXmlDir() {
		try {
			return xmlDir.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true for any url seen in this run or loaded from the database.
	 */
	public boolean isUrlProcessed(String url) {
		if (urlSet.contains(url))
			return true;
		return false;
	}

	public void addUrlToProcessedSet(String url) {
		urlSet.add(url);
	}
}
