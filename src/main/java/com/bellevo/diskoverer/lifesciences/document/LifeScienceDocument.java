/*
 * Holds one text document's id and content plus lists of entity strings found in it, one list per
 * category such as Protein, Disease or Drug. Each category setter appends rather than replaces:
 * the list is created on its first call and grows afterwards, so a getter returns null until that
 * category has received a value. The reflective get and set reach the same lists by field name, so
 * a caller can choose the category from a string. Only id and the category lists carry Expose, so
 * an expose-only Gson leaves content out of the JSON.
 */
package com.bellevo.diskoverer.lifesciences.document;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LifeScienceDocument {

	@Expose private String id;

	private String content;

	@Expose private ArrayList<String> Methods;

	@Expose private ArrayList<String> Protein;

	@Expose private ArrayList<String> Disease;

	@Expose private ArrayList<String> Chemical;

	@Expose private ArrayList<String> Drug;

	@Expose private ArrayList<String> Organism;

	@Expose private ArrayList<String> BioProcess;

	@Expose private ArrayList<String> BioTerm;

	@Expose private ArrayList<String> BioMolecules;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Reports only the id, not the content or any entity list.
		return "LifeScienceDocument{" +
				"id='" + id + '\'' +
				'}';
	}

	/**
	 * Returns the list to store back; a null field gets a fresh list, so the caller must assign
	 * the result, as every setter here does.
	 */
	private ArrayList<String> createListOrAppend(ArrayList<String> field, String value) {
		if (field == null) {
			field = new ArrayList<String>();
		}
		field.add(value);
		return field;
	}

	public ArrayList<String> getBioMolecules() {
		return BioMolecules;
	}

	public void setBioMolecules(String value) {
		BioMolecules = createListOrAppend(BioMolecules, value);
	}

	public ArrayList<String> getBioTerm() {
		return BioTerm;
	}

	public void setBioTerm(String value) {
		BioTerm = createListOrAppend(BioTerm, value);
	}

	public ArrayList<String> getBioProcess() {
		return BioProcess;
	}

	public void setBioProcess(String value) {
		BioProcess = createListOrAppend(BioProcess, value);
	}

	public ArrayList<String> getOrganism() {
		return Organism;
	}

	public void setOrganism(String value) {
		Organism = createListOrAppend(Organism, value);
	}

	public ArrayList<String> getDrug() {
		return Drug;
	}

	public void setDrug(String value) {
		Drug = createListOrAppend(Drug, value);
	}

	public ArrayList<String> getChemical() {
		return Chemical;
	}

	public void setChemical(String value) {
		Chemical = createListOrAppend(Chemical, value);
	}

	public ArrayList<String> getDisease() {
		return Disease;
	}

	public void setDisease(String value) {
		Disease = createListOrAppend(Disease, value);
	}

	public ArrayList<String> getProtein() {
		return Protein;
	}

	public void setProtein(String value) {
		Protein = createListOrAppend(Protein, value);
	}

	public ArrayList<String> getMethods() {
		return Methods;
	}

	public void setMethods(String value) {
		Methods = createListOrAppend(Methods, value);
	}

	/**
	 * Looks the field up by its exact, case-sensitive name, e.g. "Protein" not "protein"; an
	 * unknown name throws NoSuchFieldException, and naming id or content throws ClassCastException
	 * because those fields hold Strings.
	 */
	public ArrayList<String> get(String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Field f = this.getClass().getDeclaredField(fieldName);
		return (ArrayList<String>)f.get(this);
	}

	/**
	 * Appends like the typed setters; a field whose type is not ArrayList, which here means id or
	 * content, is left unchanged without any error.
	 */
	public void set(String fieldName, String value) throws NoSuchFieldException, IllegalAccessException {
		Field f = this.getClass().getDeclaredField(fieldName);
		Class<?> fieldType  = f.getType();

		String fieldTypeStr = fieldType.getSimpleName();
		if (fieldTypeStr.equals("ArrayList")) {
            ArrayList<String> values = (ArrayList<String>) f.get(this);

            // Creates a missing list just as createListOrAppend does; the set below stores it, and
            // changes nothing when the list already existed.
            if (values == null ) {
                values = new ArrayList<String>();
            }
            values.add(value);

            f.set(this, values);
        }
    }
}
