/*
 * Asks for a file name, creates an empty file with that name in the visible directory, then opens
 * it for editing. Before saving, the callback moves the current file directory to the visible one
 * and remembers the old value. If the file still does not exist afterwards, it restores that
 * value.
 */
package com.belveren.enotes.MADialogs;

import com.belveren.enotes.$;
import com.belveren.enotes.D;
import com.belveren.enotes.Drawer;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.O;
import com.belveren.enotes.R;
import com.belveren.enotes.Z;

public class DlgNewFile {

    private D host;
    private Drawer drawer;

    public DlgNewFile(D host){
        this.host = host;
        this.drawer = host.drawer();
    }


    public void show(){
        Z.input(
                host.main(),
                host.main().getString(R.string.dlg_crt_nw_fl),
                host.main().getString(R.string.dlg_ntr_nw_fl_nm),
                new NewFileCallback()
        );
    }

    class NewFileCallback implements Z.InputCallback{
        @Override
        public void onSucess(String fileName) {
            MyFile newFileName = new MyFile(fileName);
            String nn = newFileName.makeAcceptableForFileName();
            String newFileNameWithExtension = "";
            if(MyFile.isDefaultFileExtension(nn)||MyFile.isTextFileExtension(nn)){
                newFileNameWithExtension = nn;
            }else{
                newFileNameWithExtension = nn+O.i().getDefaultFileExtension();
            }

            MyFile f = new MyFile(host.getCurrentVisibleDirectory(), newFileNameWithExtension);
            // Saved before any change so the failure branch below can restore it.
            String previousDirectory = host.getCurrentFileDirectory();
            if (nn != null) {
                host.setCurrentFileDirectory(host.getCurrentVisibleDirectory());
                // An existing file is never overwritten. Because it exists, the block below still
                // opens it, just as it would a new file.
                if (f.exists()) {
                    $.toastL("The file already exists");
                }
                else {
                    f.saveFile(host.main(), "");
                }
            }
            // The order matters: the current file is set before readFile and setTitle read it back
            // through getCurrentFile, and runEdit comes last, after the drawer is refreshed and
            // closed.
            if (f.exists()) {
                host.setCurrentFile(newFileNameWithExtension);
                host.readFile(host.getCurrentFile());
                host.getToolbar().setTitle(host.getCurrentFile());
                drawer.update(true);
                host.getStartDrawerLayout().closeDrawers();
                host.main().runEdit();
            }
            else {
                host.setCurrentFileDirectory(previousDirectory);
                $.toast("Failed to create file");
            }
        }
    }

}
