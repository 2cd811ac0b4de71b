package com.bellevo.diskoverer.core.textimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hslf.extractor.PowerPointExtractor;

/**
 * <p>Class to extract text data from *.ppt file extension</p>
 *
 */
public class FilePowerPoint
    extends FileFormat
{
    private PowerPointExtractor pPPExtractor;

    /**
     * Constructor of FilePowerPoint class
     * @param file file to be imported
     */
    public FilePowerPoint(File file)
    {
        super(file);
    }

    /**
     * Implicit method to import the file
     */
    public void process()
    {
        try {
            FileInputStream chosenFile = new FileInputStream(pInternalFile);

            pPPExtractor = new PowerPointExtractor(chosenFile);

            // Both flags ask the extractor for slide text and notes text.
            pFileText = pPPExtractor.getText(true, true);

            // The stream stays open when the extractor throws.
            chosenFile.close();
        }
        catch (IOException error) {
            pFileText = "";
            error.printStackTrace();
        }
    }
}
