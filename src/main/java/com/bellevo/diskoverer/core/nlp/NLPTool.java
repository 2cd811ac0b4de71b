package com.bellevo.diskoverer.core.nlp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.lang.english.PosTagger;
import opennlp.tools.lang.english.SentenceDetector;
import opennlp.tools.lang.english.Tokenizer;
import opennlp.tools.lang.english.TreebankChunker;

/*
 * This class performs the Natural Language Processing Tasks like Sentence Boundary Detection,
 * Token Separation, POS Tagging and Chunking.
 */
public class NLPTool {
	/**
	 * The attribute sd is the variable of type Sentence Detector
	 */
	private SentenceDetector sd;
	
	/**
	 * The attribute tokenizer is the variable of type Tokenizer
	 */
	private Tokenizer tokenizer;
	
	/**
	 * The attribute posTagger is the variable of type Pos Tagger
	 */
	private PosTagger posTagger;
	
	/**
	 * The attribute chunker is the variable of type Chunker
	 */
	private TreebankChunker chunker;
	
	/**
	 * The underlying text that is to be processed is stored in this String type
	 */
	private String text = null;
	
	/**
	 * Stores the detected sentences in this List<String>
	 */
	private List<String> sentences = null;
	
	/**
	 * Stores the tokens in this 2D List<String> container
	 * The first index of this 2D container represents the sentence number
	 * whereas the second index represents the token number for that sentence.
	 */
	private List<List<String>> tokens = null;
	
	/**
	 * Stores the pos tags of tokens in this 2D List<String> container
	 * The first index of this 2D container represents the sentence number
	 * whereas the second index represents the tag number for that sentence.
	 */
	private List<List<String>> posTags = null;
	
	/**
	 * Stores the chunks of the processed sentences in this List<String> container
	 */
	private List<List<String>> chunks = null;
	
	/**
	 * Default Constructor. Sets the sd, tokenizer, posTagger and chunker variables by
	 * copying the reference of the respective static variables available in ModelContainer Class
	 */
	public NLPTool()
	{
		sd = ModelContainer.getSentenceDetector();
		tokenizer = ModelContainer.getTokenizer();
		posTagger = ModelContainer.getPosTagger();
		chunker = ModelContainer.getChunker();
	}
	
	/**
	 * The setText method sets the text attribute of the class to the text that gets 
	 * used for NLP tasks, and initializes the rest of the attributes to null.
	 * @param text
	 */
	public void setText(String text)
	{
		this.text = text;
		
		// reinitializing all pointer to null
		this.sentences = null; 
		this.tokens = null;
		this.posTags = null;
		this.chunks = null;	
	}
	
	/**
	 * The process() method detects the sentence boundaries, then tokenizes those sentences,
	 * and pos tags the tokens of all the sentences and lastly chunks the sentences.
	 * 
	 * @return true once all the 4 activities (sd, token, pos, chunk) are done
	 */
	public boolean process()
	{
		// if the sentence detector is null fetch it again from the container
		if(sd == null)
		{
			sd = ModelContainer.getSentenceDetector();
		}
		
		// get the sentences array from text and store them in a list for easy traversal
		sentences = Arrays.asList(sd.sentDetect(text));
		// populate the structures for holding result
		tokens = new ArrayList<List<String>>();
		posTags = new ArrayList<List<String>>();
		chunks = new ArrayList<List<String>>();
		
		// traverse over all the sentences detected and process them one by one
		// using the four components/modules provided by the openNLP library
		for(String sentence : sentences)
		{
			// stores the token for a sentence
			List<String> tempTokens = null; 
			// stores pos tags for a sentence
			List<String> tempTags = null; 
			// stores the chunks for a sentence
			List<String> tempChunks = null; 
			
			// tokenize the sentence
			tempTokens = Arrays.asList(tokenizer.tokenize(sentence));
			tokens.add(tempTokens); 
		
			// pos tag the tokens of the sentence
			tempTags = posTagger.tag(tempTokens);
			posTags.add(tempTags);
			
			// based on the tokens and the pos tags of the sentence chunk it
			tempChunks = chunker.chunk(tempTokens, tempTags);
			chunks.add(tempChunks);
		}
		
		return true;
	}
	
	/**
	 * checks whether the text required to be processed is set or not
	 * @return true if text is set 
	 */
	public boolean isTextSet(){
		return text != null;
	}
	
