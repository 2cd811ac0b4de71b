package com.bellevo.diskoverer.core.textimport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * <p>Class to extract text data from *.txt file extension</p>
 *
 */
public class FileTxt
    extends FileFormat
{
    /**
     * Constructor of FileTxt class
     * @param file file to be imported
     */
    public FileTxt(File file)
    {
        super(file);
    }

    /**
     * Implicit method to process the file
     */
    public void process()
    {
        try {
            BufferedReader input = new BufferedReader(new FileReader(pInternalFile));

            String line = "";
            while ((line = input.readLine()) != null) {
                // Text is appended to the existing value, so calling process twice duplicates the
                // content.
                pFileText += line + "\n";
            }
            input.close();
        }
        catch (IOException error) {
            pFileText = "";
            error.printStackTrace();
        }
    }
}
