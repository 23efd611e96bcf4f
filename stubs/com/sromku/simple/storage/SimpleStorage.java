/*
 * Stand-in for the simple file-storage library (not served here), written from this project's
 * callers: internal storage is the app's files folder.
 */
package com.sromku.simple.storage;

import android.content.Context;

public class SimpleStorage {

    public static Storage getInternalStorage(Context context) {
        return new Storage(context.getFilesDir());
    }
}
