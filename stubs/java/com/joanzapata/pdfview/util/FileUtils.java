// Stand-in for the PDFView library's FileUtils, written for this app: only copy(), which writes a
// stream to a file and closes the stream.
package com.joanzapata.pdfview.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers. */
public class FileUtils {

    public static void copy(InputStream inputStream, File output) throws IOException {
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }
}
