package com.bellevo.diskoverer.core.themator;

import bsh.EvalError;

import com.bellevo.diskoverer.core.common.BeanShellInterpreter;
import com.bellevo.diskoverer.core.common.ResourceReader;
import com.bellevo.diskoverer.core.common.UtilityFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.carrot2.core.DuplicatedKeyException;
import org.carrot2.core.InitializationException;
import org.carrot2.core.LocalComponent;
import org.carrot2.core.LocalComponentFactory;
import org.carrot2.core.LocalController;
import org.carrot2.core.LocalControllerBase;
import org.carrot2.core.LocalProcessBase;
import org.carrot2.core.MissingComponentException;
import org.carrot2.core.ProcessingResult;
import org.carrot2.core.clustering.RawCluster;
import org.carrot2.core.clustering.RawDocumentSnippet;
import org.carrot2.core.impl.ArrayInputComponent;
import org.carrot2.core.impl.ArrayOutputComponent;
import org.carrot2.filter.lingo.local.EnglishLingoLocalFilterComponent;

/**
 * Collects per-document counts for three kinds of cluster: entity clusters keyed by configured
 * fields, visual co-occurrence clusters keyed by "A-B" field pairs, and optional Carrot2 Lingo
 * semantic clusters. Feed documents with addToCluster, call sortClusters once, then read the JSON
 * getters.
 */
public class Cluster {

	/**
	 * HashMap of entity cluster
	 */
	protected TreeMap<String, Hashtable<String, Integer>> cluster_hm;

	/**
	 * HashMap of visual cluster
	 */
	TreeMap< String, Hashtable<String, Integer> > cooccuranceList;

	/**
	 * Temporary cluster list
	 */
	HashSet< String > tempCooccuranceList;

	/**
	 * Fields to be used for visual cluster
	 */
	ArrayList<String> visualClusters;

	/**
	 * Length of the cluster - used for cluster display
	 */
	protected int clusterLength;

	/**
	 * Sorted lists of entity
	 */
	protected TreeMap<String, ArrayList<String>> clusterSortedList;

	/**
	 * Sorted lists of visual clusters
	 */
	protected TreeMap<String, ArrayList<String> > visualSortedList;

	/**
	 * Fields to be used in forming entity cluster
	 */
	protected TreeMap<String, String[]> clusterFields;

	/**
	 * Cluster type
	 */
	protected String type;

	LocalController controller;

	List<RawDocumentSnippet> documentList;

	boolean semanticCluster = true;

	ArrayOutputComponent.Result result;

	Logger log;

	BeanShellInterpreter bsh;

	protected final int NUM_CLUSTER_PROPERTIES = 3;

	//position of name field in cluster field definition
	protected final int CLUSTER_NAME = 0;
	//position of map definition in cluster field definition
	protected final int CLUSTER_MAP = 1;
	//position of append field in cluster field definition
	protected final int CLUSTER_APPEND = 2;


