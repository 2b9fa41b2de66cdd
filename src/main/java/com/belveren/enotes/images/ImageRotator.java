package com.belveren.enotes.images;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.belveren.enotes.R;
import com.belveren.enotes.appcontext.MainScreen;
import com.belveren.enotes.files.NoteFile;
import com.belveren.enotes.preferences.AppPreferences;
import com.belveren.enotes.util.BackgroundTask;
import com.belveren.enotes.util.CacheDirs;
import com.belveren.enotes.util.ImageHtml;
import com.belveren.enotes.util.NoteDeleter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Implementation of the image rotation feature.
 */
public class ImageRotator implements BackgroundTask.TaskCallback, View.OnClickListener {

  private final String fileFullName;
  private NoteFile originalFile;
  private NoteFile pngFile;
  /**
   * Defaults to 90. onClick overwrites it with the angle for the button pressed.
   */
  private int degrees = 90;
  private AlertDialog toShow;
  private final MainScreen appContext;

  /**
   * Construct an object to work with a file specified on the filePath argument
   *
   * @param appContext application context
   * @param filePath   the full path to the image file
   */
  public ImageRotator(MainScreen appContext, String filePath) {
    this.appContext = appContext;
    fileFullName = filePath;
  }

  public void showRotationDialog() {
    // Closing the right drawer is posted to the web view's message queue rather than done inline.
    appContext.getWebView().post(new CloseDrawerTask());
    LinearLayout dialogView = (LinearLayout) appContext.getMain().getLayoutInflater().inflate(R.layout.dlg_rotate, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(appContext.getMain());
    builder.setCancelable(true);
    builder.setTitle("Image rotation");
    builder.setView(dialogView);
    builder.setNegativeButton("Cancel", new CancelClickListener());
    dialogView.findViewById(R.id.left).setOnClickListener(this);
    dialogView.findViewById(R.id.right).setOnClickListener(this);
    dialogView.findViewById(R.id.down).setOnClickListener(this);
    toShow = builder.create();
    toShow.show();
  }

  @Override
  public void onClick(View view) {
    // Left is 270, right is 90 and down is 180 degrees, all clockwise.
    switch (view.getId()) {
      case R.id.left:
        degrees = 270;
        break;
      case R.id.right:
        degrees = 90;
        break;
      case R.id.down:
        degrees = 180;
        break;
    }
    // The dialog is dismissed before the rotation work starts.
    toShow.dismiss();
    rotate();
  }

  /**
   * Rotates the image by the chosen number of degrees and saves the result
   * to a file in the PNG format (the original file name with the .png
   * extension) in the folder where the original file resides.
   * <p/>
   * The work is carried out through BackgroundTask.
   */
  public void rotate() {
    new BackgroundTask(appContext.getActivity(), "Rotating image", this).start();
  }

  @Override
  public void run() {
    originalFile = new NoteFile(fileFullName);
    // Failures are only printed. onComplete then checks whether the result file exists.
    try {
      rotateImage();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onComplete() {
    // The result is expected in the original's folder under the PNG name, e.g. "/p/photo.jpg"
    // gives "/p/photo.png". If no such file exists, or rotation failed before naming it, nothing
    // happens.
    if (pngFile == null) return;
    File resultFile = new File(originalFile.getParent(), pngFile.getName());
    if (resultFile.isFile()) {
      reloadPicture(resultFile.toString());
      // The list state is saved before the update and restored after it so the visible position
      // does not jump.
      Parcelable state = appContext.getNavList().onSaveInstanceState();
      appContext.getFileDrawer().reload(false);
      AppPreferences.getInstance().setSidebarHidden(false);
      appContext.getFileDrawer().highlightPath(resultFile.toString());
      appContext.getNavList().onRestoreInstanceState(state);
      // The quality alert is shown only when the original was not PNG. getExtension lowercases,
      // so ".PNG" counts as PNG too.
      if (!NoteFile.getExtension(originalFile.getName()).equals(".png")) {
        appContext.getRightDrawer().postDelayed(new ShowAlertTask(resultFile), 300);
      }
    }
  }

  private void alertOnFileExtension(File resultFile) {
    AlertDialog.Builder alert_box = new AlertDialog.Builder(appContext.getMain())
        .setIcon(R.drawable.en_alert)
        .setTitle("Image quality alert!")
        .setCancelable(true);

    StringBuffer sb = new StringBuffer();
    String[] lines = {"Epsilon Notes saved the rotated picture in \"", resultFile.getName(),
        "\" with the *PNG* extension to preserve image quality.",
        "\n\nYou can delete the original file \"",
        originalFile.getName(), "\", if you don't need it anymore."};
    for (String s : lines) {
      sb.append(s);
    }
    alert_box.setMessage(sb.toString())
        .setPositiveButton("Okay", new OkayClickListener())
        .setNeutralButton("Delete", new DeleteClickListener())
        .create()
        .show();

    // Reopens the end drawer two seconds after the alert appears.
    new Handler().postDelayed(new DelayedOpenDrawer(), 2000);
  }

  private void rotateImage() throws Exception {
    // The rotated image is written first to the Cache folder under the Epsilon folder, which is
    // created if it is missing.
    NoteFile myDir = new NoteFile(new StringBuffer()
        .append(CacheDirs.INSTANCE.getEpsilonDir())
        .append("/Cache").toString());
    if (!myDir.isDirectory()) {
      myDir.mkdirs();
    }

    // The result name is the original name with its extension replaced by ".png". The cache copy
    // is copied into the original's folder and then deleted.
    pngFile = new NoteFile(myDir, new StringBuffer()
        .append(NoteFile
            .stripExtension(originalFile.getName()))
        .append(".png")
        .toString());

    Bitmap outBmp = rotateBitmap(originalFile.toString(), 90);
    Bitmap.CompressFormat format;
    format = Bitmap.CompressFormat.PNG;
    try {

      FileOutputStream out = new FileOutputStream(pngFile);
      // PNG is lossless, so the encoder ignores the quality value 95.
      outBmp.compress(format, 95, out);
      out.flush();
      out.close();
      outBmp.recycle();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    pngFile.pasteTo(appContext, originalFile.getParent());
    pngFile.delete();
  }

  private void reloadPicture(String input) {
    File picture = new File(input);
    if (picture.isFile()) {
      appContext.getWebView().loadDataWithBaseURL(null, ImageHtml.buildPage(input),
          "text/html", "UTF-8", "about:blank");
      appContext.hideRightDrawer();
    }
  }

  private Bitmap rotateBitmap(String src, float degree) throws Exception {
    // The first decode reads only the dimensions. The same options object is then reused for the
    // full decode.
    BitmapFactory.Options originalOptions = new BitmapFactory.Options();
    originalOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(src, originalOptions);
    Matrix matrix = new Matrix();
    // The angle comes from the degrees field chosen in onClick.
    matrix.postRotate(degrees);
    BitmapFactory.Options options = originalOptions;
    originalOptions.inJustDecodeBounds = false;
    options.inPreferQualityOverSpeed = true;
    // Full-color, unscaled decode at sample size 1, so the output keeps the source resolution; 90
    // and 270 swap width and height.
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inScaled = false;
    options.inSampleSize = 1;
    Bitmap originalBitmap = BitmapFactory.decodeFile(src, options);
    // filter=true smooths pixels during the transform.
    return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
  }

  class CloseDrawerTask implements Runnable {
    @Override
    public void run() {
      appContext.hideRightDrawer();
    }
  }

  class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      toShow.dismiss();
    }
  }

  class ShowAlertTask implements Runnable {
    private final File file;

    @Override
    public void run() {
      alertOnFileExtension(file);
    }

    ShowAlertTask(File file) {
      this.file = file;
    }
  }

  class OkayClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }

  class DeleteClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      NoteDeleter deleter = new NoteDeleter(appContext, originalFile.toString());
      deleter.confirmDelete();
    }
  }

  /**
   * Runs from a Handler after a delay, and runOnUiThread makes sure the drawer is opened on the UI
   * thread.
   */
  class DelayedOpenDrawer implements Runnable {

    @Override
    public void run() {
      appContext.getMain().runOnUiThread(new OpenDrawerAction());
    }

    class OpenDrawerAction implements Runnable {
      @Override
      public void run() {
        appContext.getRightDrawer().openDrawer(Gravity.END);
      }
    }
  }
}
