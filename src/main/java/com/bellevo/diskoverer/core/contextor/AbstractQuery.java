package com.bellevo.diskoverer.core.contextor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This abstract class represents a query that is to be used for search
 */
public abstract class AbstractQuery {
	/** 
	 * This data member represents the query
	 */
	protected Query query;
	
	/** 
	 * This data member represents the filter
	 */
	protected  Filter filter;
	
	/** 
	 * This data member represents the type
	 */
	public String type;
	
	/**
	 * This API parses given JSON and sets the public fields named by
	 * its keys through reflection. 
	 * 
	 * @param json
	 */
	public void parse(String json){
		// Fields are reset first, so keys absent from the JSON keep the values set by clear()
		// rather than those of an earlier parse.
		clear();
		
		try{
			Class<? extends AbstractQuery> cls = getClass();
			
			JSONObject jObj = new JSONObject(json);
			
			Iterator iter = jObj.keys();
			
			while(iter.hasNext()){
				String key = (String)iter.next();
				System.out.println("Processing key: "+key);
				// Each key must name a public field of the concrete subclass. An unknown key
				// throws, which aborts the remaining keys, while the fields already set stay set.
				Field field = cls.getField(key);
				// Only fields declared exactly as ArrayList<String> take JSON arrays. Every other
				// field is assigned a String, so non-String field types fail at set().
				if("java.util.ArrayList<java.lang.String>".equals(field.getGenericType().toString())){
					JSONArray jArray = jObj.optJSONArray(key);
					if(jArray != null){
						ArrayList<String> values = new ArrayList<String>();
						for(int i=0; i<jArray.length(); i++){
							values.add(jArray.getString(i));
						}
						field.set(this, values);
					}	
				}else{
					// optString never returns null, so a key whose value is null sets the field to
					// an empty string.
					String str = jObj.optString(key);
					if(str != null){
						field.set(this, str);
					}
				}
			}
		}catch(Exception ex){
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * This API clears the data of the entity  
	 */
	public abstract void clear();
	
	/**
	 * This API processes the data of the entity  
	 */
	public abstract boolean process();
	
	/**
	 * This API returns the internal query  
	 */
	public Query getQuery(){
		return query;
	}
	
	/**
	 * This API returns the internal filter  
	 */
	public Filter getFilter(){
		return filter;
	}
	
	/**
	 * This API returns the query type  
	 */
	public String getType(){
		return type;
	}
}
