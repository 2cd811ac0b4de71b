package com.bellevo.diskoverer.core.textimport;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

/**
 * <p>Class to extract text data from *.pdf file extension</p>
 *
 */
public class FilePDF
    extends FileFormat
{
    private PDDocument pPDFDocument;

    /**
     * Constructor of FilePDF class
     * @param file file to be imported
     */
    public FilePDF(File file)
    {
        super(file);
        try {
            // On failure the document stays null, and process then gives an empty text.
            pPDFDocument = PDDocument.load(pInternalFile);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor of FilePDF class
     * @param url location of the file
     */
    public FilePDF(URL url) {
        // The file is a placeholder only; the document comes from the URL.
        super(new File(""));
        try {
            pPDFDocument = PDDocument.load(url);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implicit method used to import the file
     */
    public void process()
    {
        try {
            if (pPDFDocument == null)
                throw new IOException("No PDF document was loaded");
            PDFTextStripper stripper = new PDFTextStripper();
            pFileText = stripper.getText(pPDFDocument);
            // The document is closed here, so process can run only once per instance.
            pPDFDocument.close();
        }
        catch (IOException error) {
            pFileText = "";
            error.printStackTrace();
        }
    }
}
