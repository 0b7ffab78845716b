// Stand-in: an ad library's internal helper class that no registry serves under this name. Only
// the members the app calls, each doing the work its callers expect.
package com.google.android.gms.internal.ads;

import android.content.SharedPreferences;

public final class lK {
    /** Joins the three strings. */
    public static String j(String first, String middle, String last) {
        return first + middle + last;
    }

    /** Appends both strings to the builder and returns its text. */
    public static String l(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Stores the boolean under the key. */
    public static void o(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
