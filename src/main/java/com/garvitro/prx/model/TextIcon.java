package com.garvitro.prx.model;

/**
 * A menu entry: its key, its label and its drawable resource.
 */
public class TextIcon {
    private final String key;
    private final String text;
    private final int icon;

    public TextIcon(String key, String text, int icon) {
        this.key = key;
        this.text = text;
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
