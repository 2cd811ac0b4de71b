/*
 * Extracts the text of an old-format Excel workbook by streaming its records through the POI event
 * API. process opens the file and calls parse, which reads the "Workbook" stream and registers
 * this object as the listener for all records; processRecord then appends cell values to the
 * shared content buffer, and process copies that buffer into pFileText.
 */
package com.bellevo.diskoverer.core.textimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * <p>Class to extract text data from *.xls file extension</p>
 *
 */

public class FileXLS
    extends FileFormat 
    implements HSSFListener 
{

    /**
     * Last shared string table seen; label cells look up their text here, so it has to be set
     * before the first label record arrives.
     */
    private SSTRecord sstrec;
    /**
     * Never cleared, so a second call to process appends to the text of the first.
     */
    private StringBuffer content = new StringBuffer();

    /**
     * Constructor of FileXLS class
     * @param file file to be imported
     */
    public FileXLS(File file) {
        super(file);
    }

	public void process()
    {
        try {
            FileInputStream chosenFile = new FileInputStream(pInternalFile);
            content = parse(chosenFile);
            pFileText = content.toString();
            chosenFile.close();
        } catch (Exception error) {
            pFileText = "";
            error.printStackTrace();
        }
    }

    /**
     * Callback for every record; numeric cells and string cells add text, each followed by a
     * space, string cells taking theirs from the shared string table.
     */
    public void processRecord(Record record) {
        switch (record.getSid()) {
        case SSTRecord.sid:
            sstrec = (SSTRecord) record;
            break;
     
        case NumberRecord.sid:
            NumberRecord numrec = (NumberRecord) record;
            // A double is written as Java prints it, so a cell holding 3 adds "3.0 ".
            content.append(String.valueOf(numrec.getValue()));
            content.append(" ");
            break;
        case LabelSSTRecord.sid:
            LabelSSTRecord lrec = (LabelSSTRecord) record;
            content.append(sstrec.getString(lrec.getSSTIndex()));
            content.append(" ");
            break;
        }
    }

    public StringBuffer parse(FileInputStream fin) {
        try {
            POIFSFileSystem poifs = new POIFSFileSystem(fin);
            InputStream din = poifs.createDocumentInputStream("Workbook");
            HSSFRequest req = new HSSFRequest();
            req.addListenerForAllRecords(this);
            HSSFEventFactory factory = new HSSFEventFactory();
            factory.processEvents(req, din);
            fin.close();
            din.close();
        } catch (Exception e) {
            pFileText = "";
            e.printStackTrace();
        }
        return content;
    }

}
