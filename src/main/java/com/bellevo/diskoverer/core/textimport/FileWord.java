package com.bellevo.diskoverer.core.textimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * <p>Class to extract text data from *.doc file extension</p>
 *
 */
public final class FileWord
    extends FileFormat {
    private WordExtractor pWordExtractor;

    /**
     * Constructor of FileWord class
     * @param file file to be imported
     */
    public FileWord(File file) {
        super(file);
    }

    /**
     * Implicit method to import the file
     */
    @Override
	public void process() {
        try {
            FileInputStream chosenFile = new FileInputStream(pInternalFile);
            pWordExtractor = new WordExtractor(chosenFile);
            // On IOException the text is reset to empty; the stream is not closed on that path.
            pFileText = pWordExtractor.getText();
            chosenFile.close();
        } catch (IOException error) {
            pFileText = "";
            error.printStackTrace();
        }
    }
}
