/*
 * Extends java.io.File with file handling for a notes app. A virtual ✦Folder_Index✦.md entry
 * reports itself as an existing file that is always fresh, and its text is a generated
 * Markdown/HTML listing of its parent folder. Other code tests extensions against fixed and
 * configured sets, reads text and previews, saves, copies, deletes, renames, creates folders and
 * launches a viewer Intent. Writes and deletes branch on conventionalIoOperation: accepted paths
 * use plain java.io, others use the Storage Access Framework through a DocumentFile from
 * getDocumentFile. Streams are closed through closeThis, and failures are mostly shown as toasts
 * or swallowed rather than thrown.
 */
package com.belveren.enotes.MyFile;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belveren.enotes.$;
import com.belveren.enotes.DataAbstract;
import com.belveren.enotes.O;
import com.belveren.enotes.Z;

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
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The constructors only forward to the matching File constructors, so an instance holds no state
 * beyond the path and all special behaviour comes from the overridden methods.
 */
public class MyFile extends File {

	/**
	 * Keys include the leading dot and are lower case because getExtension returns a lowercased
	 * substring starting at the last dot, so ".MD" in a name matches ".md" here.
	 */
	private static final Set<String> defaultExtentions = new HashSet<String>(Arrays.asList(".markdown", ".mkd", ".cm", ".md", ".txt"));
	/**
	 * Image extensions; the folder index lists files matching these under Other Files.
	 */
	private static final Set<String> graphFileExtensions = new HashSet<String>(Arrays.asList(".jpg",".png",".jpeg"));

    //=========================================================================================================
	@Override
	public MyFile getCanonicalFile() throws IOException {
		// Wraps the canonical path in a new MyFile so callers keep the overridden isFile, exists
		// and delete behaviour instead of a plain File.
		return new MyFile(super.getCanonicalFile().toString());
	}

    //=========================================================================================================
	public MyFile(String path) {
		super(path);
	}

    //=========================================================================================================
	@Override
	public boolean isFile() {
		try {
			// The virtual index name counts as a file whenever its parent folder exists, even with
			// nothing on disk. For a bare name getParent is null, new File(null) throws
			// NullPointerException, and the catch falls through to the real check.
			if (getName().equals("✦Folder_Index✦.md") && new File(getParent()).exists()) {
				return true;
			}
		} catch (Exception e) {
		}

		return super.isFile();
	}

    //=========================================================================================================
	public MyFile(String path, String extention) {
		super(path, extention);
	}

    //=========================================================================================================
	public MyFile(File ff, String path) {
		super(ff, path);
	}

    //=========================================================================================================
	public MyFile(URI uri) {
		super(uri);
	}

    //=========================================================================================================
	@Override
	public long lastModified() {
		long v = 0;

		// The index text is rebuilt on every read, so it reports the current time and any stamp
		// comparison sees it as just changed.
		if (getName().equals("✦Folder_Index✦.md")) {
			v = System.currentTimeMillis();
		} else {
			v = super.lastModified();
		}

		return v;
	}

    //=========================================================================================================
	@Override
	public boolean exists() {
		boolean result = false;
		if (this == null) {
			return false;
		}

		// Same virtual-file rule as isFile: the index exists whenever its parent folder does.
		if (getName().equals("✦Folder_Index✦.md") && getParentFile().exists()) {
			return true;
		}

		result = super.exists();

		return result;
	}

    //=========================================================================================================
	public static String getNameWithoutExtension(String s) {
		// A dot at position 0 is not treated as a separator, so ".hidden" stays whole while
		// "note.v2.md" becomes "note.v2".
		int pos = s.lastIndexOf('.');
		return (pos > 0) 
				? s.substring(0, pos)
				: s;
	}

    //=========================================================================================================
	public String getTitleWithoutExtension() {
		String s = getName();

		// Strips only the last extension with the same leading-dot rule, then passes the result
		// through $.convertUrlToString.
		int pos = s.lastIndexOf('.');
		return $.convertUrlToString((pos > 0) 
				? s.substring(0, pos)
				: s);
	}

