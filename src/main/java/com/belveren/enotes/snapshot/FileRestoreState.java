/*
 * Holds a non-null File and a float restore value, and compares, hashes and prints itself by both
 * fields.
 */
package com.belveren.enotes.snapshot;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FileRestoreState {
    private File file;
    private float restore;

    public FileRestoreState(File file, float restoreState) {
        // Construction throws when file is null, so the null branch in hashCode is not reached for
        // objects built through this constructor.
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        this.restore = restoreState;
    }

    public final File getFile() {
        return this.file;
    }

    public final float getRestore() {
        return this.restore;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FileRestoreState) {
                FileRestoreState that = (FileRestoreState)other;
                // Float.compare is used instead of ==, so NaN equals NaN and 0.0 differs from
                // -0.0, which matches the floatToIntBits value used in hashCode.
                if (Intrinsics.areEqual(this.file, that.file) && Float.compare(this.restore, that.restore) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        File currentFile = this.file;
        return ((currentFile != null ? currentFile.hashCode() : 0) * 31) + Float.floatToIntBits(this.restore);
    }

    @Override
    public String toString() {
        return "FileRestoreState(file=" + this.file + ", restore=" + this.restore + ")";
    }
}
