package com.bellevo.diskoverer.core.entextor;

import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.textimport.FileObject;
import com.bellevo.diskoverer.core.textimport.TextImport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExtractDataToXml {
	
	protected String currDir = "";

	protected String dataDir = "";
	
	protected String searchableString;
	
	protected final String fileSeparator = File.separator;

	/**
	 * Main method to invoke the class for data to be indexed
	 * @param args Input arguments specifying data location
	 */
	public static void main(String args[]) {
		try {
			if (args.length != 1) {
				System.out.println("Usage:\n\t java "
						+ ExtractDataToXml.class.getName()
						+ " <path to data [directory/file]>");
				System.exit(0);
			}
			ExtractDataToXml extractData = new ExtractDataToXml(args[0]);
			File file = new File(args[0]);
			if(file.isDirectory())
				extractData.digForData();
			else if(file.isFile())
				extractData.extractTextFromFile(args[0]);
			else
				System.out.println("The input given is neiter a file nor a directory. Please ensure the input data given.");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Constructor accepting a String signifying source data location
	 */
	public ExtractDataToXml(String data) {
		File file=new File(data);
		if(file.isDirectory())
			dataDir=data;
		else if(file.isFile())
			dataDir=data.substring(0, data.lastIndexOf(fileSeparator));
		System.out.println(dataDir);
		searchableString = "";
		this.currDir = null;
	}

	public ExtractDataToXml() {
		this.dataDir = "";
		this.currDir =null;
		searchableString = "";
	}

	/**
	 * Method to initialize Data Extraction Procedure
	 */
	public void digForData() {
			digForData(dataDir);
	}

	/**
	 * Method for traversing a directory depth first and preorder
	 * @param dirPath The directory whose data is to be indexed
	 */
	public void digForData(String dirPath) {
		try {
			String fileName = null;
			deleteIndexDir(dirPath);
			UtilityFunctions.mkdirs(dirPath + fileSeparator + ".index");
			File dir = new File(dirPath);
			String children[] = dir.list();
			File tmpFile = null;
			if (children == null) {
				return;
			}
			for (int i = 0; i < children.length; i++) {
				fileName = children[i];
				if(fileName.startsWith("."))
					continue;
				tmpFile = new File(dir.getCanonicalPath() + fileSeparator
						+ fileName);
				System.out.println("digForData()"+tmpFile.getAbsolutePath());
				if (tmpFile.isDirectory()) {
					digForData(dir.getCanonicalPath() + fileSeparator
							+ fileName);
					continue;
				} else if (tmpFile.isFile()) {
					currDir = dir.getCanonicalPath();
					extractTextFromFile(fileName);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Method for creating an Xml index document file given the document
	 * data
	 * @param fileName Name of the file
	 * @param type File Type extracted
	 * @return The Xml written, or the error message on failure
	 */
	public String createXmlFile(String fileName, String type) {
		try {
			File file = new File(currDir + fileSeparator + ".index"
					+ fileSeparator + fileName + "_" + type + ".xml");
			File dir = new File(currDir + fileSeparator + ".index");
			
			if (!dir.exists())
				dir.mkdirs();

			if (file.exists()) {
				file.delete();
				file.createNewFile();
			} else
				file.createNewFile();
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			StringBuffer sb = new StringBuffer("");
			sb.append("<documentList>\n");
			sb.append("<document>\n");
			String fullFileName = UtilityFunctions.escapeXML(currDir + fileSeparator + fileName
					+ "." + type);
			sb.append("<id>" + fullFileName + "</id>\n");
			sb.append("<title>" + UtilityFunctions.escapeXML(fileName) + "</title>\n");

			searchableString += " " + (fileName) + " ";

			String link = currDir + fileSeparator + fileName + "." + type;
			sb
					.append("<link index=\"raw\">"
							+ UtilityFunctions.escapeXML(link.replace(dataDir, ""))
							+ "</link>\n");

			sb.append("<docType>" + type + "</docType>\n");
			sb.append("<type>"
					+ ResourceReader.getInstance().getValue(
							"contentType") + "</type>\n");
			String[] fileComponents=link.replace(dataDir,"").split("/");
			for(String string:fileComponents){
				if(string.trim().length()>0){
					sb.append("<fileComponent>" + UtilityFunctions.escapeXML(string) + "</fileComponent>\n");
				}
			}

			sb.append(fillAdditionalFields());
			sb.append("</document>\n");
			sb.append("</documentList>\n");
			
			System.out.println(currDir + fileSeparator
					+ ".index" + fileSeparator +
					fileName + "_" +
					type +	".xml");

			bw.write(sb.toString());
			bw.close();
			return sb.toString();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return ioex.getMessage();
		}
	}

	/**
	 * Method for customization of index for various data sources
	 * @return The extra field data
	 */
	protected String fillAdditionalFields() {
		return "<searchable>" + UtilityFunctions.escapeXML(searchableString)
				+ "</searchable>\n";
	}

	/**
	 * Method for Extracting data from a file
	 * @param srcFileName File name for given file
	 */
	public String extractTextFromFile(String srcFileName){
		try {
			TextImport tim = new TextImport();
			FileObject fob;
			if (currDir==null||currDir.length() == 0) {
				System.out.println("File's Parent:>"+new File(srcFileName)
						.getParent());
				currDir = new File(srcFileName).getParent();
				deleteIndexDir(currDir);
				fob = tim.fileProcess(new File(srcFileName));
			} else {
				fob=tim.fileProcess(new File(currDir + fileSeparator
						+ srcFileName));
			}
			if(fob == null)
			{
				System.out.println("FileObject is null for file" + currDir + fileSeparator + srcFileName);
				return "FileObject is null for file";
			}
			searchableString = fob.getFileContents();
			String fileName =  fob.getFileName();
			String ext = fob.getFileType();
			if ((searchableString == null)
					|| (searchableString.trim().length() == 0)) {
				System.out
						.println("searchableString.trim().length() "
								+ searchableString.trim().length());
				return "";
			}
			searchableString = searchableString.replaceAll("\\P{ASCII}", " ");
			searchableString = searchableString.replaceAll("\\P{Print}" , " ");

			
			return createXmlFile(fileName, ext);
		} catch (Exception ex) {
			System.err.println(ex.getCause() + ex.getMessage());
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Method for deleting all the sub-directories in a directory
	 * @param dir Directory whose sub-directories are to be deleted
	 */
	public void deleteSubDirs(File dir) {
		File[] fileList = dir.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				deleteSubDirs(fileList[i]);
			} else if (fileList[i].isFile()) {
				fileList[i].delete();
			}
		}
	}

	/**
	 * Method for deleting old data indexes in the given directory
	 * @param delDir The Directory whose indices need to be deleted
	 */
	public void deleteIndexDir(String delDir) {
		try {
			String delIdxDir = delDir + fileSeparator + ".index" + fileSeparator;
			File indexDir = new File(delIdxDir);
			if (!indexDir.exists()) {
				return;
			}
			File[] fileList = indexDir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					deleteSubDirs(fileList[i]);
				}
				fileList[i].delete();
			}
			indexDir.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
}