	/**
	 * Reads "<type>ClusterFields" as a comma list; each non-blank entry gets a name, map and
	 * append property, with the field itself as the default name and "" for the other two. With no
	 * definition, no entity clusters are formed.
	 */
	public Cluster( String type) {

		log = Logger.getLogger( this.getClass().getName());
		cluster_hm = new TreeMap<String, Hashtable<String, Integer>>();
		cooccuranceList = new TreeMap< String, Hashtable<String, Integer> >();
		tempCooccuranceList = new HashSet< String > ();
		visualClusters = new ArrayList< String >();

		String fieldProperty  = type + "ClusterFields";
		String clusterFieldDefinition = ResourceReader.getInstance().getValue( fieldProperty);

		String fields[] = null;
		if ( null != clusterFieldDefinition)
			fields = clusterFieldDefinition.split( ",");
		else
			fields = new String[ 0];
		clusterFields = new TreeMap<String, String[]>();

		clusterSortedList = new TreeMap< String, ArrayList<String> >();

		// Every kept field gets an empty counter and an empty sorted list, so later lookups by
		// field never return null for these keys.
		for( String clusterField : fields) {
			clusterField = clusterField.trim();
			if ( 0 == clusterField.length())
				continue;
			// one of the fields is the name of the field to be used for display
			// others are auxilliary properties
			String values[] = new String[ NUM_CLUSTER_PROPERTIES ];
			String temp = ResourceReader.getInstance().getValue( type + ".cluster." + clusterField + ".name");
			if ( null == temp)
				values[ CLUSTER_NAME ] = clusterField;
			else
				values[ CLUSTER_NAME ] = temp;

			temp = ResourceReader.getInstance().getValue( type + ".cluster." + clusterField + ".map");
			if ( null == temp)
				values[ CLUSTER_MAP] = "";
			else
				values[ CLUSTER_MAP] = temp;

			temp = ResourceReader.getInstance().getValue( type + ".cluster." + clusterField + ".append");
			if ( null == temp)
				values[ CLUSTER_APPEND] = "";
			else
				values[ CLUSTER_APPEND] = temp;

			clusterFields.put( clusterField, values);
			cluster_hm.put( clusterField, new Hashtable<String,Integer>());
			clusterSortedList.put( clusterField, new ArrayList< String>());

		}
		// clusterLength must equal the number of entity fields because getClusters uses it to
		// decide where commas go.
		clusterLength  = clusterFields.size();

		visualSortedList = new TreeMap< String, ArrayList< String> >();

		String visualClusterFields =  ResourceReader.getInstance().getValue( type + "VisualClusterFields");
		log.debug( "Visual Cluster fields : " + visualClusterFields);
		if ( null != visualClusterFields)
			fields = visualClusterFields.split( ",");
		else
			fields = new String[ 0];
		// Visual fields are not trimmed or filtered for blanks, so " A-B" and "A-B" are distinct
		// keys; each must contain a '-' or clusterOnCooccurance fails on fields[1].
		visualClusters = new ArrayList<String>( Arrays.asList( fields));

		for ( String field : visualClusters) {
			cooccuranceList.put( field, new Hashtable<String, Integer>());
			visualSortedList.put( field, new ArrayList<String>());
		}

		bsh = BeanShellInterpreter.getInstance();
		try
		{
			//check if semantic clustering is enabled for this type
			if( null!= ResourceReader.getInstance().getValue( type + "SemanticClusters")) {

				 // Semantic clustering stays on unless the value is "false" or "no" in any case;
				 // any other value, or no value, leaves it on.
				 if ( "false".equals( ResourceReader.getInstance().getValue( type + "SemanticClusters").toLowerCase()))
					semanticCluster = false;
				 if ( "no".equals(ResourceReader.getInstance().getValue( type + "SemanticClusters").toLowerCase()))
					semanticCluster = false;
			}
		}
		catch( MissingResourceException mex) {
			//if this resource is not specified, we take it that semantic clustering is enabled.
			semanticCluster = true;
		}

		try
		{
			// If the Carrot2 controller cannot be built, semantic clustering is turned off rather
			// than failing construction; documentList is only created when it stays on.
			if( semanticCluster) {
				controller = initLocalController();
			}
		}
		catch ( Exception ex) {
			semanticCluster = false;
		}

		log.info( "Clustering on fields : " + clusterFieldDefinition);
		if( semanticCluster) {
			documentList = new ArrayList <RawDocumentSnippet> ();
			log.debug( "Enabling sematic clustering for type : " + type);
		}
		else
			log.debug( "Disabled sematic clustering");
	}

	/*
	 * adds this search result to appropriate clusters - both entities and visual.
	 * @param currentDoc: Document to be added
	 * @param snippet: The snippet for this document.
	 */
	public void addToCluster( Document currentDoc, String snippet) {
		clusterOnFields( currentDoc, snippet);
		clusterOnCooccurance( currentDoc);
	}

