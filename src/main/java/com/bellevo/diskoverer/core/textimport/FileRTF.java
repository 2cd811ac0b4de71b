package com.bellevo.diskoverer.core.textimport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * <p>Class to extract text data from *.rtf file extension</p>
 *
 */
public final class FileRTF
    extends FileFormat
{
    private RTFEditorKit pRTFExtractor;

    /**
     * Constructor of FileRTF class
     * @param file file to be imported
     */
    public FileRTF(File file)
    {
        super(file);
    }

    /**
     * Implicit method to process the file
     */
    public void process()
    {
        try {
            pRTFExtractor = new RTFEditorKit();
            Document document = pRTFExtractor.createDefaultDocument();

            BufferedReader input = new BufferedReader(new FileReader(pInternalFile));
            // Content is read from offset 0 into an empty default document.
            pRTFExtractor.read(input, document, 0);
            input.close();
            // On BadLocationException pFileText stays empty from the constructor.
            pFileText = document.getText(0, document.getLength());
        }
        catch (BadLocationException badLocation) {
            badLocation.printStackTrace();
        }
        catch (IOException error) {
            pFileText = "";
            error.printStackTrace();
        }
    }
}
