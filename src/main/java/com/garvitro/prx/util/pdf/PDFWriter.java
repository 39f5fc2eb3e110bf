/*
 * Builds a PDF one page at a time. The add methods append content-stream operators to an in-memory
 * buffer, and newPage moves that buffer to a temp file. write then numbers every object, copies
 * the temp files into the output, and records each object's byte offset for the cross-reference
 * table. Fonts and images are collected across the whole document and listed in one resource
 * dictionary that every page points to. The calls go setFont, add and newPage as often as needed,
 * then a single write, which closes the stream and deletes the temp files.
 */
package com.garvitro.prx.util.pdf;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a PDF 1.4 document: pages with text in the standard Type1 fonts, lines and RGB images.
 * Finished page contents and images wait in temp files of the context's temp directory until
 * write() puts catalog, pages, fonts, images, xref table and trailer into the output stream.
 */
public class PDFWriter {
    /**
     * Supplies the temp directory, the output stream and the MediaBox size.
     */
    private final PDFContext context;
    /**
     * Each entry is {subtype, baseFont, encoding}; entry i is named F(i+1) in content streams and
     * written as object 4+i.
     */
    private final List<String[]> fonts = new ArrayList<>();
    /**
     * One temp file per finished page, holding its uncompressed content stream.
     */
    private final List<File> pages = new ArrayList<>();
    /**
     * Deflated RGB samples per image; imageSizes holds {width, height} at the same index, and
     * image i is named Im(i+1).
     */
    private final List<File> images = new ArrayList<>();
    private final List<int[]> imageSizes = new ArrayList<>();
    /**
     * Operators of the page in progress.
     */
    private StringBuilder content = new StringBuilder();
    /**
     * Resource name of the current font; it survives newPage because all pages share one resource
     * dictionary.
     */
    private String font;
    /**
     * Bytes written so far by put and putStream, which gives each object's position for the xref
     * table.
     */
    private long offset;

    public PDFWriter(PDFContext context) {
        this.context = context;
    }

