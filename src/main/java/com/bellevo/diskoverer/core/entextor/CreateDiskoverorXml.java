package com.bellevo.diskoverer.core.entextor;

import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class CreateDiskoverorXml {
	
	private static Logger logger = Logger.getLogger(CreateDiskoverorXml.class);
	private StringBuffer sb ;
	private String destinationDir ; 
	private String type ; 
	final private String beginDocument = "<documentList>\n<document>\n"; 
	
	
	public CreateDiskoverorXml(String destDir , String type ){		
		
		this.destinationDir = destDir;
		this.type = type;
		
		File dir = new File(destinationDir);
		if( !dir.exists() ) {
			if( dir.mkdirs() ) {
				logger.info("Output directory created :- " + destinationDir);
			}
		}
		reset();
	}
	
	
	/***
	 * Add a Tag.
	 * @param tagName Tag name 
	 * @param value 
	 */	
	public void addTag (String tagName , String value ) {
		sb.append("<" + tagName + ">" + UtilityFunctions.escapeXML (value) + "</" + tagName + ">\n");
	}
			
	/***
	 * Add a Boosted Attribute.     
	 * @param tagName Tag name 
	 * @param value
	 * @param boostVal The boost int.
	 */
	public void addBoostAttribute (String tagName , String value , int boostVal ){
		sb.append("<" + tagName + " boost=\"" + Integer.toString(boostVal) + 
					"\">" + UtilityFunctions.escapeXML (value) + "</" + tagName + ">\n");
	}
	
	
	/***
	 * Add an Index Attribute.
	 * @param tagName
	 * @param value
	 * @param indexVal The index value. ( raw or no ). 
	 */
	public void addIndexAttribute (String tagName , String value , String indexVal ){
		sb.append("<" + tagName + " index=\"" + indexVal + 
					"\">" + UtilityFunctions.escapeXML (value) + "</" + tagName + ">\n");
	}
	
	public void reset() {
		sb = new StringBuffer(beginDocument);
		sb.append("<type>" + type + "</type>\n");
	}
	
	public boolean saveXml(String fileName) {
		sb.append("</document>\n</documentList>");
		try {
			File fl = new File(destinationDir + File.separatorChar + fileName + ".xml");
			if( !fl.exists() ) {
				if( !fl.createNewFile() ) {
					return false;
				}
			}
			
			BufferedWriter bw = new BufferedWriter (new FileWriter(fl));
			bw.write(sb.toString());
			bw.close();
			logger.info("Xml File " + fileName + ".xml Created sucessfully. ");
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return true;
	}
}
