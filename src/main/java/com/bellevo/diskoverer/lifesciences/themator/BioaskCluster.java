/*
 * Counts typed concepts and pairs of co-occurring entities across the documents fed to it, on top
 * of the counting done by Cluster, and renders them all as one JSON array. Each addToCluster call
 * tallies a document's typed Lucene field values and, from its bionexEntities markup, pairs of
 * entities of three type codes. sortClusters then orders every tally by count, and getClusters
 * pages through the sorted lists. getClusters reads only sorted lists, so sortClusters must run
 * after the last document is added and before results are read.
 */
package com.bellevo.diskoverer.lifesciences.themator;

import com.bellevo.diskoverer.core.common.UtilityFunctions;
import com.bellevo.diskoverer.core.themator.Cluster;
import com.bellevo.diskoverer.lifesciences.common.CommonWords;
import com.bellevo.diskoverer.lifesciences.common.STYReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class BioaskCluster extends Cluster
{
	private ArrayList<Hashtable<String, Integer>> 	concept_hm = new ArrayList<Hashtable<String, Integer>>();
	private ArrayList<ArrayList<String>> 			conceptSortedList = new ArrayList<ArrayList<String>>();
	STYReader										reader;
	Logger log =null;
	private int conceptLength;
    /**
     * Co-occurrence counts, one table per entry of INTERACTIONS; keys are two entity names joined
     * by '~' in compareTo order, and values count documents in which both appeared.
     */
    private ArrayList<Hashtable<String, Integer>> edge_hm = new ArrayList<Hashtable<String, Integer>>() ;
    private ArrayList<ArrayList<String>> sortedEdges = new ArrayList<ArrayList<String>>();
	final int PROTEIN_TYPE =8;
	final int DRUG_TYPE =6;
	final int DISEASE_TYPE =7;
	/**
	 * The order fixes the edge slot: addEdge type 0 is protein-protein through 3 for drug-disease,
	 * and getClusters emits them in this order.
	 */
	final String[] INTERACTIONS = {"protein-protein","protein-disease","protein-drug","drug-disease"};
	public BioaskCluster(String type)
	{
		super(type);
		log = Logger.getLogger(getClass());
		log.info("Protein type : " + PROTEIN_TYPE);
		log.info("Drug type : " + DRUG_TYPE);
		log.info("Disease type : " + DISEASE_TYPE );
		reader = STYReader.getInstance();
		// STYReader names are read from index 1, so slot i of each per-type list belongs to
		// reader.getName(i+1).
		conceptLength = reader.getLength()-1;
		for(int i=0; i<conceptLength; i++)
		{
			concept_hm.add(new Hashtable<String, Integer>());
			conceptSortedList.add(new ArrayList<String>());
			// A count table is created for every type name so doConceptClustering can fetch one by
			// field name and add to it.
			cluster_hm.put(reader.getName(i+1).trim(), new Hashtable<String, Integer>());
		}

        for ( int i = 0; i < INTERACTIONS.length; i++ )
        {
            edge_hm.add( new Hashtable<String, Integer>() );
            sortedEdges.add( new ArrayList<String>() );
        }
	}
	
	/**
	 * Called once per matching document; counts accumulate across calls and are only put in order
	 * when sortClusters runs.
	 */
	public void addToCluster( Document currentDoc, String snippet )
	{
		super.addToCluster( currentDoc, snippet );		
		doConceptClustering( currentDoc );
		doCoOccuranceClustering( currentDoc );
	}
	
	public void sortClusters()
	{
		super.sortClusters();
		sortConceptClustering();
	}
	
    private void doCoOccuranceClustering(Document currentDoc)
    {
        // Sets drop repeats, so an entity named several times in one document adds at most one to
        // each of its edges.
        HashSet<String> proteinSet = new HashSet<String>();
        HashSet<String> drugSet = new HashSet<String>();
        HashSet<String> diseaseSet = new HashSet<String>();
        Pattern pattern;
        Matcher matcher;
        
        String entities = currentDoc.getField("bionexEntities")
                .stringValue();
        entities = UtilityFunctions.unescapeXML( entities );
        // Group 2 is the name attribute, group 3 the leading digits of the type, group 5 the
        // element text; "@x@ <C name='' type='8a'>p53</C>" yields code 8 and, the name being
        // empty, concept "p53".
        pattern = Pattern.compile("@([^@]+)@\\s*<C name='([^']*)' type='(\\d+)([^']*)'>([^<>]*)</C>");
        matcher = pattern.matcher(entities);
        while (matcher.find())
        {
            try
            {
                int code = Integer.parseInt(matcher.group(3));
                if( code==0 )
                    continue;
                String current_concept = matcher.group( 2 ).trim();
                if (current_concept.length() == 0)
                    current_concept = matcher.group(5).trim();

                // Single-character names, names CommonWords flags, and codes other than the three
                // type constants add nothing.
                if( current_concept.length()>1 && !CommonWords.isCommon( current_concept) )
                {
                    log.info( "Code : " + code + " concept : " + current_concept );
                    if( code==PROTEIN_TYPE )
                    {
                        proteinSet.add( current_concept );
                    } else if( code==DRUG_TYPE )
                    {
                        drugSet.add( current_concept );
                    } else if( code==DISEASE_TYPE )
                    {
                        diseaseSet.add( current_concept );
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                System.exit(0);
            }
        }

        // Each unordered pair of distinct proteins is counted once per document.
        for( String protein1 : proteinSet )
        {
            for( String protein2 : proteinSet )
            {
                if( protein1.compareTo( protein2 ) < 0 )
                {
                    // protein-protein
                    addEdge(0,protein1,protein2);
                }
                
            }
            // Every protein is paired with every disease and drug of the same document; 2 proteins
            // and 3 diseases give 6 protein-disease edges.
            for( String disease : diseaseSet )
            {
                // protein disease
                addEdge(1,protein1,disease);
            }
            for( String drug : drugSet )
            {
                // protein drug
                addEdge(2,protein1,drug);
            }
            
        }
        // Disease-drug pairs need their own loop because the loop above only covers pairs that
        // include a protein.
        for( String disease : diseaseSet )
        {
            for( String drug : drugSet )
            {
                // disease drug
                addEdge(3,disease,drug);
            }
        }
        log.info( "Edge contains " + edge_hm.size() + " elements" );
   }
    
    /**
     * Builds an order-independent key so (a,b) and (b,a) share one count: addEdge(1, "TP53",
     * "cancer") stores under "TP53~cancer", since uppercase letters compare before lowercase. type
     * must be 0 to 3 to index edge_hm.
     */
    private void addEdge( int type, String s1, String s2 )
    {
        String key;
        if( s1.compareTo( s2 ) < 0 )
        {
            key = s1 + "~" + s2;
        } else
            key = s2 + "~" + s1;
        Integer tempInteger = edge_hm.get(type).get( key );
        if( tempInteger==null )
            tempInteger = 0;
        log.info( "Adding " + key + " to edges" );
        edge_hm.get(type).put( key, tempInteger + 1 );        
    }
	/**
	 * Each value of the eight named fields is split on '~' and its second part, if not blank, adds
	 * one in the table keyed by the field name, so "a~insulin" in Drug counts "insulin" under
	 * Drug. Unlike co-occurrence, a value repeated within one document adds one per occurrence.
	 */
	private void doConceptClustering(Document currentDoc)
	{
		Hashtable<String, Integer> tempHash;
		Map<String,Field[]> conceptToFieldMap = new HashMap<String, Field[]>();
		Field tempArray[] = currentDoc.getFields("BioTerm");
		if(tempArray!=null)
			conceptToFieldMap.put("BioTerm",tempArray);
		tempArray =	currentDoc.getFields("BioMolecules");
		if(tempArray!=null)
			conceptToFieldMap.put("BioMolecules",tempArray);
		tempArray =	currentDoc.getFields("Protein");
		if(tempArray!=null)
			conceptToFieldMap.put("Protein",tempArray);
		tempArray =	currentDoc.getFields("Drug");
		if(tempArray!=null)
			conceptToFieldMap.put("Drug",tempArray);
		tempArray =	currentDoc.getFields("Methods");
		if(tempArray!=null)
			conceptToFieldMap.put("Methods",tempArray);
		tempArray =	currentDoc.getFields("BioProcess");
		if(tempArray!=null)
			conceptToFieldMap.put("BioProcess",tempArray);
		tempArray =	currentDoc.getFields("Disease");
		if(tempArray!=null)
			conceptToFieldMap.put("Disease",tempArray);
		tempArray =	currentDoc.getFields("Organism");
		if(tempArray!=null)
			conceptToFieldMap.put("Organism",tempArray);
			
		for(String concept : conceptToFieldMap.keySet())
		{
			Field fieldArray[] = conceptToFieldMap.get(concept);
			tempHash = cluster_hm.get(concept);
			for(Field field : fieldArray)
			{
				String data[] = field.stringValue().split("~");
				if(data[1].trim().length()>0)
				{
					Integer tempInteger = tempHash.get(data[1].trim());
					
					if(tempInteger==null)
						tempInteger = 0;

					tempHash.put(data[1].trim(), tempInteger+1);
				}
			}
			cluster_hm.put(concept, tempHash);
		}
	}
		
	/**
	 * Replaces each per-type and per-interaction list with its table's keys ordered by
	 * UtilityFunctions.sortByCount; calling it again after more documents refreshes them.
	 */
	private void sortConceptClustering()
	{
		for(int i=0; i<conceptLength;i++)
		{
			conceptSortedList.set(i, UtilityFunctions.sortByCount(cluster_hm.get(reader.getName(i+1).trim())));
		}
        for ( int i = 0; i < INTERACTIONS.length; i++)
        {
            sortedEdges.set(i, UtilityFunctions.sortByCount(edge_hm.get(i)));
        }
        log.info( "Got " + sortedEdges.size() + " cooccurances" );
	}
	
	/**
	 * Returns a JSON array of {"name":..., "values":...} objects in three groups: the base fields,
	 * one per concept type, then the four interactions, with returnClusterJSON taking the window
	 * of size number from startPos. A member that throws is written as {} so later members still
	 * appear.
	 */
	public String getClusters(int startPos, int number)
	{
		StringBuffer returnJSON = new StringBuffer();
		
		returnJSON.append("[");
		String temp;
		
		for(String field : clusterFields.keySet())
		{
			String values[] = clusterFields.get(field);
			try
			{
			
				temp = "{\"name\":\"" +  values[CLUSTER_NAME].trim() + "\", \"values\":";
				temp = temp + returnClusterJSON(startPos, number, clusterSortedList.get(field), field, values[CLUSTER_APPEND]) + "}";
				returnJSON.append(temp);
			}catch (Exception e)
			{
				returnJSON.append("{}");
				e.printStackTrace();
			}
			returnJSON.append(",");	
		}
		
		
		for(int i=0; i<conceptLength;i++)
		{
			try
			{
				temp = "{\"name\":\"" +  reader.getName(i+1).trim() + "\", \"values\":";
				temp = temp + returnClusterJSON(startPos, number, conceptSortedList.get(i), reader.getName(i+1), "") + "}";
				returnJSON.append(temp);
			}catch (Exception e)
			{
				returnJSON.append("{}");
				e.printStackTrace();
			}
			returnJSON.append(",");
			
		}

        for ( int i = 0; i < INTERACTIONS.length; i++ )
        {
            try
            {
                temp = "{\"name\":\"" + INTERACTIONS[i].trim() + "\", \"values\":";
                temp = temp + returnClusterJSON( startPos, number, sortedEdges.get(i), "", "") + "}";
                returnJSON.append( temp );
            } catch (Exception e)
            {
                returnJSON.append( "{}" );
                e.printStackTrace();
            }
            // Only the final interaction omits the separator; the two groups before end every
            // element with a comma because this group always follows them.
            if ( i != INTERACTIONS.length - 1 )
                returnJSON.append( "," );

        }
		returnJSON.append("]");
		return returnJSON.toString();
	}
}
