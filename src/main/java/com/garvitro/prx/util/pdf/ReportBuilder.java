/*
 * Abstract base for PDF reports that lays text out on a grid of equal columns between margins
 * given in inches. Subclasses call start, then print on the current row and move down with
 * newLine, halfLine or printLine, and call finish last to write the document. y counts down from
 * the top margin, and moving below the bottom margin opens a page and calls onNewPageStart.
 */
package com.garvitro.prx.util.pdf;

import android.graphics.Bitmap;

import com.garvitro.prx.util.general.CommonUtils;

public abstract class ReportBuilder {
    private final PDFWriter writer;

    private final String font_normal = "Helvetica";
    private final String font_bold = "Helvetica-Bold";
    private final String font_italic = "Helvetica-Oblique";
    private final String font_italic_bold = "Helvetica-BoldOblique";
    private final STYLE style = STYLE.NORMAL;

    /**
     * Row step in points, also used as the gap between the wrapped pieces of one print.
     */
    private static final int lineHeight = 16;
    private final int rightMargin;
    private final int leftMargin;
    private final int bottomMargin;
    private final int topMargin;
    private final int width;
    private final int height;
    int x, y;
    private static final int DEFAULT_FONT_SIZE = 9;

    /**
     * Extra rows taken by the tallest wrapped print on the current row, added to the next downward
     * move.
     */
    int extraLine = 0;

    private final int ratio;


    protected ReportBuilder(PDFContext context, double topMargin, double bottomMargin, double leftMargin, double rightMargin, int totalColumns) throws Exception {
        this.width = context.getPageWidth();
        this.height = context.getPageHeight();
        this.topMargin = fromInch(topMargin);
        this.bottomMargin = fromInch(bottomMargin);
        this.leftMargin = fromInch(leftMargin);
        this.rightMargin = fromInch(rightMargin);
        // Integer width of one column: with width 595, left and right margins of 0.5 inch (36
        // each) and 10 columns, this gives (595 - 72) / 10 = 52.
        this.ratio = (width - (this.leftMargin + this.rightMargin)) / totalColumns;
        writer = new PDFWriter(context);
    }

    protected void changeFont(String fontName) {
        writer.setFont("Type1", fontName, "WinAnsiEncoding");
    }

    protected void start() {
        changeFont(font_normal);
        x = leftMargin;
        y = (height - topMargin);
        // PDF operator that sets the fill colour to black.
        writer.addRawContent("0 0 0 rg\n");
    }

    protected void finish() throws Exception {
        writer.addRawContent("0 0 0 rg\n");
        writer.write();
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newSize) {

        // Makes the longer side equal newSize and keeps the aspect: 1000x500 with 500 gives
        // 500x250, and 400x800 gives 250x500.
        int scaleSize = newSize;
        int width = bm.getWidth();
        int height = bm.getHeight();

        float aspectRatio = (float) width / (float) height;

        if (aspectRatio > 1) {
            height = (int) (scaleSize / aspectRatio);
            width = (scaleSize);
        } else {
            height = (scaleSize);
            width = (int) (scaleSize * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    protected void print(String text, double x) {
        print(text, x, STYLE.NORMAL, DEFAULT_FONT_SIZE, 0);
    }

    /**
     * The int here is the wrap length, not the font size; the font stays at DEFAULT_FONT_SIZE.
     */
    protected void print(String text, double x, int size) {
        print(text, x, STYLE.NORMAL, DEFAULT_FONT_SIZE, size);
    }

    protected void print(String text, double x, STYLE fontStyle) {
        print(text, x, fontStyle, DEFAULT_FONT_SIZE, 0);
    }

    protected void print(String text, double x, STYLE fontStyle, int size) {
        print(text, x, fontStyle, DEFAULT_FONT_SIZE, size);
    }

    protected void print(String text, double x, STYLE fontStyle, int defaultSize, int wrapSize) {
        boolean resetFont = false;
        if (fontStyle != STYLE.NORMAL) {
            switch (fontStyle) {
                case NORMAL:
                    changeFont(font_normal);
                    break;
                case BOLD:
                    changeFont(font_bold);
                    break;
                case ITALIC:
                    changeFont(font_italic);
                    break;
                case BOLD_ITALIC:
                    changeFont(font_italic_bold);
                    break;
            }
            resetFont = true;
        }
        int index = -1;

        if (defaultSize == -1) defaultSize = DEFAULT_FONT_SIZE;

        // Wrapped pieces keep x and step down one lineHeight each without moving y: three pieces
        // land at y, y-16 and y-32 and raise extraLine to 2.
        if (text != null && wrapSize > 0 && text.length() > wrapSize) {
            for (String str : CommonUtils.splitByLength(text, wrapSize)) {
                index++;
                writer.addText(calculateX(x), y - (index * lineHeight), defaultSize, str);
            }
            if (index > extraLine)
                extraLine = index;
        } else
            writer.addText(calculateX(x), y, defaultSize, text);


        if (resetFont)
            changeFont(font_normal);
    }

    protected void printLine(boolean addNewLineAfter) throws Exception {
        halfLine();
        writer.addLine(calculateX(0), y, width - rightMargin, y);

        if (addNewLineAfter)
            newLine();
    }

    /**
     * Converts a column number, fractions allowed, into points: column 2.5 with ratio 52 and
     * margin 36 gives 166.
     */
    private int calculateX(double calculateY) {
        return (int) (calculateY * (double) ratio) + leftMargin;
    }

    protected void newLine() throws Exception {
        descreaseY(lineHeight);
    }

    protected void halfLine() throws Exception {
        descreaseY(5);
    }

    private void descreaseY(int height) throws Exception {
        // Pending wrapped rows are used up first, so after a three-piece print newLine lowers y by
        // 2*16+16 = 48.
        if (extraLine > 0) {
            for (int index = 0; index < extraLine; index++) {
                y -= lineHeight;
            }
            extraLine = 0;
        }
        y -= height;
        if (y < bottomMargin) {
            newPage();
        }
    }

    protected void newPage() throws Exception {
        writer.newPage();
        // The hook runs before y is reset, so y still holds the position below the bottom margin
        // while it runs.
        onNewPageStart();
        y = height - topMargin;

    }

    protected void printImage(Bitmap bitmap) throws Exception {
        newPage();
        // Each image starts a new page at a fixed position with its longer side scaled to 500,
        // leaving y at the top of that page.
        writer.addImage(30, 200, getResizedBitmap(bitmap, 500));
    }

    public static int fromInch(double inch) {
        // 72 points per inch, truncated: 0.5 gives 36, and 0.7 gives 50.
        return (int) (inch * 72.0D);
    }

    protected void onNewPageStart() {
    }
}
