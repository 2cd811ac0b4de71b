package com.bellevo.diskoverer.core.textimport;

import java.io.File;

/**
 * This abstract class is extended by different file type like *.txt, *.pdf, *.rtf, etc
 *
 */
public abstract class FileFormat
{
    protected File pInternalFile;
    protected String pInternalFilePath;
    protected String pFileText;

    /**
     * Constructor for FileFormat class.
     * @param file file to be imported
     */
    public FileFormat(File file)
    {
        // Subclasses read from pInternalFile; pFileText starts empty so getText never returns null
        // unless a subclass assigns it.
        pInternalFile = file;
        pInternalFilePath = file.getAbsolutePath();
        pFileText = "";
    }

    /**
     * Get the text of the associated file.
     * @return text of file
     */
    public final String getText()
    {
        return pFileText;
    }

    /**
     * Implicit method to import the file.
     */
    public abstract void process();
}
