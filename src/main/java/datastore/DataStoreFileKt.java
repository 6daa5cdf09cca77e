/*
 * Builds the path "datastore/<fileName>" under the application context's files directory after
 * null-checking both arguments; it returns only a File path and creates nothing on disk.
 */
package datastore;

import android.content.Context;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class DataStoreFileKt {
    public static final File dataStoreFile(Context context, String fileName) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        return new File(context.getApplicationContext().getFilesDir(), Intrinsics.stringPlus("datastore/", fileName));
    }
}
