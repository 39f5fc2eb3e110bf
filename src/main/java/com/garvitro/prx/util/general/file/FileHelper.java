/*
 * Reads a raw resource as UTF-8 text and collects its lines in order. The reader is opened with
 * try-with-resources, so the stream is closed whether reading ends normally or with an exception.
 * An IOException becomes a FunctionalException that names the resource id, and no lines are
 * returned.
 */
package com.garvitro.prx.util.general.file;

import android.content.Context;

import com.garvitro.prx.exception.FunctionalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads bundled raw resources.
 */
public class FileHelper {

    /**
     * The UTF-8 lines of a raw resource, in order, without line terminators.
     */
    public static List<String> readAsList(Context context, int resId) throws FunctionalException {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new FunctionalException("Fail to read resource " + resId, e);
        }
        return lines;
    }
}
