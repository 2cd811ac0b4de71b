package com.bellevo.diskoverer.core.entextor;

import com.bellevo.diskoverer.core.common.DiskovererFileNameFilter;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.utils.FileUtils;
import com.bellevo.diskoverer.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.solr.core.SolrConfig;
import org.apache.solr.core.SolrCore;
import org.apache.solr.request.LocalSolrQueryRequest;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.request.SolrQueryResponse;
import org.apache.solr.request.SolrRequestHandler;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.update.AddUpdateCommand;
import org.apache.solr.update.CommitUpdateCommand;
import org.apache.solr.update.DeleteUpdateCommand;
import org.apache.solr.update.DocumentBuilder;
import org.apache.solr.update.UpdateHandler;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Create index by calling SOLR API's
 * 
 */
public class CreateSolrIndex extends DefaultHandler {
	String fileName;
	StringBuffer dataBuffer;
	Field.Index index;
	float boost;
	public static SolrCore core;
	private static UpdateHandler updateHandler;
	private static AddUpdateCommand addcmd;
	DocumentBuilder builder;
	private static Logger log = Logger.getLogger(CreateSolrIndex.class.getName());
	
	public CreateSolrIndex() throws IOException {
		// Get SOLR Core
		core = SolrCore.getSolrCore();
		// Get Update Handler
		updateHandler = core.getUpdateHandler();
		// Get Command
		addcmd = new AddUpdateCommand();
		
		log.info("Solr Core - Obtained. Index Dir : " + core.getIndexDir());
		
		
		SolrIndexSearcher searcher = core.newSearcher("DirectUpdateHandler");
        IndexReader ir = searcher.getReader();
        log.info("NumDocs in Index:" + ir.numDocs());
        System.out.println("NumDocs in Index:" + ir.numDocs());
	}
	
	public CreateSolrIndex(String instanceDir) throws Exception {
		
		// Open a SOLR Core of its own for the instance directory
		core = new SolrCore(null, null, new SolrConfig(instanceDir, "solrconfig.xml", null), null, null);
		// Get Update Handler
		updateHandler = core.getUpdateHandler();
		// Get Command
		addcmd = new AddUpdateCommand();
		
		log.info("Solr Core - Obtained. Index Dir : " + core.getIndexDir());
		
		
		SolrIndexSearcher searcher = core.newSearcher("DirectUpdateHandler");
        IndexReader ir = searcher.getReader();
        log.info("NumDocs in Index:" + ir.numDocs());
        System.out.println("NumDocs in Index:" + ir.numDocs());
	}
	
	
	// Not implemented: always returns an empty status
	public String addDocument(URL link, String filePathName) {
		String status="";
		
		return(status);
	}
	
	// Add xml document to the index as a string
	public String addDocument(String xmlString) {
		// Check for null
		if( StringUtils.isStringNull(xmlString)) {
			return null;
		}
		
		StringBuilder status=new StringBuilder();
		
		try {
			byte[] xmlByteBuf = xmlString.getBytes();
			InputStream is = new ByteArrayInputStream(xmlByteBuf);		
			// Get the stream of the string
			// Parse and add
		    SAXParserFactory factory = SAXParserFactory.newInstance();
		    factory.setValidating(false);
		    factory.setNamespaceAware(false);
		    SAXParser parser=factory.newSAXParser();
			parser.parse(is, this);
			commit(false);
			status.append("SUCCESS");
		} catch( SAXParseException e ) {
			status.append("*Error : " + e.toString() + "\n\t Line # " + e.getLineNumber() + "\n\t Column # "
					+ e.getColumnNumber() );
			e.printStackTrace();
	    } catch(IOException e){
	    	status.append("*Error in addDocument(String xmlString) : " + e.getMessage());
	    	e.printStackTrace();
	    } catch(Exception e){
	    	status.append("*Error in addDocument(String xmlString) : " + e.getMessage());
	    	e.printStackTrace();
	    }							

		
	    log.info(status.toString());
		return(status.toString());
	}
	
	/**
	 * Creates an index for an xml file.
	 * @param file
	 * @return SUCCESS if the xml file is indexed successfully.
	 */
	public String addDocument(File file) {
		StringBuilder status=new StringBuilder();
		
		if( !FileUtils.fileExists(file) ) {
			return null;
		}

		log.debug("Start Adding Document : " + file );
		try{
		    SAXParserFactory factory = SAXParserFactory.newInstance();
		    factory.setValidating(false);
		    factory.setNamespaceAware(false);
		    SAXParser parser=factory.newSAXParser();
			parser.parse(file, this);
			status.append("SUCCESS");
			log.debug("End Adding Document : " + file );
		} catch( SAXParseException e ) {
			status.append("*Error in file : " + file.getAbsolutePath() + "\n+" + e.toString() + "\n\t Line # " + e.getLineNumber() + "\n\t Column # "
					+ e.getColumnNumber() );
			e.printStackTrace();
	    } catch(IOException e){
	    	status.append("*Error in file : " + file.getAbsolutePath());
	    	e.printStackTrace();
	    } catch(Exception e){
	    	status.append("*Error in file : " + file.getAbsolutePath());
	    	e.printStackTrace();
	    }
		log.debug("File : " + file + " -- " +status.toString() );
	    return(status.toString());
	}
	