	/**
	 * This methods split up the sentences and stores them into the
	 * sentences attribute
	 * @return true if sentence splitting procedure exits successfully
	 */
	public boolean splitSentences() {
		if(!isTextSet())
			return false;
		sentences = Arrays.asList(sd.sentDetect(text));
		return true;
	}
	
	/**
	 * tokenize the sentences obtained after splitting the text (string type, not null)
	 * @return true if tokenization procedure finish successfully
	 */
	public boolean tokenize()
	{
		if(!isTextSet())
		{
			return false;
		}
		String [] tempTokens = null;
		String sentence = null;
		
		if(sentences == null) // in case sentences are not set then split them into sentences
		{
			splitSentences();
		}
	
		// initialize the data structure for holding tokens
		tokens = new ArrayList<List<String>>();
		for (int i = 0; i < sentences.size(); i++) {
			sentence = sentences.get(i);
			tempTokens = tokenizer.tokenize(sentence);
			tokens.add(Arrays.asList(tempTokens)); 
		}
		
		return true;
	}
	
	/**
	 * pos tag the tokens of each sentence obtained after tokenizing the text (string type, not null)
	 * @return true if pos tagging procedure finish successfully
	 */
	public boolean posTag()
	{
		if(!isTextSet())
		{
			return false;
		}
		
		// in case if tokens are not set then tokenize them
		if(null == tokens)
		{
			tokenize();
		}
		
		posTags = new ArrayList<List<String>>(); // memory reserved for holding some pos tags
		for(int i = 0; i < sentences.size(); i++)
		{
			List<String> tempTokens = tokens.get(i);
			posTags.add( posTagger.tag(tempTokens));
		}
		
		return true;
	}
	
	
	/**
	 * chunk the sentences obtained after pos tagging the tokens of the sentences (string type, not null)
	 * @return true if chunking procedure finish successfully
	 */
	public boolean chunk()
	{
		if(!isTextSet())
			return false;
		
		// in case if tags are not set then tag the tokens
		if( null == posTags)
			posTag();
			
		chunks = new ArrayList<List<String>>(); // memory reserved for holding the chunks
		for(int i = 0; i < sentences.size(); i++)
		{
			List<String> tempTokens = tokens.get(i);
			List<String> tempTags = posTags.get(i);
			chunks.add(chunker.chunk(tempTokens, tempTags));
		}

		return true;
	}
	
	/**
	 * The getSentenceCount() method will return the number of sentences in the underlying text.
	 * @return number of sentences in the text data if successful, otherwise -1
	 */
	public int getSentenceCount()
	{
		if(!isTextSet())
			return -1;
		
		if( null == sentences ) 
			splitSentences();
		
		return sentences.size();
	}

	/**
	 * The getSentences() method will return all the sentences.
	 * @return all the sentences if successful, otherwise null
	 */
	public List<String> getSentences()
	{
		if(!isTextSet())
			return null;
		
		if( null == sentences ) 
			splitSentences();
		
		return sentences;		
	}
	
	/**
	 * The getSentence(int) method will take sentence number as its argument and will
	 * return the corresponding sentence.
	 * @param sentenceNum takes index of the required sentence
	 * @return the required sentence
	 */
	public String getSentence(int sentenceNum)
	{
		if(!isTextSet())
			return null;
		
		if( null == sentences ) 
			splitSentences();
		
		if( sentenceNum < 0 || sentenceNum >= sentences.size() ) 
			return null;
			
		return sentences.get(sentenceNum);
	}
	
	/**
	 * The getTokens(int) method will take sentence number as its argument and will
	 * return the corresponding tokens list of that sentence.
	 * 
	 * @param sentenceNum takes index of the required sentence
	 * @return the token list of the corresponding sentence
	 */
	public List<String> getTokens(int sentenceNum) throws IOException
	{
		if( null == tokens ) 
			tokenize();
		
		if( sentenceNum < 0 || sentenceNum >= sentences.size() ) 
			return null;
		
		return tokens.get(sentenceNum);
	}
	
	
	/**
	 * The getPosTags(int) method will take sentence number as its argument and will
	 * return the corresponding pos tags list of that sentence.
	 * 
	 * @param sentenceNum takes index of the required sentence
	 * @return the pos tag list of the corresponding sentence
	 */
	public List<String> getPosTags(int sentenceNum) throws IOException
	{
		if( null == posTags ) 
			posTag();
		
		if( sentenceNum < 0 || sentenceNum >= sentences.size() ) 
			return null;
		
		return posTags.get(sentenceNum);
	}
	
