package com.garvitro.prx.fragement;

/**
 * Told by a dialog or fragment that the data it edited has changed.
 */
public interface OnDataChange {
    void refresh();
}
