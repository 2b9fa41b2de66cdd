/*
 * Rebuilds the entries in Globals.tags for every default-extension file under a folder, using each
 * file's header block. retag loads the stored map first, rescans the tree and then saves the map,
 * so entries for files outside the folder stay as they were. retagDir reads lines after an opening
 * "---" until a closing "---" or "...". It collects the tags: value and the title: words, both
 * passed through normalizeTags.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belveren.enotes.CM.CMUtils;
import com.belveren.enotes.MyFile.MyFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TagsResync {

    public void retag(Activity activity, File file) {
        Utils.readTreeMap(activity);
        retagDir(activity, file);
        Utils.saveTreeMap(activity, "All tags restored");
    }

    //Retags all files in a given directory
    public void retagDir(Context context, File folderName) {

        try {

            File fx = folderName;
            // If listFiles returns null, the length access throws. The outer catch then toasts the
            // error and stops this folder.
            File[] files = fx.listFiles();

            for (int i = 0; i < files.length; i++) {

                File fi = files[i];

                if (fi.isDirectory()) {
                    retagDir(context, fi); //recursively descend all files in subdirs
                } else {
                    if (new MyFile(fi.toString()).isDefaultFileExtension()) {
                        try {
                            // A failure while reading one file is toasted, and the loop goes on
                            // with the next entry.
                            FileReader fread = new FileReader(fi);
                            BufferedReader breader = new BufferedReader(fread);

                            String buf = breader.readLine();
                            String tag = "";
                            String title = "";
                            String tagsFromTitle = "";
                            boolean foundTags = false;


                            // the header is only read when the file starts with "---"
                            if (buf != null && buf.equalsIgnoreCase("---")) {
                                while ((buf = breader.readLine()) != null) {
                                    String buf1 = buf.trim();
                                    // Keys are matched case-insensitively after trimming.
                                    if (buf1.toLowerCase().startsWith("tags:") || buf1.toLowerCase().startsWith("title:")) {
                                        if (buf1.toString().toLowerCase().startsWith("title:")) {
                                            // Drops the six characters of "title:". The title is
                                            // wrapped in brackets before it goes to normalizeTags.
                                            title = buf1.substring(6).trim();
                                            if (!TextUtils.isEmpty(title)) {
                                            tagsFromTitle = CMUtils.normalizeTags("[ " + title + " ]");
                                            }
                                        } else {
                                            // Drops the five characters of "tags:". A later tags:
                                            // line overwrites an earlier one.
                                            tag = CMUtils.normalizeTags((buf1.substring(5)).trim());
                                        }
                                    } else if (buf1.startsWith("---") || buf1.startsWith("...")) {
                                        foundTags = true;
                                        break;
                                    }
                                }
                            }
                            breader.close();


                            // For a header of "---", "tags: a", "title: b", "---", the entry
                            // becomes the normalized tags followed by the normalized title, joined
                            // by one space and then trimmed.
                            tag = tag + " " + tagsFromTitle;

                            String fullTag = tag.trim();

                            // A header without a closing marker, or one with neither tags nor a
                            // title, removes any existing entry for the file.
                            if (TextUtils.isEmpty(fullTag) || (foundTags == false)) {
                                if (Globals.tags.containsKey(fi.toString())) {
                                    Globals.tags.remove(fi.toString());
                                }
                            } else {
                                Globals.tags.put(fi.toString(), fullTag);
                            }

                        } catch (Throwable e) {AppUtils.toastL(e.toString());}
                    }
                }

            }
        }
        catch (Exception e){AppUtils.toastL (e.toString());}

    }
}
