package com.garvitro.prx.model;

/**
 * The kinds of work a day or a plan can be: field work, joint working, leave, holiday and so on.
 * Work types are stored under the constant's name; the server may send the name or the label.
 */
public enum WorkTypeENUM {
    F("Field Work"),
    JW("Joint Working"),
    L("Leave"),
    H("Holiday"),
    M("Meeting"),
    O("Office Work"),
    A("Admin Work"),
    T("Training");

    private final String label;

    WorkTypeENUM(String label) {
        this.label = label;
    }

    /**
     * The constant whose name or label matches, ignoring case; null when none does.
     */
    public static WorkTypeENUM getByLabel(String label) {
        if (label != null) {
            String text = label.trim();
            for (WorkTypeENUM type : values()) {
                if (type.name().equalsIgnoreCase(text) || type.label.equalsIgnoreCase(text)) {
                    return type;
                }
            }
        }
        return null;
    }
}
