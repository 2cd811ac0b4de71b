/*
 * Serializes one LifeScienceDocument or a list of them to pretty-printed JSON, writing only fields
 * marked with Gson's Expose annotation, so content is left out.
 */
package com.bellevo.diskoverer.lifesciences.document;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class JSONHelper {

    GsonBuilder builder = new GsonBuilder().setPrettyPrinting().excludeFieldsWithoutExposeAnnotation();
    Gson gson = builder.create();

    public String toJSON(LifeScienceDocument doc) {
        return gson.toJson(doc);
    }

    public String toJSON(ArrayList<LifeScienceDocument> docs) {
        return gson.toJson(docs);
    }
}
