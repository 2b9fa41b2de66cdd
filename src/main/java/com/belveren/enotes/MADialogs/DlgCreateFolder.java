/*
 * Asks for a folder name and creates that folder inside the directory currently shown. The
 * constructor opens the prompt right away, passing a FolderNameCallback to Z.input. When onSucess
 * receives the entered name, the callback turns it into an acceptable file name, makes the
 * directory and reports the outcome.
 */
package com.belveren.enotes.MADialogs;

import android.content.Context;

import com.belveren.enotes.$;
import com.belveren.enotes.D;
import com.belveren.enotes.Drawer;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.R;
import com.belveren.enotes.Z;

public class DlgCreateFolder {

    private D host;
    private Context context;
    private Drawer drawer;

    /**
     * Constructing the object is enough to open the prompt; unlike DlgNewFile, there is no
     * separate show call.
     */
    public DlgCreateFolder(D host, Drawer drawer){
        context = host.main();
        this.host = host;
        this.drawer = drawer;
        dialogCreateFolder();
    }

    private void dialogCreateFolder(){

        Z.input(
                host.main(),
                context.getString(R.string.dlg_create_folder),
                context.getString(R.string.dlg_etr_nw_fldr_nm),
                new FolderNameCallback()
        );

    }

    class FolderNameCallback implements Z.InputCallback{
        @Override
        public void onSucess(String folderName) {
            MyFile folderNameMyFile = new MyFile(folderName);
            String nn = folderNameMyFile.makeAcceptableForFileName();
            // A null result from makeAcceptableForFileName skips everything, so no directory is
            // made and the drawer is not refreshed.
            if (nn != null) {
                MyFile newFolder = new MyFile(host.getCurrentVisibleDirectory(), nn);
                newFolder.mkDir();
                // Success is judged by existence after mkDir, so a folder that already existed is
                // also reported as a success.
                if(newFolder.exists()){
                    $.toast($.string(R.string.success));
                }else{
                    $.toast($.string(R.string.msg_fail));
                }
                drawer.update(false);
            }
        }
    }


}