	/*
	 * adds the result to visual cluster. A visual cluster is a relationship between
	 * two fields. For example a cluster containg the attribute pair, Party-PoliticalParty
	 * will be a visual cluster.
	 * @param currentDoc: Document to be added to the cluster
	 */
	public void clusterOnCooccurance( Document currentDoc) {

		// Each document's edges are counted once per visual field: the duplicate set is reset per
		// field and per document, so a pair appearing several times in one document adds 1, not
		// more.
		for( String field : visualClusters) {

			tempCooccuranceList = new HashSet< String >();
			String fields[] = field.split( "-");
			String field1[] = currentDoc.getValues( UtilityFunctions.removeTags(fields[0]));
			if( null == field1)
				continue;

			String field2[] = currentDoc.getValues( UtilityFunctions.removeTags(fields[1]));
			if( null == field2)
				continue;

			for( String f1 : field1) {
				for( String f2: field2) {

					// For a field paired with itself, such as Party-Party, self-pairs are skipped
					// and the key is order-independent, so "a~b" and "b~a" count together.
					if( fields[0].equals( fields[1])) {

						if( !f1.trim().equals( f2.trim())) {
							addEdge( field, f1, f2, true);
						}
					}
					else {
						addEdge( field, f1, f2, false);
					}
				}
			}
		}
	}

	/*
	 * Adds an edge in the visual cluster graph
	 * @param field - the field associated with this visual graph
	 * @param s1 - first entity
	 * @param s2 - second entity
	 * @param sort - whether s1 and s2 need to be sorted in alphabetical order to form the 
	 * edge. This is needed when the field is like, Party-Party. Here a and b is treateed the same
	 * as b and a.
	 */
	private void addEdge( String field, String s1, String s2, boolean sort) {

		// An empty key means a skipped pair (equal values on a distinct-field pair); it is never
		// counted.
		String key = "";
		if( sort) {
			if( s1.compareTo( s2) < 0)
				key =  s1 + "~" + s2;
			else
				key =  s2 + "~" + s1;
		}
		else {
			if ( !s1.equals( s2))
				key = s1 + "~" + s2;
		}
		if( 0 == key.length())
			return;
		if( !tempCooccuranceList.contains( key)) {
			tempCooccuranceList.add(key);
			// Counts are stored per key as occurrence totals, e.g. two documents both having a and
			// b give "a~b" -> 2.
			Integer tempInteger = cooccuranceList.get( field).get( key);
			if( tempInteger == null)
				tempInteger = 0;

			log.debug( "Adding " + key + " to " + field);
			cooccuranceList.get( field).put( key, tempInteger + 1);
		}
	}


	/*
	 * Adds a search result to entity clusters.
	 * @param currentDoc: Document to be added to the cluster
	 */
	public void clusterOnFields( Document currentDoc, String snippet) {

		for( String field : clusterFields.keySet()) {

            String[] currentFieldList = currentDoc.getValues( UtilityFunctions.removeTags( field));

            if( currentFieldList==null)
                continue;

			String values[] = clusterFields.get( field);

			for ( String currentField : currentFieldList) {

			    if( currentField.length() == 0)
			        continue;

				// check if this field needs to be mapped

				if ( values[ CLUSTER_MAP].length() > 0) {

					String temp = currentField;
					try {

						bsh.set( "field", currentField);
						currentField = (String) bsh.eval( values[ CLUSTER_MAP]);

					} catch (EvalError e) {
						e.printStackTrace();
						currentField = temp;
					}
				}

				Integer tempInteger = cluster_hm.get( field).get( currentField);
				if( tempInteger == null)
					tempInteger = 0;

				cluster_hm.get( field).put( currentField, tempInteger + 1);
			}

		}

		/*create a list of documents which will be used to get the semantic clusters*/
		if( semanticCluster) {
			// Only documents with a non-empty snippet are passed to the semantic clusterer;
			// snippet must not be null when semantic clustering is on.
			if(snippet.length() > 0) {
			documentList.add( new RawDocumentSnippet(
					currentDoc.get("id")
					,currentDoc.get("title")
					,snippet.replaceAll("(<|&lt;)[^<>]*?(>|&gt;)", "") /*first strip html tags*/
					,currentDoc.get("link")
					,0.0f));
			}
		}
	}

