package com.bellevo.diskoverer.lifesciences.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Holds the various entity types, the TUIs belonging to them and their access
 * methods. 
 */

public class STYReader {
	/**
	 * Index positions in hashNames and tuisList must stay aligned, so code i names type i.
	 */
	public static int cooccuranceLength = 4;
	final String typeNameSufix = "-bioask-type"; 
	/**
	 * Null if construction throws, and callers of getInstance get that null.
	 */
	private static final STYReader instance = makeInstance();
	private Hashtable<String, String> talksAboutMap = null;
	private String[] hashNames = {"Unwanted",  // 0  
            "Organism",  // 1
           "Methods",   // 2  
           "BioProcess",// 3
           "BioTerm",   // 4
           "BioMolecules",// 5
           "Drug",        // 6
           "Disease",   // 7
           "Protein"    // 8


};  
	
   /**
    * Entry i lists the TUIs that map to code i in hashNames, so the two arrays must have the same
    * length.
    */
   private String[] tuisList = {
		   "T023 T029 T032 T033 T034 T037 T040 T041 T051 T052 T053 T054 T055 T056 T057 T058 T062 T064 T065 T066 T067 T068 T069 T070 T071 T072 T073 T074 T077 T078 T079 T080 T081 T082 T083 T089 T090 T091 T092 T093 T094 T095 T096 T097 T098 T099 T100 T102 T130 T167 T168 T169 T170 T171 T185 T201 T203 UNW",
           "T001 T002 T003 T004 T005 T006 T007 T008 T009 T010 T011 T012 T013 T014 T015 T016 T194",
           "T059 T060 T061 T063 T075 METH",
           "T038 T039 T042 T043 T044 T045 PROC",
           "  T017 T018 T021 T022 T024 " +
           "T025 T026 T030 T031 TO46 T049 T050 T085 T086 T087 T100 T101 T120 T122 T190 T201"  +
           " T123 T129 TERM",
           "T088 T111 T118 T119 T125 MOLE",
           "CHEM T103 T104 T109  T110  T115 T121 T127 T131 T195 T196 T197 T200 T124 CHEM",
           "T019 T020 T046 T047 T048 T191 T184 DISE",
          "T028 T116 T126 T192 T114 PROT GENE"
	};
	
	Hashtable<String, Integer> typeHash;

	/**
	 * Check if STYReader initialized successfully
     */
	private static STYReader makeInstance() {
		Logger log = Logger.getLogger(STYReader.class.getName());
		try {
			return new STYReader();
		} catch (Exception e) {
			log.severe("STYReader failed to instanciate due to " + e);
		}
		return null;
	}

	/**
	 * STY reader constructor
     */
	private STYReader() {
		Logger log = Logger.getLogger(STYReader.class.getName());
		try	{
			int length = hashNames.length;
			typeHash = new Hashtable<String, Integer>();
			// intialize the hash
			for (int i = 0; i < length; i++){
				String temp = tuisList[i];
				if (temp.length() > 0){
					for (String ui : temp.split("\\s+"))
						typeHash.put(ui.trim(), i);
				}
			}
		} catch (Exception e){
			log.severe("STYReader failed to load due to " + e);
		}
	}

	public static STYReader getInstance() {
		return instance;
	}

	public int getLength() {
		return hashNames.length;
	}
	
	/**
	 * Return the canonical name for the entity type, given it code it is just a convenience method as code is same as index in string array
	 */
	public String getName(int code){
		try{
		  return hashNames[code];
		} catch (Exception e){
			return null;
		}
	}
	
	/**
	 * Test if any type is unwanted concept
	 */
	public boolean isUnwanted(String [] type){
		// True when no TUI is known, and also true if any TUI maps to the unwanted code 0.
		boolean isUnwanted = true;
		for (String t : type){
			Integer tempInt = typeHash.get(t.trim());            
			if (tempInt != null) {
				if (tempInt == 0)
					return true;
				else
					isUnwanted = false;				  
			} 
		}
		return isUnwanted;
	}
	
	/**
	 * Return Code for a given TUI ID
     */
	public int getCode(String ui){
		Integer tempInt = typeHash.get(ui.trim());            
		// Unknown TUIs return 0, the same as unwanted ones.
		return (tempInt == null ? 0 : tempInt); 
	}
	
	/**
	 * Return the best code for a TUI list
	 */
	public int getCodeForTUIs(String [] type){
		int typeLength = type.length;
		int code = 0;
		for (int i = 0; i < typeLength; i++){
			Integer tempInt = typeHash.get(type[i].trim());
			if (tempInt != null) {
				// Any unwanted TUI forces code 0, whatever the other TUIs map to.
				if (tempInt == 0){
					return 0;
				} else {
					// Higher codes win, so for T047 and T116 the result is 8, not 7.
					if (tempInt > code)
						code = tempInt;
				}				  
			}
		}	
		return code;
	}
	/**
	 *  Return the TUI with the highest code of the array
	 */
	
