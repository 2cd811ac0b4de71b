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
    private PDDocument pPDFTextExtractor;

    /**
     * Constructor of FilePDF class
     * @param element file to be imported
     */
    public FilePDF(File element)
    {
        super(element);
        try {
            // On failure the document stays null, and process then gives an empty text.
            pPDFTextExtractor = PDDocument.load(pInternalFile);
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
            pPDFTextExtractor = PDDocument.load(url);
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
            if (pPDFTextExtractor == null)
                throw new IOException("No PDF document was loaded");
            PDFTextStripper stripper = new PDFTextStripper();
            pFileText = stripper.getText(pPDFTextExtractor);
            // The document is closed here, so process can run only once per instance.
            pPDFTextExtractor.close();
        }
        catch (IOException error) {
            pFileText = "";
            error.printStackTrace();
        }
    }
}
