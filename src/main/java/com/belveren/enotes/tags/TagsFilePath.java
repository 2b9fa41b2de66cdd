/*
 * Supplies, through toString, the path of tags/tags.txt under the app files directory, first
 * creating the folder and an empty file if they are missing.
 */
package com.belveren.enotes.tags;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class TagsFilePath {
   private final Context appContext;

   public TagsFilePath(Context context) {
      this.appContext = context;
   }

   @Override
   public String toString() {
      try {
         Context applicationContext = this.appContext.getApplicationContext();
         File filesDir = applicationContext.getFilesDir();
         File file2 = new File(filesDir, "tags");
         File file;
         if(!file2.isDirectory()) {
            file2.mkdir();
         }

         file = new File(file2, "tags.txt");
         if(!file.isFile()) {
            file.createNewFile();
         }

         return file.toString();
      } catch (IOException e) {
         // An IOException from createNewFile reaches whoever asked for the path unchanged.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
