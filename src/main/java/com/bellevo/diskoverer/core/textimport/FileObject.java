/*
 * Bundles an imported file's text with its name, size and type in a mutable holder whose fields
 * start as null or zero and change only through their setters, which accept any value, null
 * included, without checks.
 */
package com.bellevo.diskoverer.core.textimport;

/**
 * <p>Holds the text and the name, size and type of an imported file.</p>
 *
 */
public class FileObject
{
    private String fileContents;

    private String fileName;

    private long fileSize;

    private String fileType;

    public String getFileContents() {
        return fileContents;
    }

    public void setFileContents(String fileContents) {
        this.fileContents = fileContents;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
