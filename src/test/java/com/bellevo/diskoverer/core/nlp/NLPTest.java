package com.bellevo.diskoverer.core.nlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellevo.diskoverer.core.common.ResourceReader;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import opennlp.maxent.BasicEventStream;
import opennlp.maxent.GIS;
import opennlp.maxent.PlainTextByLineDataStream;
import opennlp.maxent.io.SuffixSensitiveGISModelWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NLPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Sentences, tokens, POS tags, chunks and noun phrases of English text. */
	@Test
	public void processesText() throws Exception {
		NLPTool tool = new NLPTool();
		tool.setText("Gene therapy is a new treatment. The doctors tested it on mice.");
		assertTrue(tool.process());
		assertEquals(2, tool.getSentenceCount());
		assertEquals(Arrays.asList("Gene", "therapy", "is", "a", "new", "treatment", "."), tool.getTokens(0));
		assertEquals(Arrays.asList("NNP", "NN", "VBZ", "DT", "JJ", "NN", "."), tool.getPosTags(0));
		assertEquals(Arrays.asList("B-NP", "I-NP", "B-VP", "B-NP", "I-NP", "I-NP", "O"), tool.getChunks(0));
		assertEquals("<NP>Gene therapy </NP>is <NP>a new treatment </NP>. ", tool.getNPchunks(tool.getTokens(0), tool.getChunks(0)));
		assertTrue(tool.getNPchunks(tool.getTokens(1), tool.getChunks(1)).startsWith("<NP>The doctors </NP>"));
	}

	/** Writes a maxent model trained on "predicates... outcome" lines. */
	private static void model(File file, String events) throws Exception {
		file.getParentFile().mkdirs();
		new SuffixSensitiveGISModelWriter(GIS.trainModel(new BasicEventStream(
				new PlainTextByLineDataStream(new StringReader(events))), 100, 0), file).persist();
	}

	/** The name finders find the entities their models know, and none elsewhere. */
	@Test
	public void findsNamedEntities() throws Exception {
		File lib = tmp.getRoot();
		new File(lib, "models/Parser").mkdirs();
		Files.copy(new File("lib/models/Parser/tagdict").toPath(), new File(lib, "models/Parser/tagdict").toPath());
		String none = "w=the pd=other other\nw=a pd=other other\nw=zzz pd=other start\n";
		model(new File(lib, "models/EnglishSD.bin.gz"), none);
		for (String type : new String[] { "date", "money", "organization", "percentage", "time" })
			model(new File(lib, "models/namefinder/" + type + ".bin.gz"), none);
		model(new File(lib, "models/namefinder/person.bin.gz"), "w=John pd=other start\nw=Smith pd=start cont\n"
				+ "w=Mary pd=other start\nw=Jones pd=start cont\nw=flew pd=cont other\nw=met pd=cont other\n"
				+ "w=to pd=other other\nw=Paris pd=other other\nw=The pd=other other\nw=weather pd=other other\n");
		model(new File(lib, "models/namefinder/location.bin.gz"), "w=Paris pd=other start\nw=Rome pd=other start\nw=is pd=start other\nw=in pd=start other\n"
				+ "w=John pd=other other\nw=Smith pd=other other\nw=to pd=other other\nw=flew pd=other other\nw=The pd=other other\n");
		ResourceReader.getInstance().setValue("javaLibDir", lib.getPath());

		NameEntityExtractor extractor = NameEntityExtractor.getInstance();
		assertEquals(Arrays.asList("John Smith", "Paris"), extractor.nameEntityTagger("John Smith flew to Paris."));
		assertEquals(0, extractor.nameEntityTagger("The weather was fine.").size());
		// a type without a model gives null, as the single-type finders do
		assertNull(extractor.selectiveNameEntityTagger("John Smith flew to Paris.", new String[] { "person", "weather" }));
	}
}
