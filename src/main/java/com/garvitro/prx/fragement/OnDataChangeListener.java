package com.garvitro.prx.fragement;

import java.util.Map;

/**
 * Like OnDataChange, but the change comes with named values (for example "AREA" or "close").
 */
public interface OnDataChangeListener {
    void refresh(Map<String, Object> param);
}
