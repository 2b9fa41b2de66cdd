/*
 * Extends java.io.File with the note app's file handling. It sends writes, moves, deletes and
 * imports either through plain java.io or, for paths that are not "safe", through SD card
 * DocumentFiles obtained from SdCardFiles. A virtual folder-index file is reported as an existing,
 * freshly modified file whenever its parent exists, and reading it returns a generated listing
 * from FolderIndexBuilder. Static helpers sort names into text, image, launch-filter and
 * text-file-filter groups by lowercase extension. Failures are mostly reported through toasts or
 * app messages instead of being thrown.
 */
package com.belveren.enotes.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.FileEntry;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.ViewUtilsKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NoteFile extends File {

    /**
     * The name the virtual index file answers to. It is also written as a marker comment at the
     * top of each generated index.
     */
    static final String  FOLDER_INDEX_FILENAME_P = "\u2726Folder_Index\u2726.md" ;

    /**
     * The entries keep their leading dot and are lowercase, matching what getExtension returns.
     */
    private static final Set<String>   TEXT_EXTENSIONS
            = new HashSet<> (Arrays.asList(".markdown",".mkd",".cm",".md",".txt")) ;
    private static final Set<String>   IMAGE_EXTENSIONS
            = new HashSet<> (Arrays.asList(".jpg",".png",".jpeg",".gif")) ;

    public NoteFile(File other) {
        super(other.toString());
    }

    public NoteFile(File parent, String child) {

        super(parent, child);
    }

    public NoteFile(String parent, String child) {
        super(parent, child);
    }

    public NoteFile(String pathname) {
        super(pathname);
    }

    // --------------------- My Utilities ---------------------

    private static void toast(Context context, String text){
        ViewUtilsKt.showShortToast(context, text);
    }

    /**
     * Accepts null, because the close then throws inside the try and is silently ignored. This
     * lets finally blocks close streams that were never opened.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Throwable ioe) {
        }
    }

    public static boolean isSafePath(NoteFile file){

        // Plain file access is used for the cache directory, paths outside /storage/,
        // /storage/Private, and when no SD card tree has been granted.
        return file.toString().startsWith(EnotesApp.cacheDir)
                        || !file.toString().startsWith("/storage/")
                        || file.toString().startsWith("/storage/Private")
                        || AppPreferences.getInstance().getSdUriString() == null
                ;

    }

    /**
     * For an unsafe destination the bytes go through the SD document stream, with an empty message
     * so no notice appears. Otherwise missing parent folders and the file are created and the
     * whole source is copied through channels starting at offset 0.
     */
    private void copyFile(FileEntry host, NoteFile sourceFile, NoteFile destFile) throws IOException {

        if( ! isSafePath(destFile)){

            sourceFile.exportToFile( host, destFile, "");

        } else {


            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                destination.transferFrom(source, 0, source.size());
            } finally {
                closeQuietly(source);
                closeQuietly(destination);
            }
        }


    }

    private String  buildIndex(){

        FolderIndexBuilder folderIndexBuilder = new FolderIndexBuilder(this);
        return folderIndexBuilder.build();

    }

    // --------------------- Static Utilities ---------------------

    public static Set<String> getTextExtensions(){return TEXT_EXTENSIONS;}

    /**
     * Returns the lowercase extension including its dot, or the text "null" when there is none.
     * Examples: "Note.MD" gives ".md", while ".bashrc" (dot at 0) and "draft." (dot last) both
     * give "null".
     */
    public static String getExtension(String fileName) {

        String ext;
        int dot = fileName.lastIndexOf('.');
        if ((dot > 0) && (dot < (fileName.length() - 1))) {
            ext = fileName.substring(dot).toLowerCase();
        } else {
            ext = "null";
        }
        return ext;
    }

    /**
     * Cuts at the last dot unless the name starts with it. For example, "a.b.txt" gives "a.b", and
     * ".hidden" is returned unchanged.
     */
    public static String stripExtension(String fileName) {
        String name = fileName;
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * The extension set comes from the user's launch filter preference and is read again on every
     * call.
     */
    public static boolean isMarkdownExtension(String fileName){

        Set<String> extensions = AppPreferences.getInstance().getFilesLaunchFilter();
        return extensions.contains( getExtension(fileName)) ;

    }

    public static boolean isTextFile (String fileName) {

        return TEXT_EXTENSIONS.contains(getExtension(fileName)) ;
    }

    public static boolean isImageFile (String fileName) {

        return IMAGE_EXTENSIONS.contains(getExtension(fileName)) ;
    }

    /**
     * Matches against the user's text-file filter preference rather than the fixed text set.
     */
    public static boolean isListedHidden (String fileName) {

        Set<String> extensions = AppPreferences.getInstance().getTextFilesFilter();
        return extensions.contains( getExtension(fileName)) ;

    }

    private void launchFile(Context context, File file) {

        try {

            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws. The exception is then shown as a toast.
            Uri uri = FileProvider.getUriForFile(context, "com.belveren.enotes.provider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            toast(context, "Launch content");

            context.startActivity(intent);

        } catch (Throwable t) {
            toast(context, t.toString());
        }
    }

    // ===============================================================
    // ------------------------- FILE OPERATIONS ---------------------
    // ---------------- CREATE DIRECTORY ---------------------
    public void  createDirectory(){

        String message;
        if (isSafe()) {
            try {
                if (!exists() || !isDirectory()) {
                    if (!mkdirs()) {
                        throw new Exception("Could not create a directory!");
                    }
                }
                return;
            } catch (Throwable e){
                message = e.getMessage();
            }
        } else {
            DocumentFile dir = SdCardFiles.getSdDocument(this, true);
            try {
                dir.createDirectory(getName());
                (new NoteFile(this, getName())).delete();
                return;
            } catch (Throwable e){
                message = e.toString();
            }
        }
        EnotesApp.showMessage(message);
    }

    /**
     * Returns a compact preview of at most 1023 kept characters and 10 kept line breaks. Runs of
     * spaces shrink to one, more than one blank line in a row is dropped, and spaces after a line
     * break are skipped. Tabs and carriage returns count as ordinary characters. For example,
     * "\n\n  Title   here\n\n\n\nBody" gives "Title here\n\nBody".
     */
    public StringBuilder readHeader() {

        BufferedReader reader = null ;

        StringBuilder stringBuilder = new StringBuilder(1024);

        try {
            reader = new BufferedReader( new FileReader(this));
            int c;
            int lines = 0 ;
            // Start as if after a blank line so leading line breaks and spaces are skipped
            int empties = 2 ;
            int blancs = 1 ;
            int chars = 0 ;

            while ((c = reader.read()) != -1 && chars < 1023 && lines < 10) {

                if (c != '\n' && c != ' ') {
                    stringBuilder.append((char) c);
                    empties = 0 ;
                    blancs = 0 ;
                    chars++;
                } else if (c == '\n' && empties < 2) {
                    stringBuilder.append( (char)c );
                    chars++ ;
                    lines++ ;
                    empties++ ;
                    blancs++ ;
                } else if (c == ' ' && blancs < 1) {
                    stringBuilder.append((char) c);
                    chars++;
                    blancs++ ;
                }
            }
        } catch (Throwable e ) {
            // Just let it come back as is.
        } finally {
            closeQuietly(reader);
        }

        return stringBuilder ;
    }

    public String  readText() {

        // Without storage permission nothing is read, and the index file is not generated either.
        if ( !EnotesApp.hasStoragePermission() ) { return "";}

        // The virtual index is built on demand instead of being read from disk.
        if (getName().equals(FOLDER_INDEX_FILENAME_P)){
            return buildIndex() ;
        }

        String mLine;
        StringBuilder stringBuilder = new StringBuilder();
        if ( !exists() ) {
            stringBuilder.setLength(0);
        }

        BufferedReader reader = null ;
        try {
            reader = new BufferedReader( new FileReader(this));

            // Lines are rejoined with the platform separator, so original line endings are
            // normalised and a trailing newline is lost. A file that cannot be opened yields an
            // empty string, and a read error partway returns what was read so far.
            String lineSep = System.lineSeparator();

            if ((mLine = reader.readLine()) != null) {
                stringBuilder.append( mLine );
            }

            while ((mLine = reader.readLine()) != null) {
                stringBuilder.append( lineSep ).append(mLine );
            }
        } catch (Throwable e ) {
            // Just let it come back as is.
        } finally {
            closeQuietly(reader);
        }

        return stringBuilder.toString();
    }

    /**
     * The java.io rename applies only to a safe path that exists. Otherwise the DocumentFile is
     * renamed to dest's name alone, so the entry stays in its current folder, and a failed lookup
     * returns false.
     */
    public boolean moveTo(NoteFile dest){

        if (isSafe() && exists()) {
            return super.renameTo(dest);
        } else {

            DocumentFile document ;
            if (isDirectory()) {
                document = SdCardFiles.getSdDocument(this, true);
            } else {
                document = SdCardFiles.getSdDocument(this, false);
            }

            return (document != null && document.renameTo(dest.getName()));
        }

    }

    public void save(Context context, String text){

        saveText( context,  text, true) ;

    }

    /**
     * On a safe path the whole file is overwritten using the platform default charset. A failure
     * shows a message naming the file, and the toast appears only after a successful write when
     * isToast is set. Unsafe paths are handed to SdCardFiles.
     */
    public void saveText(Context context, String text, boolean isToast) {

        if (isSafe()) {
            BufferedWriter fw = null;
            try {
                fw = new BufferedWriter(new FileWriter(this));
                fw.write(text);
                fw.close();
                if (isToast) {
                    ViewUtilsKt.showShortToast(context, "Saved " + getName() + "!");
                }

            } catch (Throwable e) {
                EnotesApp.showMessage("ATTENTION! FILE NOT SAVED:" + "\n\n"
                        + e.toString() + "\n\nFilename: "+ this.toString());
            } finally {
                closeQuietly(fw);
            }

        } else {
            SdCardFiles.writeText(context, this, text, isToast);
        }

    }

    /**
     * Overwrites the file with the given bytes, with no success toast on either route.
     */
    public void saveBytes(Context context, byte[] bytes) {

        if (isSafe()) {

            FileOutputStream outputStream = null ;
            try {
                outputStream = new FileOutputStream(this);
                outputStream.write(bytes);
                outputStream.close();
            } catch (Throwable e) {
                EnotesApp.showMessage("ATTENTION! FILE NOT SAVED:" + "\n\n"
                        + e.toString() + "\n\nFilename: "+ this.toString());
            } finally {
                closeQuietly(outputStream);
            }

        } else {
            SdCardFiles.writeBytes(context, this, bytes, false);
        }

    }

    // ----------------------------------------- IMPORT / EXPORT ------------------------------------------
    // <-- uri ---       import from (OpenContent) ---------------------------
    public void  importFrom(Context context, Uri uri){

        if(isSafe()){

            OutputStream out = null ;
            InputStream inputStream = null;

            try {

                byte[] buffers = new byte[4096];
                int read;

                inputStream = context.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(this);

                if (inputStream != null) {
                    while ((read = inputStream.read(buffers)) != -1) {
                        out.write(buffers, 0, read);
                    }

                    toast(context,"Imported!");
                } else {
                    throw new NullPointerException("The content resolver provided a null link");
                }

            } catch (Exception e) {
                toast(context,"Error saving a file\n"+e.toString());
            } finally {

                closeQuietly(inputStream);
                closeQuietly(out);

            }

        } else {

            OutputStream outputStream = null ;
            InputStream inputStream = null;

            try {

                byte[] buffers = new byte[4096];
                int read;

                DocumentFile documentFile = SdCardFiles.getSdDocument(this, false);
                inputStream = context.getContentResolver().openInputStream(uri);

                if(documentFile != null){
                    outputStream = context.getContentResolver().openOutputStream(documentFile.getUri());
                } else {
                    throw new NullPointerException();
                }

                //---- Saving to SD ---------
                if(outputStream != null && inputStream != null) {

                    while ((read = inputStream.read(buffers)) != -1) {
                        outputStream.write(buffers, 0, read);
                    }
                    toast(context,"Imported!");

                } else {
                    throw new NullPointerException();
                }

            } catch (Exception e) {
                toast(context,"Error in SaveObject\n"+e.toString());
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }

    }

    // ---> uri   --------- export to (SaveContent) --------------
    public void exportToUri(FileEntry host, Uri uriDest, String mes){

        InputStream inputStream = null ;
        OutputStream outputStream = null ;

        try {

            byte[] buff = new byte[4096];
            int read = 0;
            inputStream = new FileInputStream(this);
            outputStream = host.getActivity().getContentResolver().openOutputStream(uriDest) ;

            while ((read = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, read);
            }
            if(!mes.equals("")) {EnotesApp.showError(mes);}

        } catch (Exception e) {
            e.printStackTrace();
            EnotesApp.showError("Error:\n"+e.toString());
        } finally {

            closeQuietly(inputStream);
            closeQuietly(outputStream);

        }
    }

    // ---> destFile  --------- export to File (SaveContent) --------------
    public void exportToFile(FileEntry host, NoteFile destFile, String mes){

        DocumentFile document = SdCardFiles.getSdDocument(destFile, false);
        Uri uriDest = document.getUri();
        exportToUri( host, uriDest, mes);

    }

    boolean isSafe(){

        return isSafePath( this );

    }

    /**
     * Unlike File.delete, a directory is removed together with everything inside it.
     */
    @Override
    public boolean delete() {
        FileDeleter deleter = new FileDeleter(this);
        return deleter.deleteRecursively() ;
    }

    public void pasteTo(FileEntry host, String pathDest){

        // Only regular files can be pasted. The copy keeps the source name under pathDest; pasted
        // into its own folder, it is named "copy_" plus that name.
        if(!isFile()){
            EnotesApp.showError("No file to copy");
            return;
        }

        try {

            NoteFile destFile  ;
            destFile = new NoteFile(pathDest, getName());

            // The guard above lets only regular files reach this point.
            if(isDirectory()){
                int count = list().length;
                for (int i = 0; i < count; i++) {
                    pasteTo( host, destFile.getPath() );
                }
            }else {

                // Paths are compared, so pasting into the source's own folder targets the same
                // file and the copy gets the prefixed name.
                if (equals(destFile)) {
                    destFile = new NoteFile(pathDest, ("copy_" + getName()));
                }
                copyFile(host, this, destFile);

            }

        } catch (Throwable e) {
            EnotesApp.showMessage("Paste "+this.toString() +" to "+pathDest
                    +" failed:\n"+e.toString());
        }

    }

    /**
     * Lets the virtual index exist without any file on disk, as long as its folder exists.
     */
    @Override
    public boolean exists() {

        if( getName().equals(FOLDER_INDEX_FILENAME_P)){
            File parent = getParentFile();
            if( parent != null && parent.exists() ){
                return true;
            }
        }


        return super.exists();
    }

    /**
     * Streams this file's bytes to destPathString, resolved as an SD card document through
     * exportToFile, and reports "Finished zipping!" when done.
     */
    public void zipTo(FileEntry host, String destPathString){

        NoteFile destFile = new NoteFile(destPathString);
        exportToFile(host, destFile, "Finished zipping!" );

    }


    // =========================  others =======================
    @Override
    public NoteFile getCanonicalFile() throws IOException {

        return new NoteFile(super.getCanonicalFile().toString());
    }

    /**
     * Mirrors exists, so the virtual index is treated as a regular file whenever its parent
     * directory exists.
     */
    @Override
    public boolean isFile() {
        String parent = getParent();
        if ( parent != null && getName().equals(FOLDER_INDEX_FILENAME_P) ){
            File parentFile = new File(parent);
            if( parentFile != null && parentFile.exists() ){
                return true;
            }
        }

        return super.isFile();
    }

    /**
     * Uses the canonical path, so a link is classified by its target's extension. If resolving the
     * path fails, the extension of an empty path is returned.
     */
    public  String getCanonicalExtension () {

        String canPath = "";
        try {canPath = getCanonicalPath();}catch (Throwable t){}
        return NoteFile.getExtension(canPath);

    }

    /**
     * The extension is the text after the last dot of the absolute path, lowercased. "md" is
     * reported as "text/txt", and other extensions are looked up in Android's MimeTypeMap. The
     * default type stays only if an exception occurs or the extension is empty.
     */
    public String getMimeType() {
        String type="application/octet-stream";
        try {
            String absPath = getAbsolutePath();
            String[] arr = absPath.split("\\.");
            String ext = arr[arr.length - 1].toLowerCase();

            if (!TextUtils.isEmpty(ext)) {
                if ("md".equals(ext)) {
                    type = "text/txt";
                } else {
                    MimeTypeMap typeMap = MimeTypeMap.getSingleton();
                    type = typeMap.getMimeTypeFromExtension(ext);
                }

            }
        } catch (Throwable e) {
        }
        return type;
    }

    /**
     * The virtual index always reports the current time, so it always looks newly changed.
     */
    @Override
    public long lastModified() {
        if( getName().equals(FOLDER_INDEX_FILENAME_P)){
            return System.currentTimeMillis();
        }

        return super.lastModified();
    }

    /**
     * Never returns null. When the platform gives no listing, one empty name is returned instead,
     * so callers can read length and loop without a null check.
     */
    @Override
    public String[] list() {
        String[] res = super.list();
        if( res == null){res = new String[]{""};}

        return res;
    }

    /**
     * Drops the last extension unless the name starts with the dot, then URL-decodes the rest. For
     * example, "Ideas.txt" is passed on as "Ideas".
     */
    public String getTitle() {

        String name = getName();
        int point = name.lastIndexOf('.') ;
        String result = point > 0 ? name.substring(0, point) : name ;
        return EnotesApp.decodeUrlPath(result);

    }

    /**
     * The following type checks use the canonical extension, while the static checks above use the
     * name they are given.
     */
    public boolean isMarkdownType(){

        AppPreferences appPreferences = AppPreferences.getInstance();

        Set<String> extensions = appPreferences.getFilesLaunchFilter();
        return extensions.contains(getCanonicalExtension());
    }

    public boolean isTextType() {

        return  TEXT_EXTENSIONS.contains( getCanonicalExtension());
    }

    public boolean isImageType() {
        return IMAGE_EXTENSIONS.contains( getCanonicalExtension());
    }

    public boolean isHiddenType() {

        AppPreferences appPreferences = AppPreferences.getInstance();

        Set<String> extensions = appPreferences.getTextFilesFilter();
        return extensions.contains(getCanonicalExtension());
    }

    public final void openUri(String fullPath, Context context) {

        if (fullPath.startsWith("file://")) {
            fullPath = fullPath.replaceFirst("file://", "");
        }
        File loadFile =  new File(fullPath);
        launchFile(context, loadFile);

    }

    /**
     * Keeps the name up to the first newline, replaces each of * / : ? with an underscore, and
     * trims the result. The appended "\n" ensures indexOf finds a cut point. For example,
     * "a:b?.md" gives "a_b_.md".
     */
    public String  getSafeName () {

        String name = getName() + "\n";
        name = name.substring(0, name.indexOf("\n"))
                .replaceAll("[*/:?]", "_")
                .trim();
        return name ;

    }

    /**
     * An existing folder is reported as an error rather than created again.
     */
    public void createFolder() {

        if (exists() && isDirectory()) {
            EnotesApp.showError("This folder already exists!");
        } else {
            createDirectory();
        }

    }
}
