/*
 * Reads a text asset from the app's "text/" asset folder and returns it as UTF-8 text whenever the
 * object is turned into a string. Each call to toString reads the asset again. Any failure yields
 * an empty string.
 */
package com.belveren.enotes.files;

import com.belveren.enotes.EnotesApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

public final class AssetText {
    private final String fileName;

    public AssetText(String textFileName) {
        this.fileName = textFileName;
    }

    @Override
    public String toString() {
        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(
                            EnotesApp.context.getAssets().open("text/" + this.fileName),
                            Charsets.UTF_8
                    )
            );

            String text;
            // Kotlin's closeFinally closes the reader in both paths. When the read failed, any
            // error raised by closing is added to the read error, so the read error stays the one
            // that propagates.
            try {
                text = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable e2) {
                    CloseableKt.closeFinally(bufferedReader, e);
                    throw e2;
                }
            }

            CloseableKt.closeFinally(bufferedReader, null);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