    //=========================================================================================================
	private static void popUp(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

    //=========================================================================================================
	public final void launchAccordingToMime(String filePath, Context context) {



		if (filePath.startsWith("file://"))
			filePath = filePath.replaceFirst("file://", "");

		String _filePath = $.convertToUrlPath(filePath);




		if (	Build.VERSION.SDK_INT >= 21 
				&&
				O.i().isFileNotContent() == false
				) 
			launch24 (context, new File(filePath)) ;
		else
			launchUnder24 (context, _filePath);




	}

	//======================================================================================================================


	private void launchUnder24(Context context, String _filePath) {
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				Method m = null;

				try {
					m = Class.forName("android.os.StrictMode").getMethod("disableDeathOnFileUriExposure");
				} catch (ClassNotFoundException e) {
					// Rethrown as an Error so the outer Throwable catch reports it the same way as
					// other reflection failures.
					throw new NoClassDefFoundError(e.getMessage());
				}

				m.invoke(null);
			} catch (Throwable e) {
				popUp(context, e.toString());
			}
		}

		try {
			Intent it = new Intent();
			it.setAction(android.content.Intent.ACTION_VIEW);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Uri.parse does no encoding, so _filePath is already converted by $.convertToUrlPath
			// before being appended.
			it.setDataAndType(Uri.parse("file://" + _filePath), getMimeType());
			popUp(context,"Launch file");
			context.startActivity(it);
		}  
		catch (Throwable ie) {   
			popUp(context, "Error:\n" + ie.toString());
		}
	}

	//======================================================================================================================
	private void launch24(Context context, File file) {
		try {
			// FileProvider throws IllegalArgumentException when the file lies outside the
			// provider's configured roots; the catch below shows that as a toast.
			Uri uri = FileProvider.getUriForFile(context, "com.example.enotes.provider", file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, getMimeType());
			// The read grant lets the receiving app open the content Uri without needing storage
			// permission of its own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			popUp(context,"Launch content");
			context.startActivity(intent);
		} catch (Throwable e) {
			popUp(context, e.toString());
		}	
	}

	//======================================================================================================================
	public String getMimeType(){
		// For an unknown extension MimeTypeMap returns null, and that null replaces this default.
		String type = "application/octet-stream";
		try{ 
			// The split runs over the whole absolute path. A name without a dot yields a path
			// fragment: "/a/b.c/readme" gives "c/readme", which no mapping recognises.
			String[] arr = this.getAbsolutePath().split("\\.");
			String extension =arr[arr.length - 1].toLowerCase();
			if (!TextUtils.isEmpty(extension)){
				// "md" is mapped explicitly before the platform table is consulted for the other
				// extensions.
				if(extension.equals("md")){
					type ="text/txt";
				}else{
					type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				}
			}
		} catch(Throwable ie){}

		return type;
	}

	//======================================================================================================================
	public StringBuilder readFilePreview() {
		BufferedReader input =  null;
		StringBuilder buf = new StringBuilder(1024) ;
		try {
			input = new BufferedReader(new FileReader(this));
			int ch;
			int counter = 0;
			// newLines starts at 2 and spaces at 1, so line breaks and spaces at the start of the
			// file are dropped. Each other character resets both counters to 0.
			int newLines = 2;
			int spaces = 1;
			int linesCounter = 0;
			// Reading stops at end of file, after 1023 kept characters, or after 10 kept line
			// breaks. Dropped characters do not count toward either limit.
			while (( ch = input.read() ) != -1 && counter < 1023 && linesCounter < 10) {
				if ((char) ch != '\n' && (char) ch != ' '){
					buf.append((char)ch); 
					counter++;
					newLines = 0;
					spaces = 0;
				} else if((char) ch == '\n' && newLines < 2){
					buf.append((char)ch);
					counter++;
					linesCounter ++;
					newLines++;
					spaces ++;
				} else if((char) ch == ' ' && spaces < 1){
					buf.append((char)ch); 
					counter++;
					spaces++;
				}
			}
		} catch (Throwable ie) {
		} finally {
			closeThis(input);
		}

		// A read error leaves whatever was gathered so far, possibly an empty builder.
		return buf;
	}

    //=========================================================================================================
	static public Set<String> getDefExtSet() {
		// Returns the static set itself, so changes through this reference affect every later
		// extension check.
		return defaultExtentions;
	}

    //=========================================================================================================
	public static boolean isDefaultFileExtension(String f) {
		// The static overloads work on a bare name or path string; the instance overloads use this
		// file's canonical path through getExtension().
		return getDefExtSet().contains(getExtension(f));
	}
	
    //=========================================================================================================
	public boolean isDefaultFileExtension() {
		return getDefExtSet().contains(getExtension());
	}

    //=========================================================================================================
	public static boolean isGraphFileExtension(String f) {
		return graphFileExtensions.contains(getExtension(f));
	}

    //=========================================================================================================
	public boolean isGraphFileExtension() {
		return graphFileExtensions.contains(getExtension());
	}
	
    //=========================================================================================================
	public static boolean isAdditionalExtension(String f) {
		// Compared against whatever O.i().getFilesLauchFilter() returns at call time, so results
		// follow that setting.
		return O.i().getFilesLauchFilter().contains(getExtension(f));
	}

    //=========================================================================================================
	public boolean isAdditionalExtension() {
		return O.i().getFilesLauchFilter().contains(getExtension());
	}

    //=========================================================================================================
	public static boolean isTextFileExtension(String f) {
		// Same pattern against O.i().getTextFilesFilter(); the folder index uses this to list
		// non-note text files.
		return O.i().getTextFilesFilter().contains(getExtension(f));
	}

    //=========================================================================================================
	public boolean isTextFileExtension() {
		return O.i().getTextFilesFilter().contains(getExtension());
	}

    //=========================================================================================================
	public String makeAcceptableForFileName() {
		// The appended newline guarantees indexOf finds one, so substring keeps everything up to
		// the first line break.
		String firstLine = getName() + "\n";
		// With O.i().isKeepFileNames() true, only * / : ? become underscores; otherwise spaces do
		// too. Example: "my notes?.md" gives "my notes_.md" or "my_notes_.md".
		if (O.i().isKeepFileNames()) {
			return (firstLine.substring(0, firstLine.indexOf("\n")).replaceAll("[\\*/:?]", "_")).trim();
		}
		return (firstLine.substring(0, firstLine.indexOf("\n")).replaceAll("[\\*/:? ]", "_")).trim();
	}

    //=========================================================================================================
	public String getExtension() {
		// If canonicalisation fails the path stays empty, and the static overload then returns
		// "null".
		String extension = "";
		try {
			extension = this.getCanonicalPath();
		} catch (Throwable ie) {
		}
		return getExtension(extension);
	}

    //=========================================================================================================
	public static String getExtension(String extension) {
		// Needs a dot that is neither first nor last: "note.MD" gives ".md", while ".bashrc" and
		// "file." give the string "null", which matches neither fixed set. The dot is searched in
		// the whole string, so "/dir.v1/readme" gives ".v1/readme".
		int i = extension.lastIndexOf('.');
		if (i > 0 && i < extension.length() - 1) {
			return extension.substring(i).toLowerCase();
		}
		return "null";
	}

	//=========================================================================================================
	public void copyFileOrDirectory(DataAbstract data, String destinationPath) {

		if (this == null || !this.isFile()) {
			$.toast("No file to copy");
			return;
		}

		try {
			// The destination keeps this file's name inside destinationPath.
			MyFile dest = new MyFile(destinationPath, getName());
			if (isDirectory()) {
				String[] dirContents = this.list();
				for (int i = 0, len = dirContents.length; i < len; i++) {
					copyFileOrDirectory(data, dest.getPath());
				}
				return;
			} 

			// File.equals compares pathnames, so pasting note.md into its own folder writes
			// copy_note.md instead of copying onto itself.
			if (equals(dest)) 
				dest = new MyFile(destinationPath, "copy_" + getName());

			// copyFile decides between plain channels and the SAF route by looking at the
			// destination path.
			copyFile(data, this, dest);
		} catch (Exception e) {
			$.toastL("Paste " + this.toString()
					+ " to "
					+ destinationPath
					+ " failed:\n"
					+ e.toString());
		}
		return;
	}

	//=========================================================================================================
	public void saveToUri(DataAbstract data, MyFile file, String toastText) {
		// getDocumentFile creates any missing folders and, for the last segment, an empty document
		// with MIME type "image". Its Uri is then handed to the stream copy below.
		saveToUri(data, getDocumentFile(file, false).getUri(), toastText);
		return;
	}

	//=========================================================================================================
	public void saveToUri(DataAbstract data, Uri uri, String toastText) {

		InputStream is = null;
		OutputStream os = null;
		try {

			// Copies in 4096-byte chunks into the stream the content resolver opens for the Uri.
			// Passing the literal "" as toastText, as copyFile does, suppresses the success toast.
			byte[] buf = new byte[4096];
			is = new FileInputStream(this);
			os = data.activity().getContentResolver().openOutputStream(uri);
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			if (toastText != "") {
				$.toast(toastText);
			}
		} catch (Exception ie) {
			ie.printStackTrace();
			$.toast("Error:\n" + ie.toString());
		} finally {
			closeThis(is);
			closeThis(os);
		}

		return;
	}

	//=========================================================================================================
	@SuppressWarnings("resource")
	private void copyFile(DataAbstract data, MyFile sourceFile, MyFile destFile) throws IOException {

		// Destinations outside the plain-IO cases are written through SAF, and the empty toast
		// text keeps the copy silent.
		if (!MyFile.conventionalIoOperation(destFile)) {

			sourceFile.saveToUri(data, destFile, "");
			return;
		}

		// Missing parent folders are created first so the FileOutputStream below can open the
		// target. FileOutputStream also truncates any existing content.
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
			// Copies source.size() bytes from the source into the destination starting at position
			// 0.
			destination.transferFrom(source, 0, source.size());
		} finally {
			// Closing a channel obtained from a file stream also closes that stream, so the
			// streams need no separate close.
			closeThis(source);
			closeThis(destination);
		}
	}

	//=========================================================================================================
	@Override
	public boolean delete() {
		try {
			// Directories are emptied depth-first. Each child is wrapped in a MyFile so its own
			// delete recurses through subfolders before deleteFile removes this entry.
			if (this.isDirectory()) {
				String[] contents = list();
				for (int i = 0; i < contents.length; i++) {
					new MyFile(this, contents[i]).delete();
				}
			}
			// deleteFile chooses between File.delete and SAF deletion based on
			// conventionalIoOperation.
			deleteFile();
		} catch (Throwable ie) {
			$.toastL( "Fail!\n" + ie.toString() );
		}

		// Returns true when the entry is gone afterwards, as File.delete does.
		return !exists();
	}

	//=========================================================================================================
	public String readTextFile() {
		BufferedReader input = null;
		StringBuilder buf = null;
		String result;
		// When $.permissionIO() is false the result is an empty string, never null.
		if (!$.permissionIO()) {
			return "";
		}
		
		// The virtual index has no disk content; its text is generated from the listing of the
		// parent folder.
		if (getName().equals("✦Folder_Index✦.md")) {
			return currentFolderFileContents();
		}
		
		buf = new StringBuilder();
		
		if (!exists()) {
			buf.setLength(0);
		}
		try {

			String line = new String();

			// A missing or unreadable file makes FileReader throw; the catch swallows it and the
			// result is an empty string.
			input = new BufferedReader(new FileReader(this));

			// The first line is added bare and each later line gets a line-separator prefix. Line
			// endings are normalised and a trailing newline is dropped: "a\r\nb\n" reads back as
			// "a\nb" on Android.
			String s = input.readLine();
			if (s != null) {
				buf.append(s);
			}
			for (line = input.readLine(); line != null; line = input.readLine()) {
				buf.append(System.lineSeparator() + line);
			}
		} catch (Throwable ie) {
		} finally {
			closeThis(input);
		}
		result = buf == null ? "" : buf.toString();
		return result;
	}

	//=========================================================================================================
	private boolean conventionalIoOperation() {
		return conventionalIoOperation(this);
	}
	/**
	 * Plain java.io is used before API 21, for paths under $.storage, for anything not under
	 * /storage/, for /storage/Private paths, and whenever O.i().extSdDir() is null. Only the
	 * remaining /storage/ paths take the SAF route.
	 */
	public static boolean conventionalIoOperation(MyFile file) {

		return Build.VERSION.SDK_INT < 21  
				||
				file.toString().startsWith($.storage)
				||
				file.toString().startsWith("/storage/") == false
				||
				file.toString().startsWith("/storage/Private")
				||
				O.i().extSdDir() == null;

	}

	//=========================================================================================================
	public void copyZipTemp(DataAbstract data, String destinationPath) {
		// Sends this file to destinationPath through the DocumentFile route whatever
		// conventionalIoOperation says, and toasts when finished.
		saveToUri(data, new MyFile(destinationPath) , "Finished zipping!");
		return;
	}
	//=========================================================================================================
	public void saveFile(Context context, String text) {
		saveFile(context, text, true);
	}
	public void saveFile(Context context, String text, boolean isShowSavedInfo) {

		if (conventionalIoOperation(this)) {

			String xx = text;
			BufferedWriter bufWr = null;
			try {
				// FileWriter replaces the whole file with text, encoded in the platform default
				// charset.
				FileWriter fw = new FileWriter(this);
				bufWr = new BufferedWriter(fw);
				bufWr.write(xx);
				bufWr.close();
				if (isShowSavedInfo)
					popUp(context, "Saved " + getName() + "!");

			} catch (Throwable e) {
				$.toastL("ATTENTION! FILE NOT SAVED:\n\n" + e.toString());
			} finally {
				closeThis(bufWr);
			}
		} else {
			OutputStream outputStream = null; 
			try {
				// getDocumentFile creates the document if it is missing. text.getBytes() uses the
				// same default charset as the FileWriter branch.
				DocumentFile file = getDocumentFile(this, false);
				outputStream = context.getContentResolver().openOutputStream(file.getUri());
				outputStream.write(text.getBytes());
				outputStream.close();
				if (isShowSavedInfo)
					popUp(context, "Saved " + getName() + "!");
			} catch (Exception e) {
				popUp(context, e.toString());
			} finally {
				closeThis(outputStream);
			}
		}
	}

	//=========================================================================================================
	public void saveFromSafUri(Context context, Uri uri) { // Save

		InputStream is = null;
		OutputStream os = null;

		// Copies the content at uri into this file in 4096-byte chunks. It writes with
		// FileOutputStream on plain paths and through this file's SAF document otherwise, with the
		// same toasts in both branches.
		if (conventionalIoOperation()) {
			try {
				byte[] buf = new byte[4096];
				is = context.getContentResolver().openInputStream(uri);
				os = new FileOutputStream(this);
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				popUp(context, "Imported!");

			} catch (Exception ie) {
				popUp(context, "Error in SaveObject\n" + ie.toString());

			} finally {
				closeThis(is);
				closeThis(os);
			}
		} else {

			try {
				byte[] buf = new byte[4096];
				DocumentFile df = getDocumentFile(this, false);
				is = context.getContentResolver().openInputStream(uri);
				os = context.getContentResolver().openOutputStream(df.getUri());
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				popUp(context, "Imported!");

			} catch (Exception ie) {
				popUp(context, "Error in SaveObject\n" + ie.toString());

			} finally {
				closeThis(is);
				closeThis(os);
			}
		}
	}

	//=========================================================================================================
	public void deleteFile() {

		// File.delete removes only files and empty folders, which is why delete() empties
		// directories before calling this.
		if (conventionalIoOperation()) {
			try {
				if (exists()) {
					super.delete();
				}
			} catch (Throwable ie) {
				$.toastL(ie.toString());
			}
		} else {
			// getDocumentFile creates any missing segment, so the flag decides whether a missing
			// last segment is created as a folder or a file before deleteDocument removes it.
			DocumentFile file = isDirectory() 
					? getDocumentFile(this, true) 
							: getDocumentFile(this, false );

					try {
						DocumentsContract.deleteDocument($.appContext.getContentResolver(), file.getUri());
					} catch (Throwable ie) {
						$.toastL( ie.toString() );
					}
		}
		return;
	}

	//=========================================================================================================
	public boolean mkDir() {
		// An existing folder counts as success and shows a toast instead of failing.
		if (exists() && isDirectory()) {
			$.toast("This folder already exists!");
			return true;
		}

		return mkDirWithoutMessage();
	}

	//=========================================================================================================
	public boolean mkDirWithoutMessage() {

		if (conventionalIoOperation()) {
			try {
				return mkdirs();
			} catch (Throwable e) {
				$.toastL(e.toString());
				return false;
			}
		} else {
			// With isDirectory true, getDocumentFile creates every missing segment as a folder, so
			// this folder already exists after the call. createDirectory then adds a child with
			// the same name, and the next line deletes that child again.
			DocumentFile file =  getDocumentFile(this, true);

			try {
				file.createDirectory(getName());
				new MyFile(this, getName()).deleteFile();
			} catch (Throwable e) {
				$.toastL( e.toString());
			}
		}
		// Success is judged by whether the folder exists afterwards, whichever branch ran.
		return exists();
	}

	//=========================================================================================================
	public boolean renameFile(MyFile newFile) throws Throwable {

		// A plain rename needs a plain path and an existing source. In the SAF branch only
		// newFile's name is used, and the entry stays in its current folder.
		if (conventionalIoOperation() && exists()) {
			return renameTo(newFile);
		}
		DocumentFile file = isDirectory() 
				? getDocumentFile(this, true) 
						: getDocumentFile(this, false);

				return file.renameTo(newFile.getName().toString());
	}

	//=========================================================================================================
	private DocumentFile getDocumentFile(File file, boolean isDirectory) {
		// Returns null when the file is under no external card root, when its canonical path
		// fails, or when no tree Uri is stored.
		String baseFolder = getExtSdCardFolder(file);
		DocumentFile document = null;
		String relativePath = null;
		if (baseFolder == null) {
			return null;
		}


		try {
			// The +1 skips the slash after the root. Root "/storage/ABCD-1234" and file
			// "/storage/ABCD-1234/notes/a.md" give "notes/a.md".
			relativePath = file.getCanonicalPath().substring(baseFolder.length() + 1);
		} catch (IOException e) {
			return null;
		}

		Uri treeUri = O.i().getSharedPreferenceUri();

		// check if URI is assigned
		if (treeUri == null) {
			return null;
		}

		// get the DocumentFile
		try {
			// Segments are resolved starting at the document for the stored tree Uri, one findFile
			// lookup per segment.
			document = DocumentFile.fromTreeUri($.appContext, treeUri);
			String[] parts = relativePath.split("\\/");
			for (int i = 0; i < parts.length; i++) {
				DocumentFile nextDocument = document.findFile(parts[i]);
				if (nextDocument == null) {
					// Intermediate segments, and the last one when isDirectory is true, are
					// created as folders. A missing last segment otherwise becomes a new document
					// with MIME type "image".
					if ((i < parts.length - 1) || isDirectory) {
						nextDocument = document.createDirectory(parts[i]);
					} else {
						nextDocument = document.createFile("image", parts[i]);
					}
				}

				document = nextDocument;
			}
		} catch (Throwable e) {
			// Any failure is toasted and yields null, including a createDirectory that returns
			// null and so fails on the next findFile.
			$.toastL("SD Card data problem! \n\n" +
					" Point to SD Card in Preferences:\n\n" +
					e.toString());
			document = null;
		}

		return document;
	}

	//=========================================================================================================
	public static String getExtSdCardFolder(File file) {
		// Returns the first card root that prefixes the canonical path, or null when none does or
		// canonicalisation fails.
		String[] extSdPaths = getExtSdCardPaths();
		try {
			for (int i = 0; i < extSdPaths.length; i++) {
				if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
					return extSdPaths[i];
				}
			}
		} catch (Throwable ie) {
			$.toastL(ie.toString());
			return null;
		}
		return null;
	}

	//=========================================================================================================
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String[] getExtSdCardPaths(){
		List<String> paths = new ArrayList<>();
		// getExternalFilesDirs returns one app directory per storage volume, with null for
		// unavailable ones. The entry equal to getExternalFilesDir, the primary volume, is skipped
		// so only secondary roots remain.
		File[] extFiles = $.appContext.getExternalFilesDirs("external");

		for (int i = 0; i < extFiles.length; i++) {
			File file = extFiles[i];
			if (file == null
					|| 
					file.equals($.appContext.getExternalFilesDir("external"))) {
				continue;
			}

			// The volume root is the part before /Android/data:
			// "/storage/ABCD-1234/Android/data/app/files/external" gives "/storage/ABCD-1234".
			int index = file.getAbsolutePath().lastIndexOf("/Android/data");
			if (index < 0) {
				$.toastL( (new StringBuffer()).append("Unexpected external file dir: ").append(file.getAbsolutePath()).toString() );
			} else {
				String path = file.getAbsolutePath().substring(0, index);
				try {
					// If canonicalisation fails, the error is toasted and the raw prefix is still
					// added.
					path = (new File(path)).getCanonicalPath();
				} catch (Throwable ie) {
					$.toastL(ie.toString());
				}
				paths.add(path);
			}
		}

		return (String[]) paths.toArray(new String[paths.size()]);
	}

	//=========================================================================================================
	private String currentFolderFileContents() {
		StringBuilder resultB = new StringBuilder();
		StringBuilder buffF = new StringBuilder();
		StringBuilder buffD = new StringBuilder();
		StringBuilder buffA = new StringBuilder();
		String result = "";
		try {

			// The page is built from a leading HTML comment and a style block, then a title, the
			// path and folder links. Text Files and Other Files sections follow, then an overflow
			// notice and the configured footer.
			String currentRootFolderName = getParentFile().getName();
			resultB.append(new StringBuffer().append("<!--").append("✦Folder_Index✦.md").append("-->\n\n")
					.append("<style>*{overflow-x:hidden;white-space:nowrap;line-height:150%}")
					.append("a{display:inline-block;width:99%; text-decoration:none;}a,i{color:inherit;}")
					.append("h1{text-align:left;margin-bottom:0px;}h6{text-align:left;border-top:solid 1px;margin-bottom:0.4em; margin-top:0.8em;}")
					.append("p{margin:0px;padding:0px;}</style>").toString());



			buffF.append(new StringBuffer().append("\n<h1> ").append(currentRootFolderName.replace("_", " ")).append("</h1>")
					.append("<h6>").append(getParent()).append("</h6>").append("\n\n").toString());

			// An up-link to the parent folder is offered except for folders directly under
			// /storage.
			if (!getParent().equals("/storage")){
				buffF.append(new StringBuffer().append("&nbsp;").append("<a href=\"..\"><i class=\"fa fa-folder\"></i>..</a><br>").append("\n\n").toString());
			}


			// Entries are sorted case-insensitively. For an unreadable folder list() returns null;
			// the resulting exception sends the catch to return an empty string.
			String list[] = new File(getParent()).list();
			Arrays.sort(list,  String.CASE_INSENSITIVE_ORDER);
			int counter = 0;

			for (int i = 0, len = list.length; i < len; i++) {
				String x = list[i];
				if (new MyFile(getParent(), x).isFile()) {
					// Notes and text files are shown without extension and with underscores as
					// spaces, but link to the converted original name. Default note types get the
					// text-file icon and other text types the generic one.
					if (isDefaultFileExtension(x) || isTextFileExtension(x) ) {

						x = Z.getNameWithoutExtension(x).replace("_", " ");
						if (isDefaultFileExtension(list[i])){
							buffD.append("&nbsp;[:fa-file-text: ");
						}else{
							buffD.append("&nbsp;[:fa-file: ");
						}
						buffD.append(x).append(new StringBuffer().append("](").append($.convertToUrlPath(list[i])).toString()).append(")  \n").toString();

					} else {
						// x still holds the full name here, so other files keep their extension
						// and underscores in both label and link.
						if (isAdditionalExtension(x) || isGraphFileExtension(x)){
							buffA.append("&nbsp;[:fa-file-code-o: ").append(x).append(new StringBuffer().append("](").append($.convertToUrlPath(x)).toString()).append(")  \n").toString();
						}
					}
				} else if (x.charAt(0) != '.') { // hidden entries are not listed
					// Underscores show as spaces in folder names, except the _html folder, which
					// keeps its name.
					if(x.equals("_html") == false){
						x = x.replace("_", " ");
					}


					buffF.append("&nbsp;[:fa-folder: ").append(x).append(new StringBuffer().append("](").append($.convertToUrlPath(list[i])).toString()).append(")  \n").toString();
				}

				// Hidden entries and entries with unlisted extensions are counted too. After the
				// 51st entry the loop stops and the overflow notice below is added.
				counter++;
				if (counter > 50) {
					break;
				}
			}

			resultB.append(buffF.toString());

			if (buffD.length() > 0){
				resultB.append("\n\n\n###### Text Files\n\n").append(buffD);
			}


			if (buffA.length() > 0){
				resultB.append("\n\n\n###### Other Files\n\n").append(buffA);
			}


			if (counter > 50) {
				resultB.append(new StringBuffer().append("\n\n").append("<center>\n\n**Too many files**\n\nPlease use the File Manager on the right... ☺\n\n</center>\n\n").toString());
			}

			// The footer from O.i().getFolderIndexFoote() always ends the page.
			resultB.append(new StringBuffer().append("\n\n").append(O.i().getFolderIndexFoote()).toString());



		} catch (Exception e) {
			// Any failure, such as a missing parent folder, yields an empty page rather than
			// partial output.
			return result;
		}

		result = resultB.toString();

		return result;
	}

	//=========================================================================================================
	private void closeThis(Closeable opened){
		try{
			// opened is null when a stream was never opened. The resulting NullPointerException is
			// swallowed along with any IOException from close, so callers can call this
			// unconditionally in finally blocks.
			opened.close();
		}catch(Throwable ignore){}
	}
}
