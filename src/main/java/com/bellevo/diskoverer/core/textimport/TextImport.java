/*
 * Picks a FileFormat reader from a file's extension, runs its process step and packs the extracted
 * text, base name, character count and lowercase extension into a FileObject. A readable file with
 * a listed extension yields a filled object; an unreadable path yields an empty FileObject, while
 * an empty or unlisted extension yields null.
 */
package com.bellevo.diskoverer.core.textimport;

import java.io.File;

/**
 * <p>Utility class to import the file content in the application.
 *
 */
public class TextImport {

    /** FileObject instance */
    private FileObject fileObject = null;

    /**
     * Process the file and returns the file object.
     *
     * @param file File to import
     * @return file object
     */
    public FileObject fileProcess(File file) {

        if (file.isFile() && file.canRead()) {
            String fileContent = "";
            String fileName = file.getName();
            // The text after the last dot, lowercased; with no dot lastIndexOf gives -1, so the
            // whole name is used, e.g. "README" becomes "readme", which matches no reader.
            String extension = fileName.substring(fileName.lastIndexOf(
                    ".") + 1).toLowerCase();

            FileFormat currentFile = null;
            fileObject = null;

            // Empty only when the name ends in a dot, such as "notes.".
            if (extension.trim().length() == 0) {
                System.out.println(
                        "Input File missing extension - Please ensure file(s) have extension.");
                return fileObject;
            } else {

                
                if (extension.equals("doc")) {
                    currentFile = new FileWord(file);
                }
                else if (extension.equals("ppt")) {
                    currentFile = new FilePowerPoint(file);
                }
                else if (extension.equals("pdf")) {
                    currentFile = new FilePDF(file);
                }
                else if (extension.equals("html") || extension.equals("htm") ||
                         extension.equals("asp")) {
                    currentFile = new FileHTML(file);
                }
                else if (extension.equals("rtf")) {
                    currentFile = new FileRTF(file);
                }
                else if (extension.equals("txt")) {
                    currentFile = new FileTxt(file);
                }
                else if (extension.equals("xls")) {
                    currentFile = new FileXLS(file);
                }

                // Stays null for extensions not listed above, so the field set to null earlier is
                // what gets returned.
                if (currentFile != null) {
                    currentFile.process();
					fileContent = currentFile.getText();
                    fileObject = new FileObject();
                    if (fileContent.length() > 0) {
                        fileObject.setFileContents(fileContent);
                        // Name up to the last dot, so "Report.PDF" gives "Report" with type "pdf".
                        fileObject.setFileName(fileName.substring(0,
                                fileName.lastIndexOf(".") == -1 ?
                                    fileName.length() :
                                    fileName.lastIndexOf(".")));
                        // Size counts characters of the extracted text, not bytes on disk.
                        fileObject.setFileSize(fileContent.length());
                        fileObject.setFileType(extension);
                    } else {
                        fileObject.setFileContents("");
                        fileObject.setFileName(fileName.substring(0,
                                fileName.lastIndexOf(".") == -1 ?
                                    fileName.length() :
                                    fileName.lastIndexOf(".")));
                        fileObject.setFileSize(0L);
                        fileObject.setFileType(extension);
                    }
                }
                return fileObject;
            }
        }
        else {
            // A directory or unreadable path gives an empty object rather than null.
            return new FileObject();
        }
    }
}
