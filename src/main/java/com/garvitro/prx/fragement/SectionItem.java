package com.garvitro.prx.fragement;

/**
 * A list entry that can be a section header; AbstractSectionAdapter draws headers with
 * getHeaderView.
 */
public interface SectionItem {
    boolean isHeader();
}
