package com.garvitro.prx.util.pdf;

/**
 * Font style of printed text; ReportBuilder maps each to a standard Helvetica face.
 */
public enum STYLE {
    NORMAL, BOLD, ITALIC, BOLD_ITALIC
}
