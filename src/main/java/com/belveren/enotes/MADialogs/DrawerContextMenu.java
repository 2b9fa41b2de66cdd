/*
 * Shows the long-press action menu for a drawer entry and runs the chosen action. show loads two
 * tables, one for files and one for folders; row 0 holds action ids and row 1 the labels shown. It
 * adjusts the file table to fit the entry and opens the list that matches the entry's kind.
 * onClick maps the chosen index back through row 0 of the matching table and dispatches on that
 * id, so show must run before onClick.
 */
package com.belveren.enotes.MADialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.belveren.enotes.$;
import com.belveren.enotes.D;
import com.belveren.enotes.DialogDelete;
import com.belveren.enotes.Drawer;
import com.belveren.enotes.ImageRotator;
import com.belveren.enotes.MyFile.MyFile;
import com.belveren.enotes.O;
import com.belveren.enotes.R;
import com.belveren.enotes.Saf;
import com.belveren.enotes.UnZip;
import com.belveren.enotes.Z;
import com.belveren.enotes.Zip;

import java.io.File;

public class DrawerContextMenu implements DialogInterface.OnClickListener {

    private final D host;
    private final Drawer drawer;
    private final int pos;
    /**
     * Copies every element except the one at index into an array one shorter. For example,
     * remove({"a","b","c"}, 1) gives {"a","c"}, and a negative index returns the input unchanged.
     */
    public String[] remove(String[] array, int index) {
        String[] other = new String[array.length-1];
        if ((index < 0) || (index > array.length)) {
            return array;
        }
        else {
            int j = 0;
            for (int i = 0; i < array.length; i++) {
                if (i != index)
                    other[j++] = array[i];
            }
        }
        return other;
    }
    private final String fileFullName;
    private final String filePureName;

    /**
     * Both tables stay null until show fills them, and onClick reads them.
     */
    private String[][] itemsForFiles;
    private String[][] itemsForFolders;

    public DrawerContextMenu(D host, Drawer drawer, String fileFullName, String filePureName, int pos){
        this.host = host;
        this.drawer = drawer;
        this.fileFullName = fileFullName;
        this.filePureName = filePureName;
        this.pos = pos;
    }

    public void show(){

        itemsForFiles = Z.getItemNameAndValue(R.array.context_menu_drawer);
        itemsForFolders = Z.getItemNameAndValue(R.array.context_menu_drawer_folder);

        // For a .zip file, only the first "zip" entry becomes "unzip", in both rows, so its label
        // and id stay paired.
        if (MyFile.getExtension(this.fileFullName).equals(".zip")) {
            for(int i=0; i<itemsForFiles[0].length; i++){
                if(itemsForFiles[0][i].equalsIgnoreCase("zip")){
                    itemsForFiles[0][i] = "unzip";
                    itemsForFiles[1][i] = "Unzip file";
                    break;
                }
            }
        }
        // For a non-image file, "rotate" is removed from both rows at the same index, keeping
        // labels and ids aligned with the positions the dialog reports.
        if (!MyFile.isGraphFileExtension(this.fileFullName)) {
            for(int i=0;i<itemsForFiles[0].length; i++){
                if(itemsForFiles[0][i].equals("rotate")){
                    itemsForFiles[0] = remove(itemsForFiles[0], i);
                    itemsForFiles[1] = remove(itemsForFiles[1], i);
                    break;
                }
            }
        }
        // Directories get the folder list. onClick picks its table by asking isFile, so a regular
        // file and a directory each map the index back through the same table that was shown.
        if (new File(this.fileFullName).isDirectory()) {
            Z.alertDlg(host.main(),
                    $.string(R.string.message_choose_action),
                    itemsForFolders[1],
                    this
            );
        }else {
            Z.alertDlg(host.main(),
                    $.string(R.string.message_choose_action),
                    itemsForFiles[1],
                    this
            );
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String[][] itemsForFiles1 = itemsForFiles;
        String[][] itemsForFolders1 = itemsForFolders;

        String action = "";
        // If the lookup throws, the error is logged and action stays "", which matches no branch
        // below.
        try {

            if (new File(this.fileFullName).isFile()) {
                action = itemsForFiles1[0][which]; // action id
            }
            else {
                action = itemsForFolders1[0][which];
            }

        }
        catch (Throwable error){
            host.console().error(
                    (
                    "This error must not happen.\n" +
                    "If you see this message, please, contact the developer to describe how it happens.\n\n" +
                    "support@notes.example\n\n" +
                    "Thank you!\n\n")
                            +
                    error.toString()
            );
        }

        // The ".." entry ignores every action.
        if(!fileFullName.equalsIgnoreCase("..")){

            // Lowercasing lets ids match the branches whatever their case in the resource array.
            action = action.toLowerCase();

            if(action.equals("rotate")){

                new ImageRotator(host, fileFullName).show();

            }
            else if(action.equals("send")){

                host.getIntentManager().sendAsAttachment(new File(fileFullName).getParent(), new File(fileFullName).getName());

            }
            else if(action.equals("zip")){

                // Every dot in the file's own name becomes an underscore before ".zip" is added,
                // e.g. "/sd.x/a.txt" becomes "/sd.x/a_txt.zip".
                String dirZipName = new StringBuffer().append(new File(new File(fileFullName).getParentFile(), new File(fileFullName).getName().replace(".", "_"))).append(".zip").toString();
                Zip z = new Zip(host, this.fileFullName, dirZipName);
                z.zipFileAtPath();

            }

            else if(action.equals("unzip")){

                UnZip u = new UnZip();
                u.unZipIt(host, drawer, fileFullName, host.getCurrentVisibleDirectory());

            }
            else if(action.equals("export")){

                // Export runs only when O.i().isLicenceGiven() is true; otherwise the choice does
                // nothing.
                if(O.i().isLicenceGiven()){

                    Saf.createFile(host, fileFullName);

                }

            }
            else if(action.equals("delete")){

                new DialogDelete(host, fileFullName).deleteDialog();

            }

            else if(action.equals("rename")){

                // Rename goes by the adapter position given at construction, not by fileFullName.
                new DlgRename(host, drawer).show(pos);

            }

            else if(action.equals("launch")){

                new MyFile(fileFullName).launchAccordingToMime(fileFullName, host.main());
            }

            else if(action.equals("move")){

                // Move and copy work only on files. Both show the paste menu and call setMoving,
                // with true for move and false for copy.
                if(new MyFile(fileFullName).isFile() == false){
                    Toast.makeText(host.main(), "Choose a file!", Toast.LENGTH_SHORT).show();
                }else{
                    host.getPasteMenu().setVisibility(View.VISIBLE);
                    host.setMoving(true, new MyFile(fileFullName));
                }

            }

            else if(action.equals("copyname")){

                $.clipboard("file://"+fileFullName);
                host.snackMAShort("File name copied to clipboard");

            }

            else if(action.equals("copy")){

                if(new MyFile(fileFullName).isFile() == false){
                    Toast.makeText(host.main(), "Choose a file!", Toast.LENGTH_SHORT).show();
                }else{
                    host.getPasteMenu().setVisibility(View.VISIBLE);
                    host.setMoving(false, new MyFile(fileFullName));
                }

            }
        }
    }

}
