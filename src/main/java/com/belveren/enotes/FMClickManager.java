package com.belveren.enotes;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.belveren.enotes.MADialogs.DrawerContextMenu;

import java.io.File;

public class FMClickManager implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  D appContext;

  FMClickManager(D appcontext) {
    appContext = appcontext;
    appContext.getEndDrawerList().setOnItemClickListener(this);
    appContext.getEndDrawerList().setOnItemLongClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    int itemType;
    DI currentItem = appContext.getAdapter().getItem(pos);

    itemType = currentItem.gtType();

    // Types 1, 2 and 4 close the start drawer layout's drawers unless O.i().isLockDrawer() is
    // true; types 0 and 3 leave them open.
    if (!O.i().isLockDrawer()) {
      if (itemType == 4 || itemType == 1 ||
          itemType == 2) {
        appContext.getStartDrawerLayout().closeDrawers();
      }
    }
    // copy a file:// link to the clipboard
    if (currentItem.gtType() == 3) {
      File html = new File(appContext.getAdapter().getPath(), currentItem.getName());
      String htmlfile = html.toString();

      $.clipboard(new StringBuffer()
          .append("file://")
          .append(htmlfile)
          .toString());
      $.toast("Link copied to Clipboard");
      O.i().setHomePage(false);

      // picture file
    } else if (currentItem.gtType() == 2) {
      File html = new File(appContext.getAdapter().getPath(), currentItem.getName());
      String htmlfile = html.toString();

      appContext.wvHTML().loadDataWithBaseURL(null, Utils.picHtml(htmlfile), "text/html", "UTF-8", "about:blank");
      appContext.drawer().showing(pos);

      O.i().setHomePage(false);
      // file of type 4
    } else if (currentItem.gtType() == 4) {
      // Types 4 and 1 run the same steps. The file is pushed on the back stack, the visible folder
      // becomes the current file folder, and the name becomes the current file before readFile
      // runs; then changeColor highlights row pos.
      appContext.main().storebackstack(new File(appContext.getCurrentVisibleDirectory(), currentItem.getName()));
      appContext.setCurrentFileDirectory(appContext.getCurrentVisibleDirectory());
      appContext.setCurrentFile(currentItem.getName());
      appContext.readFile(appContext.getCurrentFile());
      FMChangeAdapterItem.changeColor(appContext.getAdapter(), pos);
      // regular file  
    } else if (currentItem.gtType() == 1) {
      appContext.main().storebackstack(new File(appContext.getCurrentVisibleDirectory(), currentItem.getName()));
      appContext.setCurrentFileDirectory(appContext.getCurrentVisibleDirectory());
      appContext.setCurrentFile(currentItem.getName());
      appContext.readFile(appContext.getCurrentFile());
      FMChangeAdapterItem.changeColor(appContext.getAdapter(), pos);
      // directory
    } else if (currentItem.gtType() == 0) {
      if (currentItem.getName().equals("..")) {
        // fall back to /storage if the parent cannot be resolved or read
        File dir = new File("/storage");
        try {
          // getCanonicalFile removes the "..", so "/storage/emulated/0/Notes" with ".." becomes
          // "/storage/emulated/0". An exception is logged and leaves the "/storage" default in
          // place.
          dir = new File(appContext.getCurrentVisibleDirectory(), currentItem.getName()).getCanonicalFile();
        } catch (Throwable e) {
          appContext.console().debug(new StringBuffer()
              .append("Exception 1 in File Manager Click Manager:\n")
              .append(e.toString())
              .toString());
        }
        // The resolved folder is also replaced by the fallback when it is missing, not a folder,
        // or unreadable.
        if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
          dir = new File("/storage");
        }
        appContext.setCurrentVisibleDirectory(dir.toString());
      } else {
        // fall back to the external storage if the folder cannot be resolved or read

        File dir = Environment.getExternalStorageDirectory();

        try {
          dir = new File(appContext.getCurrentVisibleDirectory(), currentItem.getName()).getCanonicalFile();
        } catch (Throwable e) {
          appContext.console().debug(new StringBuffer()
              .append("Exception 2 in File Manager Click Manager:\n")
              .append(e.toString())
              .toString());
        }

        if (!dir.exists() || !dir.isDirectory() || !dir.canRead()) {
          dir = Environment.getExternalStorageDirectory();
        }
        appContext.setCurrentVisibleDirectory(dir.toString());
      }
      // openIndex(true) runs on every folder change, but the list is refreshed here only when
      // O.i().isJumpToIndexFile() is false.
      appContext.main().openIndex(true);
      if (!O.i().isJumpToIndexFile()) {
        appContext.drawer().update(false);
      }
    }
    // Runs for every tap, including taps on an item that matches no type.
    appContext.getFilter().clear();
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

    String name = appContext.getAdapter().getItem(pos).getName();

    // Returning true consumes the long press, so no click follows; the ".." entry gets no menu.
    if (name.equalsIgnoreCase("..")) {
      return true;
    }
    new DrawerContextMenu(appContext, appContext.drawer(),
        new StringBuffer().append(appContext.getCurrentVisibleDirectory()).append(File.separator).toString() + name, name, pos).show();
    return true;
  }

}
