package com.garvitro.prx.model;

import java.io.File;

/**
 * An attachment file found on disk under a patient's directory. Ordered by patient id, then
 * newest file first.
 */
public class Attachments implements Comparable<Attachments> {
    public final int patientId;
    public final File file;

    public Attachments(int patientId, File file) {
        this.patientId = patientId;
        this.file = file;
    }

    @Override
    public int compareTo(Attachments other) {
        if (patientId != other.patientId) {
            return patientId < other.patientId ? -1 : 1;
        }
        long mine = file.lastModified();
        long theirs = other.file.lastModified();
        return mine == theirs ? 0 : (mine > theirs ? -1 : 1);
    }
}