	/**
	 * The getChunks(int) method will take sentence number as its argument and will
	 * return the corresponding chunks of that sentence.
	 * 
	 * @param sentenceNum takes index of the required sentence
	 * @return the chunk list of the corresponding sentence
	 */
	public List<String> getChunks(int sentenceNum) throws IOException
	{
		if( null == chunks ) 
			chunk();
		
		if( sentenceNum < 0 || sentenceNum >= sentences.size() ) 
			return null;
		
		return chunks.get(sentenceNum);
	}
	
	/**
	 * returns Array of sentences detected from string sent as input
	 * @param data input string
	 * @return Array of strings containing each sentence in a different index
	 */
	public static List<String> splitSentences(String data)
	{
		return Arrays.asList(ModelContainer.getSentenceDetector().sentDetect(data));
	}
	
	/**
	 * returns Array of tokens detected from string sent as input
	 * @param data input string
	 * @return Array of strings containing each token in a different index
	 */
	public static List<String> tokenize(String data)
	{
		List<String> retArray = new ArrayList<String>();
		for(String sentence: splitSentences(data)){
			
			retArray.addAll(Arrays.asList(ModelContainer.getTokenizer().tokenize(sentence)));
		}
		
		return retArray;
	}
	
	/**
	 * returns Array of pos tags of each word token detected from the string sent as input
	 * @param data input string
	 * @return Array of strings containing pos tag of each word in a different index
	 */
	public static List<String> posTag(String data)
	{
		List<String> retArray = new ArrayList<String>();
		for(String sentence: splitSentences(data)){
			List<String> tokens = tokenize(sentence);
			retArray.addAll(ModelContainer.getPosTagger().tag(tokens));
		}
		
		
		return retArray;
	}
	
	/**
	 * returns Array of chunks of all the sentences detected in the string sent as input
	 * @param data input string
	 * @return Array of strings containing the chunk tag of each word in a different index
	 */
	public static List<String> chunk(String data)
	{
		List<String> retArray = new ArrayList<String>();
		for(String sentence: splitSentences(data)){
			List<String> tokens = tokenize(sentence);
			List<String> posTags = posTag(sentence);
			retArray.addAll(ModelContainer.getChunker().chunk(tokens, posTags));
		}
		
		return retArray;
	}
	
	/**
	 * Takes the tokens, chunks as an input and combines them into single NPChunk i.e. ,
	 * find the contiguous Noun Phrase with <NP> and </NP> tags and associate then together 
	 * into a single NPChunk.
	 * @param token list of token
	 * @param chunk list of chunks
	 * @return non overlapping NPChunks that have been detected, otherwise null
	 */
	public String getNPchunks(List<String> token, List<String> chunk)
	{
		String[] tokenArr = new String[token.size()];
		String[] chunkArr = new String[chunk.size()];
		int npOpen = 0;
		for(int i=0; i<token.size(); i++)
		{
			tokenArr[i] = token.get(i);
			
		}
		System.out.println(tokenArr.length);
		for(int i=0; i<chunk.size(); i++)
		{
			chunkArr[i] = chunk.get(i);
			
		}
		System.out.println(chunkArr.length);
		

		String cur = "";
		String prev = "";

		String npText = "";

			if(chunkArr.length == 0)
				return null;

			cur = (chunkArr[0].split("-").length) > 1 ? chunkArr[0].split("-")[1] : "";
			for(int i = 0; i < chunkArr.length; i++) {

				// Set current chunk type (e.g. NP) from the retrieved chunk tag,
				// or empty if the tag has none.
				cur = (chunkArr[i].split("-").length) > 1 ? chunkArr[i].split("-")[1] : "";
				if(chunkArr[i].equals("B-NP")) 
				{
					// previous chunk is NP B-NP NP </NP> <NP> tok tok tok
					if(prev.equals("NP"))
					{
						npText += "</NP>";
						npOpen = 0;
					}	
					npText += "<NP>"+tokenArr[i]+" ";
					npOpen = 1;
				} 
				else if(chunkArr[i].equals("I-NP")) 
				{
					npText += tokenArr[i]+" ";
				} 
				else 
				{
					if(prev.equals("NP"))
					{
						npText += "</NP>"+tokenArr[i]+" ";
						npOpen = 0;

					}	
					else
						npText += tokenArr[i]+" ";
				}
				prev = cur;
			}
			if(npOpen == 1)
			{
				npText += "</NP>";
			}

		return npText;

	}
}
