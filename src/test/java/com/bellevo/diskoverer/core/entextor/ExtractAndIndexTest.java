package com.bellevo.diskoverer.core.entextor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.textimport.TextImport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.edit.PDPageContentStream;
import org.pdfbox.pdmodel.font.PDType1Font;

public class ExtractAndIndexTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	private static int hits(String indexDir, String field, String word) throws Exception {
		IndexSearcher searcher = new IndexSearcher(indexDir);
		int n = searcher.search(new TermQuery(new Term(field, word)), null, 10).totalHits;
		searcher.close();
		return n;
	}

	/** Every supported format is extracted to XML and indexed. */
	@Test
	public void extractsEachFormatAndIndexesIt() throws Exception {
		File data = tmp.newFolder("data");
		write(new File(data, "a.txt"), "alpha plain text");
		write(new File(data, "b.html"), "<html><body><p>beta &amp; <b>hypertext</b></p></body></html>");
		write(new File(data, "c.rtf"), "{\\rtf1\\ansi {\\fonttbl\\f0 Arial;}\\f0 gamma rich text\\par}");
		Files.copy(getClass().getResourceAsStream("/sample.doc"), new File(data, "d.doc").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("s").createRow(0).createCell((short) 0).setCellValue("epsilon");
		wb.getSheet("s").getRow(0).createCell((short) 1).setCellValue("epsilon");
		wb.createSheet("t").createRow(0).createCell((short) 0).setCellValue(42.5);
		FileOutputStream out = new FileOutputStream(new File(data, "e.xls"));
		wb.write(out);
		out.close();
		SlideShow ppt = new SlideShow();
		Slide slide = ppt.createSlide();
		TextBox box = new TextBox();
		box.setText("zeta slide");
		slide.addShape(box);
		out = new FileOutputStream(new File(data, "f.ppt"));
		ppt.write(out);
		out.close();
		PDDocument pdf = new PDDocument();
		PDPage page = new PDPage();
		pdf.addPage(page);
		PDPageContentStream content = new PDPageContentStream(pdf, page);
		content.beginText();
		content.setFont(PDType1Font.HELVETICA, 12);
		content.moveTextPositionByAmount(100, 700);
		content.drawString("eta portable");
		content.endText();
		content.close();
		pdf.save(new File(data, "g.pdf").getPath());
		pdf.close();
		write(new File(data, "h.pdf"), "damaged");

		ExtractDataToXml.main(new String[] { data.getPath() });

		File xmlDir = new File(data, ".index");
		assertEquals(7, xmlDir.list((d, n) -> n.endsWith(".xml")).length);
		// each string cell once, not the shared string table as well
		assertEquals("epsilon epsilon 42.5", new TextImport().fileProcess(new File(data, "e.xls")).getFileContents().trim());
		// a damaged PDF gives no text and no document
		assertEquals("", new TextImport().fileProcess(new File(data, "h.pdf")).getFileContents());
		String index = new File(tmp.getRoot(), "index").getPath();
		CreateIndex.main(new String[] { xmlDir.getPath(), index, "true" });
		for (String word : new String[] { "alpha", "hypertext", "gamma", "delta", "epsilon", "42.5", "zeta", "eta" }) {
			assertEquals(word, 1, hits(index, "searchable", word));
		}
		assertEquals(1, hits(index, "docType", "xls"));
	}

	/** XML written by CreateDiskoverorXml is indexed, curly quotes included. */
	@Test
	public void indexesLibraryXmlWithCurlyQuotes() throws Exception {
		File xmlDir = tmp.newFolder("xml");
		CreateDiskoverorXml xml = new CreateDiskoverorXml(xmlDir.getPath(), "docs");
		xml.addTag("title", "It\u2019s \u201cquoted\u201d \u02dc");
		xml.addIndexAttribute("link", "http://x/1", "raw");
		xml.saveXml("one");
		String index = new File(tmp.getRoot(), "index").getPath();
		CreateIndex.main(new String[] { xmlDir.getPath(), index, "true" });
		IndexReader reader = IndexReader.open(index);
		assertEquals(1, reader.numDocs());
		assertEquals("It\u2019s \u201cquoted\u201d \u02dc", reader.document(0).get("title"));
		reader.close();
	}

	/** The type and data fields both reach the newest index of the content type. */
	@Test
	public void addsOneDocumentIncrementally() throws Exception {
		ResourceReader.getInstance().setValue("indexDir", tmp.getRoot().getPath());
		IncrementalLuceneIndex.main(new String[] { "note", "incremental words" });
		String index = new File(tmp.getRoot(), "docs/index1").getPath();
		assertTrue(IndexReader.indexExists(index));
		assertEquals(1, hits(index, "data", "incremental"));
		assertEquals(1, hits(index, "type", "note"));
	}
}
