package com.bellevo.diskoverer.core.entextor;

import com.bellevo.diskoverer.core.common.DiskovererFileNameFilter;
import com.bellevo.diskoverer.core.common.Ticker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Index files 
 *
 */
public class CreateIndex extends DefaultHandler {
	StringBuffer dataBuffer;
	Document doc = null;
	IndexWriter writer;
	String fileName;
	Field.Store store;
	Field.Index index;
	float boost;
	SAXParserFactory factory;
	SAXParser parser;
	String xmlData;
	String indexDir;
	File propFile;
	Properties properties;
	
	public CreateIndex(String xmldir , String indexdir  , boolean freshforce){
		this(xmldir, indexdir, freshforce, new StandardAnalyzer());
	}

	public CreateIndex(String xmldir , String indexdir  , boolean freshforce, Analyzer analyzer){
		
		File file = new File(xmldir);
		if( file.isDirectory() ) {
			this.xmlData = xmldir ;
		} else if ( file.isFile() ) {
			this.xmlData = xmldir.substring(0 , xmldir.lastIndexOf(File.separatorChar));
		}
		this.indexDir = indexdir;
		try{
			factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);	    
			parser = factory.newSAXParser();
			propFile = new File(xmlData + File.separatorChar + "index.properties");
			propFile.createNewFile();
			properties = new Properties();
			properties.load(new FileInputStream(propFile));
			if ( freshforce ) {
				writer = new IndexWriter(indexdir, analyzer, true);  // Start Fresh   
			} else if ( !freshforce && IndexReader.indexExists(indexDir) ) {
				writer = new IndexWriter(indexdir, analyzer, false); // Incremental
			} else {
				writer = new IndexWriter(indexdir, analyzer, true);  // Start Fresh   
			}
	    }catch (ParserConfigurationException e){
	    	e.printStackTrace();
	    } catch(SAXException e){
	    	e.printStackTrace();
	    } catch(IOException e){
	    	e.printStackTrace();
	    }	
	}
	/**
	 * Entry point
	 * @param args args[0] - xml files directory, args[1] - index directory, args[2] - start fresh indexing,
	 * args[3] - optional analyzer class (StandardAnalyzer by default)
	 */
	public static void main(String[] args) throws Exception {
		if(args.length!=3 && args.length!=4){
			throw new Exception("Usage: java " + CreateIndex.class.getName() + " <Path to the directory containing xml files>" +
			" <path to index directory>"
			+ "  <start fresh indexing:[true/false]> [<analyzer class>]");
		}
		File dir = new File(args[0]);
		if(!dir.exists()){
			throw new Exception(args[0] + " does not exits");
		}
		
		Analyzer analyzer = args.length == 4 ? (Analyzer) Class.forName(args[3]).newInstance() : new StandardAnalyzer();
		CreateIndex ci = new CreateIndex(args[0],args[1],Boolean.parseBoolean(args[2]), analyzer);
		File file = new File(args[0]);
		if( file.isDirectory() ){
			ci.createIndex();
		} else if ( file.isFile() ) {
			ci.createIndex(file);
		}
	}
	
	//Create the indexes from the xml files
	public void createIndex(File file) {
		try {
			String comment = "";
			if ( !properties.containsKey(file.getName()) ) {
				properties.setProperty(file.getName(), "0");
			}
			
			if ( Integer.parseInt(properties.getProperty(file.getName()).trim()) == 1 ) {
				comment = "File " + file.getCanonicalPath()
				          + " already indexed.";
			} else {
				fileName = file.getName();
				parser.parse(file, this);	    
				//if all is well set the properties of the file to 1
				properties.setProperty(file.getName(),"1");
				comment = "File " + file.getCanonicalPath() + " Indexed.";
			}
			
			writer.optimize();
			writer.close();
			properties.store(new FileOutputStream(propFile), comment);
		} catch(SAXParseException s) {
			s.printStackTrace(System.err);
			System.err.println("Error in file : "+file.getAbsolutePath());
			String err = s.toString() + "\n Line number : " + 
    			s.getLineNumber() + "\n Column number : " + s.getColumnNumber();
			System.err.println(err);
		} catch(Exception ex) {
	    	ex.printStackTrace(System.err);
			System.err.println("Error in file : "+file.getAbsolutePath());
		}
	}
	
	//Create the indexes from the xml files
	public void createIndex() throws IOException {
		File dir = new File(xmlData); 
		File[] fileList = dir.listFiles(new DiskovererFileNameFilter(".xml"));
		int fileCount = fileList.length;
		
		Ticker ticker = new Ticker(dir.getName(), fileCount);
		ticker.setRefreshRate(0.0f);
		int errors=0, completed=0;
	    	
		for(File f : fileList) {
			if ( !properties.containsKey(f.getName()) ) {
				properties.setProperty(f.getName(), "0");
			}
		}
		properties.store(new FileOutputStream(propFile),"Indexing started @ "+new Date().toString());
		
		for(File file : fileList) {
			ticker.setComment(file.getName());
	    	try {
	    		if ( Integer.parseInt(properties.getProperty(file.getName()).trim()) == 1 ) {
	    			completed++;
	    			ticker.tick();
	    			continue;
	    		}
	    	} catch(NumberFormatException e) {
	    		// unreadable flag: index the file again
	    	}
	    	
	    	try{
	    		fileName = file.getName();
	    		parser.parse(file, this);	    
	    		//if all is well set the properties of the file to 1
	    		properties.setProperty(file.getName(),"1");
	    		completed++;
				ticker.tick();
	    	} catch(SAXParseException s) {
	    		ticker.refresh();
	    		s.printStackTrace(System.err);
	    		System.err.println("Error in file : "+file.getAbsolutePath());
	    		String err = s.toString() + "\n Line number : " + 
	    			s.getLineNumber() + "\n Column number : " + s.getColumnNumber();
	    		System.err.println(err);
	    		properties.setProperty(file.getName(),"0");
	    		errors++;
	    	} catch(Exception ex) {
	    		ex.printStackTrace(System.err);
	    		System.err.println("Error in file : "+file.getAbsolutePath());
	    		properties.setProperty(file.getName(),"0");
	    		errors++;
	    	}	    	
	    }
	    
	    ticker.setComment("Optimizing");
	    ticker.refresh();
	    writer.optimize();
	    writer.close();
	    ticker.close("Done ("+fileCount+" files)");
	    
	    String comment = "Errors - "+errors+" / Completed - "+completed+" / Total xml's - "+fileList.length;
	    properties.store(new FileOutputStream(propFile),comment);
 	}
    

    
	/*These functions implement the call back for the SAX parser. Manipulating lucene index is
	done here. The xml files are currently pretty simple. The format is as follows
	<documentList>
	<document>
	<storeablefieldX>the value</storeablefieldX>
	<nonStoreablefieldY>the value</nonStoreablefieldY>
	</document>
	....
	</documentList>

	A single xml file can have multiple entries. All the Elements need not be stored in the index. */

	public void startDocument() throws SAXException{
		//Set the document to null for initializing the parser
		doc = null;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
		dataBuffer = new StringBuffer();
	
		if("documentList".equals(qName )){ 
			return;
		}
		//Get a new handle if the document tag is found
		if("document".equals(qName)) {
			if( null != doc) {
				try {
					writer.addDocument(doc);	
				} catch ( Exception ex ) {
					System.err.println( "Unable to write doc : " + ex.getMessage() );
					System.exit(-1);
				}	
			}
			doc = new Document();
		}
		//By default the fields are stored compressed and indexed.
		store = Field.Store.COMPRESS;
		index = Field.Index.TOKENIZED;
		boost = 1.0f;

		for(int i =0; i< attributes.getLength();i++){
			String name = attributes.getQName(i);
			String value = attributes.getValue(i);

			if("index".equals(name)){
					if("no".equals(value.toLowerCase().trim())) {
						index = Field.Index.NO;
					}
					if("raw".equals(value.toLowerCase().trim())) {
						index = Field.Index.UN_TOKENIZED;
					}
			}
			if("store".equals(name)){
				if("no".equals(value.toLowerCase().trim())) {
					store = Field.Store.NO;
				}
			}
			if("boost".equals(name)){
				try {
					boost = Float.parseFloat(value);
				} catch(NumberFormatException nex) {
					boost = 0.0f;
				}
			}
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException{
		if("documentList".equals(qName)){ 
			return;
		}
		
		if("document".equals(qName)) {
			return;
		}
		
		// Trim the collected text and undo the escaping
		String data = dataBuffer.toString().trim();
		data = data.replaceAll("&amp;","&");
		data = data.replaceAll("&lt;","<");
		data = data.replaceAll("&gt;",">");
		data = data.replaceAll("&quot;","\"");
		data = data.replaceAll("\\|","&pipe;");
		data = data.replaceAll("\\$","&dollar;");
		Field f = new Field(qName,data,store,index);
		if(boost != 0) {
			f.setBoost(boost);
		}
		doc.add(f);
	}
	
	public void endDocument() throws SAXException{
		try {
			writer.addDocument(doc);
		} catch( Exception ex ) {
			System.err.println( "Unable to write doc : " + ex.getMessage() );
			System.exit(-1);
		}
	}
	
	public void characters(char[] buf, int offset, int len) throws SAXException{
		dataBuffer.append(new String(buf,offset,len));
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource( new StringReader("") );
	}
}
