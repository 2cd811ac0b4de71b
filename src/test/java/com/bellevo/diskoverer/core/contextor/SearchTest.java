/*
 * Builds Lucene indexes from small text and HTML files, then checks the JSON that Search returns:
 * hits, snippets, clusters, facet filters, search modes, remote search, paging, file handles and
 * failed document loads. ExtractDataToXml turns each folder into a .index file, and CreateIndex
 * reads that file into indexDir/docs/<folder>. The only state shared between tests is the static
 * indexDir and the "indexDir" value of the ResourceReader singleton. Several tests overwrite that
 * value, so each one sets it again before it searches. The index is built once in buildIndex, so
 * it must run before any test.
 */
package com.bellevo.diskoverer.core.contextor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellevo.diskoverer.core.common.DocRetriever;
import com.bellevo.diskoverer.core.common.DocumentQueue;
import com.bellevo.diskoverer.core.common.HitRetriever;
import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.entextor.CreateIndex;
import com.bellevo.diskoverer.core.entextor.ExtractDataToXml;
import com.bellevo.diskoverer.core.themator.RemoteSearcher;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchTest {

	/**
	 * Not a rule: it is created by hand in buildIndex, so one folder and the index built in it
	 * serve every test of the class.
	 */
	static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Root that holds one index per folder at docs/<folder>; search() points ResourceReader at it.
	 */
	static String indexDir;

	/**
	 * Shared helper, used by SolrSearchTest too; it writes the text with the platform's default
	 * charset.
	 */
	static void write(File file, String text) throws Exception {
		// Needed because nested paths such as reports/r1.txt name folders that do not exist yet.
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	/** Extracts and indexes two folders, as ExtractDataToXml and CreateIndex do, into indexDir/docs/<folder>. */
	@BeforeClass
	public static void buildIndex() throws Exception {
		// Must come before newFolder, because a TemporaryFolder that is not a rule has no root
		// until create() runs.
		tmp.create();
		File data = tmp.newFolder("data");
		// Only r1 and n1 hold "gene therapy" in that word order, and n2 lacks "gene"; the totals
		// asserted below rest on this.
		write(new File(data, "reports/r1.txt"), "Gene therapy trial results for protein kinase inhibitors.\nThe gene therapy showed strong effects.");
		write(new File(data, "reports/r2.txt"), "Protein kinase inhibitors block gene expression in cancer cells");
		write(new File(data, "notes/n1.html"), "<html><body>Gene therapy and protein kinase research notes on cancer cells</body></html>");
		write(new File(data, "notes/n2.txt"), "Weather report sunny");
		indexDir = new File(tmp.getRoot(), "index").getPath();
		for (String folder : new String[] { "reports", "notes" }) {
			File dir = new File(data, folder);
			// Writes a .index file inside the folder, which the next line passes to CreateIndex as
			// its source.
			ExtractDataToXml.main(new String[] { dir.getPath() });
			CreateIndex.main(new String[] { new File(dir, ".index").getPath(), indexDir + "/docs/" + folder, "true" });
		}
	}

	/**
	 * Sets indexDir on every call because other tests repoint it; as pagesPastFiveHundredHits and
	 * SolrSearchTest show, the third argument is the first hit's offset and the fourth is the page
	 * size.
	 */
	static JSONObject search(String json) throws Exception {
		ResourceReader.getInstance().setValue("indexDir", indexDir);
		return new JSONObject(new Search().searchIndex(json, true, 0, 10, 10));
	}

	/**
	 * Joins the hit titles with spaces and trims the trailing one, so two hits give "r1 r2" and no
	 * hits give "".
	 */
	static String titles(JSONObject result) throws Exception {
		JSONArray hits = result.getJSONArray("hits");
		String titles = "";
		for (int i = 0; i < hits.length(); i++)
			titles += hits.getJSONObject(i).getString("title") + " ";
		return titles.trim();
	}

	/** Hits, snippets, entity, Lingo and visual clusters for a JSON request. */
	@Test(timeout = 60000)
	public void searchesWithClusters() throws Exception {
		JSONObject result = search("{\"type\":\"docs\",\"searchText\":\"gene\",\"searchSemantics\":0,\"sortBy\":2}");
		// Three of the four files contain "gene": r1, r2 and n1. n2 has only "sunny".
		assertEquals(3, result.getInt("totalHits"));
		assertEquals("r1 r2 n1", titles(result));
		assertTrue(result.getJSONArray("hits").getJSONObject(0).getString("snippet").contains("therapy"));
		// The first entity cluster groups hits by docType: txt counts 2 (r1 and r2), and its query
		// string can be sent back as a filter.
		JSONObject types = result.getJSONArray("entityCluster").getJSONObject(0);
		assertEquals("Document type", types.getString("name"));
		assertEquals("txt", types.getJSONArray("values").getJSONObject(0).getString("entity"));
		assertEquals(2, types.getJSONArray("values").getJSONObject(0).getInt("count"));
		assertEquals("docType:(txt)", types.getJSONArray("values").getJSONObject(0).getString("query"));
		String semantic = result.getJSONArray("semanticCluster").getJSONObject(0).getJSONArray("values").toString();
		assertTrue(semantic, semantic.contains("Gene Therapy"));
		assertFalse(semantic, semantic.contains("B "));
		JSONArray visual = result.getJSONArray("visualCluster").getJSONObject(0).getJSONArray("values");
		// There is one visual value per hit, labelled as type~file name, for example txt~r1.txt.
		assertEquals(3, visual.length());
		assertTrue(visual.toString().contains("txt~r1.txt"));

		assertEquals("r1 r2", titles(search("{\"type\":\"docs\",\"searchText\":\"gene\",\"docType\":[\"txt\"],\"sortBy\":1}")));
		// Mode 1 matches any word: "gene" finds r1, r2 and n1, and "sunny" finds n2, giving 4.
		assertEquals(4, search("{\"type\":\"docs\",\"searchText\":\"gene sunny\",\"searchSemantics\":1}").getInt("totalHits"));
		// Mode 2 matches the words as a phrase in order, so "gene therapy" finds r1 and n1, and
		// the reversed words on the next line find nothing.
		assertEquals(2, search("{\"type\":\"docs\",\"searchText\":\"gene therapy\",\"searchSemantics\":2}").getInt("totalHits"));
		assertEquals(0, search("{\"type\":\"docs\",\"searchText\":\"therapy gene\",\"searchSemantics\":2}").getInt("totalHits"));
		// With neither search text nor a facet field, the answer is an empty string rather than
		// JSON.
		assertEquals("", new Search().searchIndex("{\"type\":\"docs\"}", true, 0, 10, 10));
		// facet fields alone, without search text
		assertEquals("n1", titles(search("{\"type\":\"docs\",\"docType\":\"html\"}")));
	}

	/** A snippet cut at 100 characters leaves no lone backslash in the JSON. */
	@Test(timeout = 30000)
	public void cutsSnippetOutsideEscapes() throws Exception {
		// Nineteen copies of "word " make 95 characters and "abcd" brings it to 99, so the quote,
		// escaped as \" in JSON, straddles the 100-character cut.
		File dir = tmp.newFolder("quotes");
		write(new File(dir, "the.txt"), "word ".repeat(19) + "abcd\" end");
		ExtractDataToXml.main(new String[] { dir.getPath() });
		// A separate index root, so the shared index under indexDir stays as buildIndex left it.
		String index = new File(tmp.getRoot(), "quoted").getPath();
		CreateIndex.main(new String[] { new File(dir, ".index").getPath(), index + "/docs/quotes", "true" });
		ResourceReader.getInstance().setValue("indexDir", index);
		JSONObject result = new JSONObject(new Search().searchIndex("{\"type\":\"docs\",\"searchText\":\"word\"}", true, 0, 10, 10));
		assertEquals("word ".repeat(19) + "abcd", result.getJSONArray("hits").getJSONObject(0).getString("snippet"));
	}

	/** A field's values in the top hit, and "" without waiting when nothing matches. */
	@Test(timeout = 30000)
	public void getsAttributesOfTopHit() throws Exception {
		ResourceReader.getInstance().setValue("indexDir", indexDir);
		// The top hit for "sunny" is n2, whose title values come back as "[n2]"; a query with no
		// match must give "" inside the timeout.
		assertEquals("[n2]", new Search().getAttributes("{\"type\":\"docs\",\"searchText\":\"sunny\"}", "title"));
		assertEquals("", new Search().getAttributes("{\"type\":\"docs\",\"searchText\":\"nowhere\"}", "title"));
	}

	/** Searches and attribute look-ups leave no index file open. */
	@Test(timeout = 60000)
	public void closesIndexFilesAfterEachSearch() throws Exception {
		search("{\"type\":\"docs\",\"searchText\":\"gene\"}");
		// Counts this process's descriptors on Linux after one search has run, so files opened
		// once and kept are already in the baseline.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			search("{\"type\":\"docs\",\"searchText\":\"gene\"}");
			new Search().getAttributes("{\"type\":\"docs\",\"searchText\":\"sunny\"}", "title");
		}
		// Allows a margin of 5; twenty calls that each left one index file open would go past it.
		assertTrue(new File("/proc/self/fd").list().length < open + 5);
	}

	/** The same hits come from a RemoteSearcher over RMI. */
	@Test(timeout = 60000)
	public void searchesRemotely() throws Exception {
		// Binding port 0 has the system pick a free port, which is released so the RMI server can
		// take it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// The file sits at the classpath root, where the test expects RemoteSearcher to read it,
		// and it is removed in the finally block even if startup fails.
		File props = new File(new File(getClass().getResource("/").toURI()), "remote.properties");
		write(props, "host=127.0.0.1\nport=" + port + "\nbindingName=test\nindexDir=" + indexDir + "\n");
		try {
			RemoteSearcher.main(new String[0]);
		} finally {
			props.delete();
		}
		ResourceReader reader = ResourceReader.getInstance();
		reader.setValue("remoteHosts", "127.0.0.1");
		reader.setValue("remotePorts", Integer.toString(port));
		reader.setValue("bindingNames", "test");
		// With no local index, the hits can come only from the remote searcher, and they must
		// arrive in the same order as a local search.
		reader.setValue("indexDir", "");
		JSONObject result = new JSONObject(new Search().searchIndex("{\"type\":\"docs\",\"searchText\":\"gene\",\"sortBy\":2}", true, 0, 10, 10));
		assertEquals("r1 r2 n1", titles(result));
	}

	/** A wrong indexDir gives a result without hits instead of an exception. */
	@Test(timeout = 30000)
	public void survivesMissingIndex() throws Exception {
		// Points at a folder that does not exist; the search must still give totalHits 0.
		ResourceReader.getInstance().setValue("indexDir", new File(tmp.getRoot(), "none").getPath());
		JSONObject result = new JSONObject(new Search().searchIndex("{\"type\":\"docs\",\"searchText\":\"gene\"}", true, 0, 10, 10));
		assertEquals(0, result.getInt("totalHits"));
	}

	/** A page past the first 500 hits leaves no retriever blocked on a full queue. */
	@Test(timeout = 60000)
	public void pagesPastFiveHundredHits() throws Exception {
		String large = new File(tmp.getRoot(), "large").getPath();
		// Writes 1200 matching documents straight into the index, far more than the 500 in the
		// test's name, each with the stored fields a hit needs.
		IndexWriter writer = new IndexWriter(large + "/docs/index1", new StandardAnalyzer(), true);
		for (int i = 0; i < 1200; i++) {
			Document doc = new Document();
			doc.add(new Field("searchable", "common word " + i, Field.Store.YES, Field.Index.TOKENIZED));
			for (String field : new String[] { "title", "link", "docType" })
				doc.add(new Field(field, "t" + i, Field.Store.YES, Field.Index.TOKENIZED));
			doc.add(new Field("type", "docs", Field.Store.YES, Field.Index.TOKENIZED));
			writer.addDocument(doc);
		}
		writer.close();
		ResourceReader.getInstance().setValue("indexDir", large);
		// Asks for 10 hits starting at offset 600.
		JSONObject result = new JSONObject(new Search().searchIndex("{\"type\":\"docs\",\"searchText\":\"common\"}", false, 600, 10, 10));
		assertEquals(10, result.getJSONArray("hits").length());
		// Polls every 100 ms until no HitRetriever thread is alive; one left blocked would keep
		// the loop running until the 60 s timeout fails the test.
		for (boolean blocked = true; blocked; Thread.sleep(100)) {
			blocked = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				blocked |= t instanceof HitRetriever && t.isAlive();
		}
	}

	/** A document that fails to load reaches the reader as null. */
	@Test(timeout = 30000)
	public void queuesNullForFailedDocument() throws Exception {
		// The notes index holds only n1 and n2, so document 999 cannot be loaded.
		IndexSearcher searcher = new IndexSearcher(indexDir + "/docs/notes");
		DocumentQueue queue = new DocumentQueue(5);
		// Retrieves the one entry from 0 to 1 into a queue built with 5; take() must return null
		// for it instead of waiting forever.
		new DocRetriever(searcher, new ScoreDoc[] { new ScoreDoc(999, 1f) }, 0, 1, queue).start();
		assertNull(queue.take());
		searcher.close();
	}

	/** JSON escaping keeps brackets, backslashes, quotes and newlines readable. */
	@Test
	public void escapesJson() throws Exception {
		// Brackets, braces, a backslash, quotes and a newline must all survive escaping and
		// parsing back through JSONObject.
		String value = "a [b] {c} \\ \"d\"\nline2";
		assertEquals(value, new JSONObject("{\"x\":\"" + UtilityFunctions.escapeJSON(value) + "\"}").getString("x"));
	}
}