	public String getPreferredTUI (String [] type){
		int typeLength = type.length;
		int code = 0;
		String tui = "";
		for (int i = 0; i < typeLength; i++){
			Integer tempInt = typeHash.get(type[i].trim());
			if (tempInt != null) {
				if (tempInt == 0){
					// An unwanted TUI returns an empty string; with no known TUI the result is
					// empty as well.
					return "";
				} else {
					if (tempInt > code){ 
						code = tempInt; tui = type[i];
					}
				}				  
			}
		}	
		return tui;
	}
	/**
	 * Return the TUI with the highest code of the list
	 */
	public String getPreferredTUI (ArrayList<String> typeList){
		return getPreferredTUI (typeList.toArray(new String[typeList.size()]) );
	}
	
	/*
	 * Return the ontology type names: the highest preferred type first, then the
	 * other types by descending code; the unwanted type is left out
	 */
	
	public String getAllTypes(String [] type, ArrayList<String> prefTypes){
		int typeLength = type.length;
		int styLength = getLength();
		// Marks one flag per type code, so a known TUI sets the flag for its type.
		boolean [] styMark = new boolean [styLength];
		//mark all the active types
		for (int i = 0; i < typeLength; i++){
			Integer tempInteger = typeHash.get(type[i].trim());
			if (tempInteger != null)
				styMark[tempInteger] = true;	
		}
		// Add first the highest type that is mentioned in prefList
		StringBuffer typesBuf = new StringBuffer();
		if (prefTypes != null){
		  Integer prefCode = null;
	 	  for (String t : prefTypes){
			Integer tempInteger = typeHash.get(t.trim());
			if (tempInteger != null){
				if (prefCode == null || tempInteger > prefCode)
					prefCode = tempInteger;
			}
		  }
		    if (prefCode != null && prefCode != 0){
		      // With type codes {7,8} and a preferred code of 7, the result is
		      // "7-bioask-type;8-bioask-type;".
		      typesBuf.append(prefCode);
		      typesBuf.append(typeNameSufix);
		      typesBuf.append(';');
		      // Unmarked so the preferred type is not listed a second time.
		      styMark[prefCode] = false;
		    }
		}
		// include rest of the types add reverse order
		for (int i = styLength -1; i > 0; i--){
			if (styMark[i]){
				typesBuf.append(i);
				typesBuf.append(typeNameSufix);
				typesBuf.append(';');
			}
		}
		return typesBuf.toString();
	}
	
	// convenience method
	public String getAllTypes(String [] type){
		return getAllTypes(type, null);
	}
        public int getCooccuranceID (int type1, int type2){
        	// Codes are 0 to 8, so the key is unique; the pairs 6-7 and 7-6 map to the same ID.
        	int tempInt = type1 * 10 + type2; // both type codes combined into one two-digit key
        	switch (tempInt){
        	  case 67: case 76: return 3;
        	  case 68: case 86: return 2;
        	  case 78: case 87: return 1;
        	  case 88: return 0;
        	}
        	// Pairs outside the listed ones give -1.
        	return -1;
        }
        
        private void loadTalksAboutMap (){
        	talksAboutMap = new Hashtable<String, String>();
        	talksAboutMap.put("organism" , "1" + typeNameSufix); 
        	talksAboutMap.put("organisms" , "1" + typeNameSufix); 
        	talksAboutMap.put("method" , "2" + typeNameSufix); 
        	talksAboutMap.put("methods"  ,"2" + typeNameSufix); 
        	talksAboutMap.put("bioprocess" , "3" + typeNameSufix); 
        	talksAboutMap.put("bioterm" , "4" + typeNameSufix); 
        	talksAboutMap.put("bioterms","4" + typeNameSufix); 
        	talksAboutMap.put("bioconcept" , "4" + typeNameSufix);
        	talksAboutMap.put("bioconcepts","4" + typeNameSufix); 
        	talksAboutMap.put("biomolecule" , "5" + typeNameSufix); 
        	talksAboutMap.put("biomolecules", "5" + typeNameSufix);
        	talksAboutMap.put("drug", "6" + typeNameSufix); 
        	talksAboutMap.put("drugs","6" + typeNameSufix);
        	talksAboutMap.put("chemical", "6" + typeNameSufix); 
        	talksAboutMap.put("chemicals","6" + typeNameSufix);
        	talksAboutMap.put("disease", "7" + typeNameSufix); 
        	talksAboutMap.put("diseases","7" + typeNameSufix); 
        	talksAboutMap.put("protein" , "8" + typeNameSufix); 
        	talksAboutMap.put("proteins" , "8" + typeNameSufix); 
        	talksAboutMap.put("gene","8" + typeNameSufix); 
        }
        
        /**
         * Maps a type word such as "diseases" to its bioask type name,
         * e.g. "7-bioask-type"; unknown words give null
         *
         * @param str
         * @return
         */
        public String getBioaskType (String str){
        	// Built lazily on first use, with no synchronization.
        	if (talksAboutMap == null)
        		loadTalksAboutMap();
        	// Input is lowercased and trimmed, so "Diseases " also finds 7-bioask-type.
        	return talksAboutMap.get(str.toLowerCase().trim());
        }
}