	// Delete Document file from the index
	public String deleteById(String id) {
		String status = "";
		
		try {
			DeleteUpdateCommand cmd = new DeleteUpdateCommand();
			cmd.id = id;
			cmd.fromPending = true;
			cmd.fromCommitted = true;
		
			UpdateHandler updateHandler =  core.getUpdateHandler();
			// Delete by ID
			updateHandler.delete(cmd);
			updateHandler.close();
			commit( false );
			status = "SUCCESS";
			
		} catch (IOException e) {
			status = "*ERROR : " + e.getMessage();
			e.printStackTrace();
		}
		
		return(status);
	}
	
	public void commit( boolean optimize ) throws IOException {
		UpdateHandler updateHandler =  core.getUpdateHandler();
		CommitUpdateCommand commitcmd = new CommitUpdateCommand(optimize);
		updateHandler.commit(commitcmd);
		updateHandler.close();
	}
	
   
	/**
	 * Indexes the xml files of a directory, or one xml file, into a Solr home and commits
	 * @param args args[0] - xml file or directory, args[1] - Solr home
	 */
	public static void main(String[] args) throws Exception {
		CreateSolrIndex csi = new CreateSolrIndex(args[1]);
		File file = new File(args[0]);
		for (File f : file.isDirectory() ? file.listFiles(new DiskovererFileNameFilter(".xml")) : new File[] { file }) {
			System.out.println(f + " : " + csi.addDocument(f));
		}
		csi.commit(false);
		csi.coreClose();
	}

	public void coreClose() throws IOException {
		updateHandler.close();
		core.close();
		
		log.info("Solr Core - Closed");
	}
	


	  public void startDocument() throws SAXException{
	  
	  }
	
	 public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
		dataBuffer = new StringBuffer();
		index = Field.Index.TOKENIZED;
		boost = 1.0f;
	
		if("documentList".equals(qName )){ 
			return;
		}
		
		if("document".equals(qName)) {	
			builder = new DocumentBuilder(core.getSchema());
			builder.startDoc();
		}	
		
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
			//global addcmd, cleared of the previous document
			addcmd.clear();
			addcmd.doc = builder.getDoc();
			addcmd.allowDups = false;
			addcmd.overwritePending = true;
			addcmd.overwriteCommitted = true;			

			try {
				updateHandler.addDoc(addcmd);
				builder.endDoc();
			} catch (IOException e) {
				e.printStackTrace();
			}		
			
			return;
		}
		
		String data = dataBuffer.toString().trim();
		data = data.replaceAll("&amp;","&");
		data = data.replaceAll("&lt;","<");
		data = data.replaceAll("&gt;",">");
		data = data.replaceAll("&quot;","\"");
		data = data.replaceAll("\\|","&pipe;");
		data = data.replaceAll("\\$","&dollar;");
		
		if(boost != 0) {
			builder.addField(qName,data,boost);
		} else {
			builder.addField(qName,data);
		}
	}
	
	public void endDocument() throws SAXException{
		
	}
	
	  public void characters(char[] buf, int offset, int len) throws SAXException{
		dataBuffer.append(new String(buf,offset,len));
	}

	 public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource( new StringReader("") );
	}
	  
	  // Search the index for matching documents
	  public SolrQueryResponse search( String query, int countDocs ) throws IOException {
		  return(search(query, 0, countDocs));
	  }
	  
	  // Search the index for matching documents
	  public SolrQueryResponse search( String query, int startPos, int countDocs ) throws IOException {
		  return(search(query, startPos, countDocs, new HashMap()));
	  }
	  
	  // Search the index for matching documents
	  public SolrQueryResponse search( String query, int startPos, int countDocs, Map params ) throws IOException {
		  long startSolrSearchTime = System.currentTimeMillis();
		  SolrRequestHandler handler = core.getRequestHandler("");
		  SolrQueryRequest request = new LocalSolrQueryRequest( core, query, "standard", startPos, countDocs, params);
		  SolrQueryResponse response = new SolrQueryResponse();
		  core.execute(handler, request, response);
		  log.info("Solr Search Duration :"+UtilityFunctions.getFormattedTime((System.currentTimeMillis()-startSolrSearchTime)));
		  
		  return(response);
	  }
	  
}
