/*
 * Runs entity extraction over every document in a Medline file and writes them all as one JSON
 * file next to the input. extract parses and loads the documents, then hands each to a
 * LifeScienceExtractor, which sets the entities found on that same document object.
 */
package com.bellevo.diskoverer.lifesciences.entextor;

import com.bellevo.diskoverer.lifesciences.document.JSONHelper;
import com.bellevo.diskoverer.lifesciences.document.LifeScienceDocument;
import com.bellevo.diskoverer.lifesciences.document.MedlineDocument;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MedlineExtractor
{
    MedlineDocument mlDocument;
    LifeScienceExtractor lsExtractor = new LifeScienceExtractor();

    public MedlineExtractor(String fileName) {
        mlDocument = new MedlineDocument(fileName);
    }

    public ArrayList<LifeScienceDocument> extract() {
        // Loading must come before getDocuments. process changes each document in place and
        // returns it, so the list needs no update.
        mlDocument.loadDocuments(mlDocument.parseFile());
        for (LifeScienceDocument lsDoc : mlDocument.getDocuments()) {
            lsExtractor.process(lsDoc);
        }
        return mlDocument.getDocuments();
    }

    public static void main(String args[]) {
        MedlineExtractor mExt = new MedlineExtractor(args[0]);
        ArrayList<LifeScienceDocument> docs = mExt.extract();
        JSONHelper jsonHelper = new JSONHelper();
        try {
            BufferedWriter wtr = new BufferedWriter(new FileWriter(args[0] + ".json"));
            wtr.write(jsonHelper.toJSON(docs));
            wtr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
