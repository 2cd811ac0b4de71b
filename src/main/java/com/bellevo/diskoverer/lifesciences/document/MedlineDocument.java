/*
 * Reads a Medline citation-set XML file into LifeScienceDocument objects, keyed by PMID, with the
 * abstract text as content. The constructor prepares a parser that skips external entities and
 * DTDs, and compiles two XPath expressions: an absolute one selecting every PMID and one, relative
 * to a citation, selecting its abstract sections. Callers run parseFile, then pass its result to
 * loadDocuments, which appends to the documents list; calling it again adds more entries rather
 * than replacing them. Failures are printed and swallowed, leaving a field null or the list
 * shorter.
 */
package com.bellevo.diskoverer.lifesciences.document;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MedlineDocument {

	private String fileName;
	private DocumentBuilder builder = null;
    private XPathExpression pmidExpression;
    private XPathExpression abstractExpression;

    private ArrayList<LifeScienceDocument> documents = new ArrayList<LifeScienceDocument>();

    public ArrayList<LifeScienceDocument> getDocuments() {
        return documents;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * If parser setup or XPath compilation fails, the trace is printed and that field stays null,
     * so a later parseFile or loadDocuments call throws NullPointerException.
     */
    public MedlineDocument(String file) {

        fileName = file;

        try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or load external DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builderFactory.setExpandEntityReferences(false);
	        builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

        //Create XPathExpression object
        try {
        	String pmidXPath = "/MedlineCitationSet/MedlineCitation/PMID";
        			
        	XPath xPath = XPathFactory.newInstance().newXPath();
            // The path starts at the root, so only MedlineCitation elements directly under
            // MedlineCitationSet are read.
            pmidExpression = xPath.compile(pmidXPath);

            // read from each citation
            String abstractXPath = "Article/Abstract/AbstractText";
            // Relative path: evaluated with a MedlineCitation node as context, it returns that
            // citation's AbstractText elements only.
            abstractExpression = xPath.compile(abstractXPath);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

    }

	/**
	 * Returns null when reading or parsing fails; the stream opened here is closed either way.
	 */
	public Document parseFile () {

		Document document = null;

		try (FileInputStream fileInputStream = new FileInputStream (fileName)) {
			document = builder.parse (fileInputStream);

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return document;
	}

    /**
     * Each PMID is paired with the abstract of its own citation, its AbstractText sections
     * joined; a citation without an AbstractText gives no document.
     */
    public void loadDocuments (Document document) {

    	try {
    		NodeList pmidList = (NodeList)pmidExpression.evaluate (document, XPathConstants.NODESET);

            for (int i = 0; i < pmidList.getLength (); i++) {
	        	// Takes the PMID element's first child as its text. The PMID's parent is its
	        	// MedlineCitation, which then serves as the context for the abstract query.
	        	String pmid = pmidList.item(i).getFirstChild ().getNodeValue ();
	        	NodeList abstractNodes = (NodeList)abstractExpression.evaluate(pmidList.item(i).getParentNode(), XPathConstants.NODESET);
	        	if (abstractNodes.getLength () == 0)
	        		continue;
	        	String content = abstractNodes.item(0).getTextContent ();
	        	// Sections are joined with single spaces in document order, e.g. texts "A." and
	        	// "B." give "A. B.".
	        	for (int j = 1; j < abstractNodes.getLength (); j++)
	        		content += " " + abstractNodes.item(j).getTextContent ();

	        	LifeScienceDocument lsDoc = new LifeScienceDocument ();
	        	lsDoc.setId(pmid);
	        	lsDoc.setContent(content);
	        	documents.add(lsDoc);
	        }
        } catch (XPathExpressionException e) {
			e.printStackTrace();
		}
    }

    /**
     * Prints how many citations with an abstract the file named by the first argument yields.
     */
    public static void main (String [] args) {

    	MedlineDocument md = new MedlineDocument(args[0]);
    	Document doc = md.parseFile ();

    	md.loadDocuments (doc);
    	System.out.println (md.documents.size ());

    }
}
