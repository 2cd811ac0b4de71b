package com.bellevo.diskoverer.core.nlp;

import com.bellevo.diskoverer.core.common.ResourceReader;

import opennlp.tools.lang.english.PosTagger;
import opennlp.tools.lang.english.SentenceDetector;
import opennlp.tools.lang.english.Tokenizer;
import opennlp.tools.lang.english.TreebankChunker;
import opennlp.tools.postag.POSDictionary;

/**
 * This class is used to create instances of Tokenizer, SentenceDetector,
 * PosTagger, Chunker, if not already created. This implements Singleton Pattern
 * to avoid creation of multiple instances of more than once instance.
 * 
 * 
 */
public class ModelContainer {
	
	private static SentenceDetector sd;
	private static Tokenizer tokenizer;
	private static PosTagger posTagger;
	private static TreebankChunker chunker;
	private static ModelContainer modelObject = new ModelContainer();
	
	private static String javaLibDir;
	/**
	 * Returns an object/instance of this class (singleton object)
	 * @return instance of ModelContainer class
	 */
	public static ModelContainer getInstance()
	{
		return modelObject;
	}
	/**
	 * Private constructor to create an object of ModelContainer class
	 */
	private ModelContainer()
	{
		try{
			javaLibDir = ResourceReader.getInstance().getValue("javaLibDir");
			/**
			 * Following 4 statements create instances of SentenceDetector,
			 * Tokenizer, PosTagger and Chunker classes from openNLP library.
			 */
			sd = new SentenceDetector (javaLibDir + "/models/EnglishSD.bin.gz");
			tokenizer = new Tokenizer (javaLibDir + "/models/EnglishTok.bin.gz");
			posTagger = new PosTagger (javaLibDir + "/models/Parser/tag.bin.gz", new POSDictionary (javaLibDir + "/models/Parser/tagdict", true));
			chunker = new TreebankChunker (javaLibDir + "/models/EnglishChunk.bin.gz");
		}
		catch(Exception e)
		{
			sd = null;
			tokenizer = null;
			posTagger = null;
			chunker = null;
		}
	}
	
	/**
	 * Method to return the instance of SentenceDetector class
	 * @return sd (SentenceDetector)
	 */
	public static SentenceDetector getSentenceDetector()
	{
		return sd;
	}
	
	/**
	 * Method to return the instance of Chunker class
	 * @return chunker (TreebankChunker)
	 */
	public static TreebankChunker getChunker()
	{
		return chunker;
	}
	
	
	/**
	 * Method to return the instance of PosTagger class
	 * @return posTagger (PosTagger)
	 */
	public static PosTagger getPosTagger()
	{
		return posTagger;
	}
	
	/**
	 * Method to return the instance of Tokenizer class
	 * @return tokenizer (Tokenizer)
	 */
	public static Tokenizer getTokenizer()
	{
		return tokenizer;
	}
}
