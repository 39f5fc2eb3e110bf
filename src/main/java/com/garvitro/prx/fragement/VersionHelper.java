/*
 * Adds a collection to an ArrayAdapter through its addAll on Honeycomb and later, and with one add
 * per item on older releases, where ArrayAdapter has no addAll. hasHoneycomb gives callers the
 * same API level check on its own.
 */
package com.garvitro.prx.fragement;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.Collection;

public class VersionHelper {

    @SuppressLint("NewApi")
    public static <T> void addAll(ArrayAdapter<T> array, Collection<T> lstWorkPlanBean) {
         if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)  {
             array.addAll(lstWorkPlanBean);
         } else {
             for(T a:lstWorkPlanBean) {
                 array.add(a);
             }
         }
    }

    public static boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