    /**
     * Makes baseFont the font of the following text, adding it to the document's fonts once.
     */
    public void setFont(String subtype, String baseFont, String encoding) {
        // Fonts are matched by base font only, so a later call with the same base font but another
        // subtype or encoding reuses the first entry unchanged.
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i)[1].equals(baseFont)) {
                font = "F" + (i + 1);
                return;
            }
        }
        // The name comes from the new size, so the first font is F1.
        fonts.add(new String[]{subtype, baseFont, encoding});
        font = "F" + fonts.size();
    }

    public void addRawContent(String raw) {
        content.append(raw);
    }

    /**
     * Text with its baseline starting at (x, y), origin bottom-left. Null text prints nothing.
     */
    public void addText(int x, int y, int size, String text) {
        if (text == null)
            return;
        // Falls back to Helvetica with WinAnsiEncoding when no font was chosen yet.
        if (font == null)
            setFont("Type1", "Helvetica", "WinAnsiEncoding");
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Example: "A\tB€" becomes "A B?", because tab (9) turns into a space and U+20AC is
            // above 255; every char left fits one ISO-8859-1 byte, as newPage needs.
            clean.append(c < 32 ? ' ' : c > 255 ? '?' : c);
        }
        // Each call opens its own BT/ET text object, so Td positions from the page origin and not
        // from the previous text.
        content.append("BT /").append(font).append(' ').append(size).append(" Tf ").append(x).append(' ').append(y)
                .append(" Td (").append(PDFHelper.escape(clean.toString())).append(") Tj ET\n");
    }

    public void addLine(int x1, int y1, int x2, int y2) {
        // The 0.5 width is set again for every line; m moves, l draws, S strokes.
        content.append("0.5 w ").append(x1).append(' ').append(y1).append(" m ").append(x2).append(' ').append(y2).append(" l S\n");
    }

    /**
     * Draws the bitmap one point per pixel with its lower-left corner at (x, y).
     */
    public void addImage(int x, int y, Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Stride w reads rows top row first, which is the sample order PDF images use.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        File file = File.createTempFile("img", ".tmp", context.getTempDir());
        OutputStream out = new DeflaterOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            for (int p : pixels) {
                // write(int) keeps only the low 8 bits: 0xFF336699 gives 0x33, 0x66, 0x99, so
                // alpha is dropped.
                out.write(p >> 16);
                out.write(p >> 8);
                out.write(p);
            }
        } finally {
            // Closing finishes the deflate data, which must be complete before write copies the
            // file.
            out.close();
        }
        images.add(file);
        imageSizes.add(new int[]{w, h});
        // cm scales the unit square an image fills to w×h points and moves it to (x, y); q…Q keeps
        // that transform away from later content. The name uses the size after add, so the first
        // image is Im1.
        content.append("q ").append(w).append(" 0 0 ").append(h).append(' ').append(x).append(' ').append(y)
                .append(" cm /Im").append(images.size()).append(" Do Q\n");
    }

    /**
     * Ends the current page; what is added next goes on a new page.
     */
    public void newPage() throws IOException {
        File file = File.createTempFile("page", ".tmp", context.getTempDir());
        OutputStream out = new FileOutputStream(file);
        try {
            // One byte per char, matching the clean-up in addText.
            out.write(content.toString().getBytes("ISO-8859-1"));
        } finally {
            out.close();
        }
        pages.add(file);
        // Fresh buffer for the next page; the selected font stays.
        content = new StringBuilder();
    }

    /**
     * Ends the last page, writes the whole document to the context's stream and closes it.
     */
    public void write() throws IOException {
        // Always stores the current buffer as the last page, even if it is empty, so the document
        // has at least one page; a newPage just before write is followed by one more, empty page.
        newPage();
        // Objects are numbered 1 catalog, 2 page tree, 3 shared resources, then fonts, images, and
        // two numbers per page (page, contents). With 2 fonts, 1 image and 3 pages: firstImage 6,
        // firstPage 7, pages 7/9/11, contents 8/10/12, xref length 13.
        int firstImage = 4 + fonts.size();
        int firstPage = firstImage + images.size();
        // Index 0 stays unused; object 0 is the free entry written literally below.
        long[] xref = new long[firstPage + 2 * pages.size()];
        OutputStream out = new BufferedOutputStream(context.getOutputStream());
        try {
            offset = 0;
            // Following PDF convention, the second comment line holds bytes above 127 so tools
            // treat the file as binary.
            put(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
            xref[1] = offset;
            put(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++)
                kids.append(firstPage + 2 * i).append(" 0 R ");
            xref[2] = offset;
            // Kids lists the page objects in the order they were added.
            put(out, "2 0 obj\n<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>\nendobj\n");
            StringBuilder res = new StringBuilder("<< /Font <<");
            for (int i = 0; i < fonts.size(); i++)
                res.append(" /F").append(i + 1).append(' ').append(4 + i).append(" 0 R");
            res.append(" >>");
            // The XObject dictionary is written only when there are images.
            if (!images.isEmpty()) {
                res.append(" /XObject <<");
                for (int i = 0; i < images.size(); i++)
                    res.append(" /Im").append(i + 1).append(' ').append(firstImage + i).append(" 0 R");
                res.append(" >>");
            }
            xref[3] = offset;
            put(out, "3 0 obj\n" + res + " >>\nendobj\n");
            for (int i = 0; i < fonts.size(); i++) {
                String[] f = fonts.get(i);
                xref[4 + i] = offset;
                put(out, (4 + i) + " 0 obj\n<< /Type /Font /Subtype /" + f[0] + " /BaseFont /" + f[1] + " /Encoding /" + f[2] + " >>\nendobj\n");
            }
            for (int i = 0; i < images.size(); i++) {
                int[] size = imageSizes.get(i);
                xref[firstImage + i] = offset;
                putStream(out, firstImage + i, "/Type /XObject /Subtype /Image /Width " + size[0] + " /Height " + size[1]
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", images.get(i));
            }
            for (int i = 0; i < pages.size(); i++) {
                int obj = firstPage + 2 * i;
                xref[obj] = offset;
                // Every page gets the same MediaBox in points and the shared resources object 3.
                put(out, obj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + context.getPageWidth() + " " + context.getPageHeight()
                        + "] /Resources 3 0 R /Contents " + (obj + 1) + " 0 R >>\nendobj\n");
                xref[obj + 1] = offset;
                // Page contents go unfiltered, so the dictionary holds only Length.
                putStream(out, obj + 1, "", pages.get(i));
            }
            // Offset of the xref keyword, which startxref must point to.
            long start = offset;
            StringBuilder table = new StringBuilder("xref\n0 " + xref.length + "\n0000000000 65535 f \n");
            for (int i = 1; i < xref.length; i++)
                table.append(String.format(Locale.US, "%010d 00000 n \n", xref[i]));
            put(out, table + "trailer\n<< /Size " + xref.length + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        } finally {
            // Closing the buffer also closes the context's stream; the temp files are deleted even
            // when writing failed.
            out.close();
            for (File file : pages)
                file.delete();
            for (File file : images)
                file.delete();
        }
    }

    private void put(OutputStream out, String s) throws IOException {
        // ISO-8859-1 gives one byte per char, so offset stays exact.
        byte[] bytes = s.getBytes("ISO-8859-1");
        out.write(bytes);
        offset += bytes.length;
    }

    private void putStream(OutputStream out, int obj, String dict, File data) throws IOException {
        // The file size is the number of bytes copied below, so Length can be written before the
        // data.
        put(out, obj + " 0 obj\n<< " + dict + "/Length " + data.length() + " >>\nstream\n");
        byte[] buf = new byte[8192];
        InputStream in = new FileInputStream(data);
        try {
            // read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                offset += n;
            }
        } finally {
            in.close();
        }
        put(out, "\nendstream\nendobj\n");
    }
}
