/*
 * Builds a Solr home in a temporary folder from solr/conf's solrconfig.xml and schema.xml, then
 * extracts three files to XML with ExtractDataToXml and indexes them with CreateSolrIndex. With
 * the docsSolrHome setting of ResourceReader pointed at that home, it checks SolrSearch's hit
 * counts, page size, sort order, docType filter and clusters, and then a deletion by file path.
 */
package com.bellevo.diskoverer.core.contextor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.entextor.CreateSolrIndex;
import com.bellevo.diskoverer.core.entextor.ExtractDataToXml;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SolrSearchTest {

	/**
	 * A rule, so each test gets a new folder that JUnit removes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The fourth argument caps how many hits come back; totalHits still counts every match.
	 */
	static JSONObject search(String json, int count) throws Exception {
		return new JSONObject(new SolrSearch().searchIndex(json, true, 0, count, 10));
	}

	/** XML indexed into the shipped Solr home is searched, filtered, clustered and deleted from. */
	@Test(timeout = 120000)
	public void indexesAndSearchesSolr() throws Exception {
		File home = tmp.newFolder("solr");
		new File(home, "conf").mkdir();
		// The source path is relative, so the test must run from the project root where solr/conf
		// lives.
		for (String name : new String[] { "solrconfig.xml", "schema.xml" })
			Files.copy(new File("solr/conf", name).toPath(), new File(home, "conf/" + name).toPath());
		File data = tmp.newFolder("data");
		SearchTest.write(new File(data, "r1.txt"), "Gene therapy trial results for protein kinase inhibitors");
		SearchTest.write(new File(data, "r2.txt"), "Protein kinase inhibitors block gene expression in cancer cells");
		SearchTest.write(new File(data, "n1.html"), "<html><body>Gene therapy and protein kinase notes on cancer cells</body></html>");
		ExtractDataToXml.main(new String[] { data.getPath() });
		// Reads the data/.index file that the extraction step wrote.
		CreateSolrIndex.main(new String[] { new File(data, ".index").getPath(), home.getPath() });
		ResourceReader.getInstance().setValue("docsSolrHome", home.getPath());

		JSONObject result = search("{\"type\":\"docs\",\"searchText\":\"gene\"}", 10);
		assertEquals(3, result.getJSONArray("hits").length());
		assertEquals("txt", result.getJSONArray("entityCluster").getJSONObject(0).getJSONArray("values").getJSONObject(0).getString("entity"));
		assertTrue(result.getJSONArray("semanticCluster").toString().contains("Gene Therapy"));

		result = search("{\"type\":\"docs\",\"searchText\":\"gene\"}", 1);
		// One hit is returned, but totalHits still reports all 3 matches.
		assertEquals(3, result.getInt("totalHits"));
		assertEquals(1, result.getJSONArray("hits").length());

		// sortBy picks "docType" and "docType desc" of docsSortFields
		result = search("{\"type\":\"docs\",\"searchText\":\"gene\",\"sortBy\":1}", 10);
		assertEquals("html", result.getJSONArray("hits").getJSONObject(0).getString("docType"));
		// sortBy 2 reverses sortBy 1, so among the 3 hits the html one moves from first to last.
		result = search("{\"type\":\"docs\",\"searchText\":\"gene\",\"sortBy\":2}", 10);
		assertEquals("html", result.getJSONArray("hits").getJSONObject(2).getString("docType"));

		result = search("{\"type\":\"docs\",\"searchText\":\"gene\",\"docType\":\"html\"}", 10);
		assertEquals(1, result.getInt("totalHits"));
		assertEquals("n1", result.getJSONArray("hits").getJSONObject(0).getString("title"));

		CreateSolrIndex index = new CreateSolrIndex(home.getPath());
		// Documents are keyed by the file's canonical path, so deleting n1.html leaves r1 and r2,
		// which the search below counts as 2.
		assertEquals("SUCCESS", index.deleteById(new File(data, "n1.html").getCanonicalPath()));
		// Closed before the next search, which must no longer see n1.
		index.coreClose();
		assertEquals(2, search("{\"type\":\"docs\",\"searchText\":\"gene\"}", 10).getInt("totalHits"));
	}
}
