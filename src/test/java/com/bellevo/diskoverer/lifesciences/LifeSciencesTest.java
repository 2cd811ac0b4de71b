package com.bellevo.diskoverer.lifesciences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.entextor.CreateIndex;
import com.bellevo.diskoverer.lifesciences.analysis.DictionaryAnalyzer;
import com.bellevo.diskoverer.lifesciences.analysis.LsIndexingAnalyzer;
import com.bellevo.diskoverer.lifesciences.contextor.BioaskSearch;
import com.bellevo.diskoverer.lifesciences.document.MedlineDocument;
import com.bellevo.diskoverer.lifesciences.entextor.LifeScienceExtractor;
import com.bellevo.diskoverer.lifesciences.entextor.MedlineExtractor;
import com.bellevo.diskoverer.lifesciences.entextor.TagEntities;
import com.bellevo.diskoverer.lifesciences.entextor.TagNP;
import com.bellevo.diskoverer.lifesciences.entextor.Tagger;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LifeSciencesTest {

	static TemporaryFolder tmp = new TemporaryFolder();

	static File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Builds the ontology index from the shipped ontology, as the README does. */
	@BeforeClass
	public static void buildOntology() throws Exception {
		tmp.create();
		File ontology = new File(tmp.getRoot(), "ontology");
		ontology.mkdir();
		Files.copy(new File("ontology/ontology.xml").toPath(), new File(ontology, "ontology.xml").toPath());
		String index = new File(tmp.getRoot(), "ontology-index").getPath();
		CreateIndex.main(new String[] { ontology.getPath(), index, "true", DictionaryAnalyzer.class.getName() });
		ResourceReader.getInstance().setValue("ontologyDir", index);
	}

	/** The concepts of a text found in the ontology, acronyms included, by type. */
	@Test
	public void extractsEntitiesAsJson() throws Exception {
		JSONObject json = new JSONObject(new LSManager().extractLSEntitiesInJSON("Kaposi's sarcoma now occurs in association with"
				+ " acquired immune deficiency syndrome (AIDS). Therapies include local radiation and recombinant interferon alfa-2a."));
		assertEquals("[\"Kaposi sarcoma\",\"AIDS\"]", json.getJSONArray("Disease").toString());
		assertEquals("[\"interferon alfa-2a\"]", json.getJSONArray("Drug").toString());
		assertEquals("[\"local radiation\"]", json.getJSONArray("Methods").toString());

		File text = write("abstract.txt", "Patients were treated with cytotoxic\nchemotherapy.\n\nThe retrovirus was found.\n");
		LifeScienceExtractor.main(new String[] { text.getPath() });
		json = new JSONObject(read(new File(text.getPath() + ".json")));
		assertEquals("[\"chemotherapy\"]", json.getJSONArray("Methods").toString());
		assertEquals("[\"retrovirus\"]", json.getJSONArray("Organism").toString());
	}

	/** One entry per abstract of a MEDLINE citation set, citations without one skipped. */
	@Test
	public void extractsMedlineAbstracts() throws Exception {
		File medline = write("medline.xml", "<MedlineCitationSet>"
				+ "<MedlineCitation><PMID>101</PMID><Article><Abstract><AbstractText>Kaposi's sarcoma occurs with AIDS.</AbstractText></Abstract></Article></MedlineCitation>"
				+ "<MedlineCitation><PMID>102</PMID><Article><ArticleTitle>No abstract</ArticleTitle></Article></MedlineCitation>"
				+ "<MedlineCitation><PMID>103</PMID><Article><Abstract><AbstractText>The retrovirus was found.</AbstractText></Abstract></Article></MedlineCitation>"
				+ "</MedlineCitationSet>");
		MedlineDocument document = new MedlineDocument(medline.getPath());
		document.loadDocuments(document.parseFile());
		assertEquals(2, document.getDocuments().size());
		// sections of one abstract are joined, and an empty abstract is read as empty
		File sectionsFile = write("sections.xml", "<MedlineCitationSet>"
				+ "<MedlineCitation><PMID>104</PMID><Article><Abstract><AbstractText>First part.</AbstractText><AbstractText>Second part.</AbstractText></Abstract></Article></MedlineCitation>"
				+ "<MedlineCitation><PMID>105</PMID><Article><Abstract><AbstractText/></Abstract></Article></MedlineCitation>"
				+ "</MedlineCitationSet>");
		MedlineDocument sections = new MedlineDocument(sectionsFile.getPath());
		sections.loadDocuments(sections.parseFile());
		assertEquals(2, sections.getDocuments().size());
		assertEquals("First part. Second part.", sections.getDocuments().get(0).getContent());

		MedlineExtractor.main(new String[] { medline.getPath() });
		JSONArray docs = new JSONArray(read(new File(medline.getPath() + ".json")));
		assertEquals(2, docs.length());
		assertEquals("101", docs.getJSONObject(0).getString("id"));
		assertEquals("[\"Kaposi sarcoma\",\"AIDS\"]", docs.getJSONObject(0).getJSONArray("Disease").toString());
		assertEquals("103", docs.getJSONObject(1).getString("id"));
		assertEquals("[\"retrovirus\"]", docs.getJSONObject(1).getJSONArray("Organism").toString());
	}

	/** Noun phrases of tagged text are marked, then their ontology concepts. */
	@Test
	public void marksNounPhrasesAndConcepts() throws Exception {
		File tagged = write("tagged.txt", "The/DT retrovirus/NN causes/VBZ AIDS/NNP ./.\n");
		File out = new File(tmp.getRoot(), "np/doc.out");
		out.getParentFile().mkdirs();
		TagNP.main(new String[] { tagged.getPath(), out.getPath() });
		assertEquals("The/DT {NP} <C> retrovirus/NN </C> {/NP} causes/VBZ {NP} <C> AIDS/NNP </C> {/NP} ./.", read(out).trim());
		// each "of" span gets its own words, in every noun phrase of the line
		File pp = write("pp.txt", "The/DT level/NN of/IN protein/NN and/CC the/DT growth/NN of/IN cells/NNS ./.\n"
				+ "The/DT rate/NN of/IN growth/NN of/IN tumor/NN cells/NNS ./.\n");
		TagNP.main(new String[] { pp.getPath(), new File(tmp.getRoot(), "pp.out").getPath() });
		assertEquals("The/DT {NP} <C> level/NN </C> of/IN <C> protein/NN </C> <L> protein/NN level/NN </L> {/NP} and/CC the/DT {NP} <C> growth/NN </C>"
				+ " of/IN <C> cells/NNS </C> <L> cells/NNS growth/NN </L> {/NP} ./. \nThe/DT {NP} <C> rate/NN </C> of/IN <C> growth/NN </C> of/IN"
				+ " <C> tumor/NN cells/NNS </C> <L> growth/NN rate/NN </L> <L> tumor/NN cells/NNS growth/NN </L> {/NP} ./.",
				read(new File(tmp.getRoot(), "pp.out")).trim());

		write("np/drug.out", "{NP} <C> Interferon/NN alfa-2a/NN </C> {/NP} treats/VBZ {NP} <C> AIDS/NNP </C> {/NP} ./.\n");
		File outDir = new File(tmp.getRoot(), "tagged");
		Tagger.main(new String[] { out.getParent(), outDir.getPath() });
		String concepts = read(new File(outDir, "doc.java_tag"));
		assertTrue(concepts, concepts.startsWith("The @ LS00000008 @<C name='Retroviridae' type='1-bioask-type;T005;'>retrovirus</C> causes"
				+ " @ LS00000002 @<C name='Acquired Immunodeficiency Syndrome' type='7-bioask-type;T047;'>AIDS</C>."));
		// concepts of different noun phrases of a line are paired: organism-disease has no CO line
		assertTrue(concepts, concepts.contains("\nCO:3 - \nOCO - LS00000002-LS00000008"));
		concepts = read(new File(outDir, "drug.java_tag"));
		assertTrue(concepts, concepts.contains("\nCO:3 - LS00000002-LS00000004\nOCO - \n"));

		String marked = new TagEntities().markText("The retrovirus causes AIDS. It was found.");
		assertTrue(marked, marked.contains("<C name='Retroviridae' type='1-bioask-type;T005;'>retrovirus</C>"));
		assertTrue(marked, marked.endsWith("AIDS</C>. It was found."));
	}

	/** Hits of the shipped bio index with concept groups and interaction groups. */
	@Test
	public void searchesBioIndexWithConcepts() throws Exception {
		File source = new File(tmp.getRoot(), "bio");
		source.mkdir();
		Files.copy(new File("bio/bio.xml").toPath(), new File(source, "bio.xml").toPath());
		File index = new File(tmp.getRoot(), "index");
		CreateIndex.main(new String[] { source.getPath(), index.getPath() + "/bio/index1", "true", LsIndexingAnalyzer.class.getName() });
		ResourceReader.getInstance().setValue("indexDir", index.getPath());

		JSONObject json = new JSONObject(new BioaskSearch().searchIndex("{\"type\":\"bio\",\"searchText\":\"p53\"}", true, 0, 10, 10));
		assertEquals(2, json.getInt("totalHits"));
		JSONObject groups = new JSONObject();
		JSONArray clusters = json.getJSONArray("entityCluster");
		for (int i = 0; i < clusters.length(); i++)
			groups.put(clusters.getJSONObject(i).getString("name"), clusters.getJSONObject(i).getJSONArray("values"));
		assertEquals(12, groups.length());
		JSONObject protein = groups.getJSONArray("Protein").getJSONObject(0);
		assertEquals("Tumor Protein p53", protein.getString("entity"));
		assertEquals(2, protein.getInt("count"));
		assertEquals("Disease:(Kaposi Sarcoma)", groups.getJSONArray("Disease").getJSONObject(0).getString("query"));
		assertEquals(2, groups.getJSONArray("protein-disease").length());
		assertEquals("Interferon Alfa-2a~Tumor Protein p53", groups.getJSONArray("protein-drug").getJSONObject(0).getString("entity"));
		assertEquals("Interferon Alfa-2a~Kaposi Sarcoma", groups.getJSONArray("drug-disease").getJSONObject(0).getString("entity"));
		assertEquals(0, groups.getJSONArray("protein-protein").length());

		json = new JSONObject(new BioaskSearch().searchIndex("{\"type\":\"bio\",\"searchText\":\"p53\",\"additionalTerms\":[\"Disease:(Kaposi Sarcoma)\"]}", true, 0, 10, 10));
		assertEquals("bio1", json.getJSONArray("hits").getJSONObject(0).getString("link"));
		assertEquals(1, json.getInt("totalHits"));

		// interactions count once a hit: each pair of proteins, each drug-disease pair with or without a protein
		String[][] trials = { { "6 Imatinib", "7 Chronic Myeloid Leukemia" }, { "8 BRCA1", "8 BRCA2", "6 Tamoxifen", "7 Breast Cancer" } };
		String xml = "<documentList>";
		for (int i = 0; i < trials.length; i++) {
			xml += "<document><id>t" + i + "</id><title>t</title><link>t" + i + "</link><type>bio</type><searchable>trial</searchable><bionexEntities>";
			for (String concept : trials[i])
				xml += "@ X @&lt;C name='" + concept.substring(2) + "' type='" + concept.charAt(0) + "-bioask-type;'&gt;x&lt;/C&gt; ";
			xml += "</bionexEntities></document>";
		}
		write("trials/trials.xml", xml + "</documentList>");
		CreateIndex.main(new String[] { new File(tmp.getRoot(), "trials").getPath(), index.getPath() + "/bio/index1", "true", LsIndexingAnalyzer.class.getName() });
		clusters = new JSONObject(new BioaskSearch().searchIndex("{\"type\":\"bio\",\"searchText\":\"trial\"}", true, 0, 10, 10)).getJSONArray("entityCluster");
		for (int i = 0; i < clusters.length(); i++)
			groups.put(clusters.getJSONObject(i).getString("name"), clusters.getJSONObject(i).getJSONArray("values"));
		assertEquals("BRCA1~BRCA2", groups.getJSONArray("protein-protein").getJSONObject(0).getString("entity"));
		assertEquals(2, groups.getJSONArray("drug-disease").length());
		for (String pairs : new String[] { "protein-protein", "drug-disease" })
			for (int i = 0; i < groups.getJSONArray(pairs).length(); i++)
				assertEquals(1, groups.getJSONArray(pairs).getJSONObject(i).getInt("count"));
	}
}
