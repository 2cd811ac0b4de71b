package com.bellevo.diskoverer.core.entextor;

import com.bellevo.diskoverer.core.common.ResourceReader;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

public class IncrementalLuceneIndex {

	private IndexWriter writer;

	public IncrementalLuceneIndex() throws Exception {
		if (!getIndexDirectory())
			throw new Exception("Cannot create index directory");
	}

	private boolean getIndexDirectory() {
		// acquire the index directory, trying index1 to index10 in turn
		String indexString = ResourceReader.getInstance().getValue("indexDir");
		indexString += File.separatorChar
				+ (ResourceReader.getInstance().getValue(
						"contentType") == null ? "null" : ResourceReader
						.getInstance().getValue("contentType"))
				+ File.separatorChar + "index";

		for (int index = 1; index <= 10; index++) {
			try {

				String indexDir = indexString + index;
				File indexDirectory = new File(indexDir);

				if (!indexDirectory.exists())
					indexDirectory.mkdirs();

				System.out.println("Acquiring writer  in directory :>"+ indexDir);
				if (IndexReader.indexExists(indexDir))
					writer = new IndexWriter(indexDir, new StandardAnalyzer(),
							false);
				else
					writer = new IndexWriter(indexDir, new StandardAnalyzer(),
							true);
			} catch (IOException e) {
				writer = null;
				System.out.println("Failed acquiring index directory trying another...."+e.getMessage());
			}
			if (writer != null) {
				return true;
			}
		}
		return false;
	}

	public boolean adddocument(Document doc) {
		try {
			writer.addDocument(doc);
		} catch (IOException ex) {
			System.out.println("Unable to write doc : "+ex.getMessage());
			try {
				writer.optimize();
				writer.close();
			} catch (IOException e) {
				System.out.println("Exception trying to close writer. "
						+ e.getMessage());
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	public boolean closewriter() {
		try {
			writer.optimize();
			writer.close();
		} catch (IOException e) {
			System.out.println("Exception finalizing writer. " + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	public static void main(String[] args) {
		Document doc = new Document();
		Field field = new Field("type", args[0], Field.Store.COMPRESS,
				Field.Index.TOKENIZED);
		doc.add(field);
		field = new Field("data", args[1], Field.Store.COMPRESS,
				Field.Index.TOKENIZED);
		doc.add(field);
		IncrementalLuceneIndex ili;
		try {
			ili = new IncrementalLuceneIndex();
			ili.adddocument(doc);
			ili.closewriter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
