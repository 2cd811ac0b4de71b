package com.bellevo.diskoverer.core.textimport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.htmlparser.util.Translate;

/**
 * <p>Class to extract text from HTML files using Java API</p>
 *
 */
public class FileHTML extends FileFormat
{

    public FileHTML(File file) {
        super(file);
    }

    public void process() {
        try {
            BufferedReader br = new BufferedReader(new FileReader(pInternalFile));

            // Each line gets "\n" appended so tag removal cannot join words across lines.
            String content = "";
            String line = "";
            while ((line = br.readLine()) != null) {
                content += line + "\n";
            }
            br.close();

            // removing contents of script and style tags
            content = content.replaceAll("<(?i)script[^>]*>[\\s\\S]*?</(?i)script>", "");
            // Script and style bodies are dropped before generic tag stripping, otherwise their
            // code would stay as text; [\s\S] matches any character, line ends too.
            content = content.replaceAll("<(?i)style[^>]*>[\\s\\S]*?</(?i)style>", "");
            content = content.replaceAll("<[^>]*>", ""); // stripping html syntax
            // Entities are decoded after tag removal so decoded "<" characters are not stripped as
            // markup.
            pFileText = Translate.decode(content); // decode html character entities
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
}