	/*
	 * Sorts the entity clusters
	 */
	protected void sortEntityCluster() {

		// Replaces the per-field sorted lists in place; call after all documents are added, since
		// later additions are not reflected until sorting again.
		for( String field : clusterFields.keySet()) {
			clusterSortedList.put( field ,UtilityFunctions.sortByCount(cluster_hm.get( field)));
		}
	}

	/*
	 * Sorts the visual clusters
	 */
	protected void sortVisualCluster() {

		for( String field : visualClusters) {
			log.debug( "Sorting visual cluster : " + field);
			visualSortedList.put(field, UtilityFunctions.sortByCount( cooccuranceList.get( field)));
		}
	}

	/*
	 * Sorts semantic clusters.
	 * It gets a handle to the result here.
	 */
	protected void sortSemanticCluster() {
		// Any failure while querying Carrot2 disables semantic clustering, so getSemanticClusters
		// then returns "[]".
		if( semanticCluster) {
			try
			{
				HashMap<String, List> params = new HashMap<String, List>();
				params.put("source-docs", documentList);
				ProcessingResult pResult = controller.query("direct-feed-lingo", "Bellevo", params);
				result = (ArrayOutputComponent.Result) pResult.getQueryResult();
			}
			catch ( Exception ex) {
				//disable semantic clustering because of some error
				semanticCluster = false;
			}
		}
	}

	/*
	 * call this function to do the required sorting operations
	 */
	public void sortClusters() {

		//call function for entity clustering
		sortEntityCluster();

		//call function for co-concurrance based visual clusters
		sortVisualCluster();

		sortSemanticCluster();
	}

	/**
	 * Entries are expected as "count:value" strings. The window is clamped to the list end, e.g.
	 * size 7, startPos 5, number 5 gives items 5 and 6. A startPos past the end yields "[]".
	 */
	protected String returnClusterJSON(
			int startPos, int number, ArrayList<String> clusterList, String queryField, String queryAppend) {

		StringBuffer returnJSON = new StringBuffer(100);

		if( clusterList.size() < (startPos + number))
			number = clusterList.size() - startPos;

		number += startPos;
		returnJSON.append( '[');

		for( int i = startPos; i < number; i++) {

			if( i != startPos)
				returnJSON.append( ',');

			String temp = clusterList.get( i);
			String tempStr = temp.substring( temp.indexOf( ':') + 1).trim();

			returnJSON.append( "{\"entity\":\"");
			returnJSON.append( UtilityFunctions.escapeJSON( tempStr));
			returnJSON.append( "\",");

			int tempInt = Integer.parseInt( temp.substring( 0, temp.indexOf(':')));
			returnJSON.append( "\"count\":");
			returnJSON.append( Integer.toString(tempInt));
			returnJSON.append( ","); 
			returnJSON.append( "\"query\":\"");
			// The query restricts the escaped value to the field and appends the configured suffix
			// inside the parentheses.
			returnJSON.append( UtilityFunctions.escapeJSON( queryField + ":(" + QueryParser.escape(tempStr) + queryAppend + ")"));
			returnJSON.append( "\"}");
		}
		returnJSON.append( ']');
		return returnJSON.toString();
	}

	public boolean getSemanticClusterStatus() {
		return semanticCluster;
	}

	public String getClusters( int startPos, int number) {

		StringBuffer returnJSON = new StringBuffer();

		returnJSON.append("[");
		int i = 0;

		for( String field : clusterFields.keySet()) {

			String values[] = clusterFields.get( field);

			try {

				// The display name is inserted without JSON escaping, unlike entity values.
				String temp = "{\"name\":\"" + ( values[ CLUSTER_NAME]).trim() + "\", \"values\":";

				temp += returnClusterJSON( startPos, number, clusterSortedList.get( field), field, values[ CLUSTER_APPEND])  +"}";

				returnJSON.append( temp);
			}
			catch( Exception e) {
				// if field is not present in the cluster
				returnJSON.append( "{}");
				e.printStackTrace();
			}

			if( i != clusterLength - 1)
				returnJSON.append( ",");

			i++;
		}
		returnJSON.append("]");
		return returnJSON.toString();
	}

