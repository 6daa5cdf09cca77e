package datastore;

import android.content.Context;

import java.io.File;

import checks.NullChecks;

public final class DataStoreFileKt {
    public static final File dataStoreFile(Context $this$dataStoreFile, String fileName) {
        NullChecks.checkParameterNotNull($this$dataStoreFile, "<this>");
        NullChecks.checkParameterNotNull(fileName, "fileName");
        // Uses the application context, so the path is the same whichever Context is passed: files
        // dir, then "datastore/", then fileName.
        return new File($this$dataStoreFile.getApplicationContext().getFilesDir(), NullChecks.concat("datastore/", fileName));
    }
}
