/*
 * Persists string lists and position ints in SharedPreferences. A list named key is stored in the
 * "SharedPrefsStrList" file as a count under key+"size" and one entry per index under key+i. For
 * example, saving ["A","B"] under "current" writes currentsize=2, current0="A" and current1="B".
 * Position ints go to the separate "PositionList" file, which getPositionPrefs exposes. Every
 * write uses commit, so it is finished on disk when the method returns.
 */
package com.jaldafen.weather.forecast.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PrefsStore {

    public static SharedPreferences getPositionPrefs(Context context) {
        String PREFERENCES_NAME = "PositionList";
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static List loadStringList(Context context, String key) {
        List list = new ArrayList();
        // A list that was never saved has no size key, so the default 0 yields an empty list.
        int size = getInt(context, key + "size", 0);
        for (int i = 0; i < size; i++) {
            // An index whose entry is missing is added as null, keeping the list at the stored
            // size.
            list.add(getString(context, key + i, null));
        }


        return list;
    }


    public static void savePositionInt(Context context, String key, int value) {
        String PREFERENCES_NAME = "PositionList";
        // Writes to "PositionList", not the file that getInt reads, so these values are visible
        // only through getPositionPrefs.
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }



    ///////////////sharedpreference////////////
    private static void saveString(Context context, String key, String value) {

        String PREFERENCES_NAME = "SharedPrefsStrList";
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public static void saveStringList(Context context, String key, List list) {

        // A null list is ignored and leaves the stored list untouched.
        if (list != null) {

            // Clearing first removes stale tail entries. For example, an old list of 5 replaced by
            // one of 2 would otherwise keep indexes 2 to 4.
            clearStringList(context, key);

            int size = list.size();

            saveInt(context, key + "size", size);

            for (int i = 0; i < size; i++) {
                // The cast throws ClassCastException for any element that is not a String. Each
                // entry is committed separately.
                saveString(context, key + i, (String) list.get(i));
            }
        }

    }


    public static SharedPreferences getStringPrefs(Context context) {
        String PREFERENCES_NAME = "SharedPrefsStrList";
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String value) {
        String PREFERENCES_NAME = "SharedPrefsStrList";
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, value);
    }


    public static void clearStringList(Context context, String key) {

        int size = getInt(context, key + "size", 0);

        // A size of 0 also covers a list that was never saved.
        if (size == 0) {
            return;
        } else {
            removeKey(context, key + "size");

            for (int i = 0; i < size; i++) {
                // Removes indexes 0 to size-1, matching the layout written by saveStringList.
                removeKey(context, key + i);
            }
        }
    }

    private static void saveInt(Context context, String key, int value) {
        String PREFERENCES_NAME = "SharedPrefsStrList";
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();

    }

    private static int getInt(Context context, String key, int value) {
        String PREFERENCES_NAME = "SharedPrefsStrList";
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, value);
    }


    public static void removeKey(Context context, String key) {

        String PREFERENCES_NAME = "SharedPrefsStrList";
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }



}
