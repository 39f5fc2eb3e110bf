package com.garvitro.prx.util.pdf;

import java.io.File;
import java.io.OutputStream;

/**
 * Where a PDF goes and its page size in points: the output stream, a directory for the writer's
 * temporary page files, and the page width and height.
 */
public class PDFContext {
    private final File tempDir;
    private final OutputStream outputStream;
    private final int pageWidth;
    private final int pageHeight;

    public PDFContext(File tempDir, OutputStream outputStream, int pageWidth, int pageHeight) {
        this.tempDir = tempDir;
        this.outputStream = outputStream;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public File getTempDir() {
        return tempDir;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }
}