	public String getCooccuranceClusters( int startPos, int number) {

		StringBuffer returnJSON = new StringBuffer();

		returnJSON.append( "[");
		int i = 0;

		// The visual field count, kept apart from the entity field count that getClusters uses.
		int clusterLength = visualClusters.size();

		for (String field : visualClusters) {

			try {
				String temp = "{\"name\":\"" + field.trim() + "\", \"values\":";
				temp += returnClusterJSON( startPos, number, visualSortedList.get( field), "", "") + "}";

				returnJSON.append( temp);
			}
			catch( Exception e) {
				returnJSON.append( "{}");
				e.printStackTrace();
			}

			if (i != clusterLength - 1)
				returnJSON.append( ",");

			i++;
		}
		returnJSON.append("]");

		return returnJSON.toString();
	}

	public String getSemanticClusters( int number) {
		
		if( !semanticCluster) {
			return "[]";
		}

		if(null == result){
			return "[]";
		}

		StringBuffer returnJSON = new StringBuffer();
		returnJSON.append( "[");

		List clusters = result.clusters;
		Iterator i = clusters.iterator();

		// Clusters skipped as junk still consume one of the number slots.
		for( int num = 0; i.hasNext() && num < number; num++) {
			String temp = getClusterString( (RawCluster) i.next());
			if( temp.length() > 0) {
				// A length above 1 means an object was already written after "[", so a separator
				// is needed.
				if( returnJSON.length() > 1)
					returnJSON.append( ",");
				returnJSON.append( temp);
			}
		}
		returnJSON.append( "]");
		return returnJSON.toString();
	}

	private String getClusterString( RawCluster cluster) {

		StringBuffer returnJSON = new StringBuffer();
		StringBuffer queryString = new StringBuffer();
		// Clusters marked "junk" produce an empty string, which the caller drops.
		if( cluster.getProperty( "junk") != null)
			return "";

		returnJSON.append( "{\"entity\":\"");
		List phrases = cluster.getClusterDescription();

		for( int i = 0; i < phrases.size(); i++) {

			returnJSON.append( UtilityFunctions.escapeJSON( (String)phrases.get( i)));
			returnJSON.append( " ");
			// The query requires every description phrase: phrases are escaped and joined with AND
			// inside searchable:( ).
			queryString.append( QueryParser.escape((String)phrases.get(i)));

			if( i != phrases.size() - 1)
				queryString.append( " AND ");
		}


		returnJSON.append( "\",");
		returnJSON.append( "\"count\":");
		returnJSON.append( Integer.toString(cluster.getDocuments().size()));
		returnJSON.append( ",");
		returnJSON.append( "\"query\":\"");
		returnJSON.append( UtilityFunctions.escapeJSON( "searchable:(" + queryString.toString() + ")"));
		returnJSON.append( "\"}");

		return returnJSON.toString();
	}


	/**
	 * Builds the "direct-feed-lingo" pipeline: array input, the English Lingo filter, then array
	 * output; sortSemanticCluster queries it by that name with "source-docs".
	 */
	private LocalController initLocalController() throws DuplicatedKeyException
	{
		LocalController controller = new LocalControllerBase();

		LocalComponentFactory input = new LocalComponentFactory() {
			public LocalComponent getInstance() {
				return new ArrayInputComponent();
			}
		};
		controller.addLocalComponentFactory("input-direct", input);

		LocalComponentFactory lingo = new LocalComponentFactory() {
			public LocalComponent getInstance() {
				return new EnglishLingoLocalFilterComponent();
			}
		};
		controller.addLocalComponentFactory("lingo-classic", lingo);

		LocalComponentFactory output = new LocalComponentFactory() {
			public LocalComponent getInstance() {
				return new ArrayOutputComponent();
			}
		};
		controller.addLocalComponentFactory("buffer", output);

		try {
			controller.addProcess("direct-feed-lingo", new LocalProcessBase(
					"input-direct", "buffer",new String[] { "lingo-classic" }));
		}
		catch (InitializationException e) {
			throw new RuntimeException(e);
		} catch (MissingComponentException e) {
			throw new RuntimeException(e);
		}
		return controller;
	}
}
