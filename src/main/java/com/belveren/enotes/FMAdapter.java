/*
 * Builds each row of the file list from a DI item. The name gets zero-width spaces so long names
 * can wrap at dots and underscores, and it is colored and styled by the item's type. The row also
 * gets the item's icon and background color, plus a date-and-size line and a file preview when the
 * O.i() flags allow them. Rows are recycled through a ViewHolder kept in the view's tag, which is
 * why the typeface and visibilities are set again on every call. The stored path locates files for
 * previews and is read by other classes through getPath.
 */
package com.belveren.enotes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveren.enotes.MyFile.MyFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FMAdapter extends ArrayAdapter<DI> {

  private static final int DARKER = 0xFF657B83;
  private static final int HIDDEN = 0xFF93A1A1;
  private static final SimpleDateFormat DATE =
      new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  private final Activity mContext;
  private final ArrayList<DI> mItemsArray;

  private final String mPath;

  /**
   * Keeps the caller's list by reference, the same list given to ArrayAdapter, so getItem and
   * getCount read it directly.
   */
  public FMAdapter(Activity context, ArrayList<DI> al, String path) {
    super(context, R.layout.drawer_list_item, al);
    mPath = path;
    mContext = context;
    mItemsArray = al;
  }

  @Override
  public DI getItem(int position) {
    return mItemsArray.get(position);
  }

  @Override
  public int getCount() {
    return mItemsArray.size();
  }

  public String getPath() {
    return mPath;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    DI currentItem = getItem(position);
    if (currentItem == null) {
      return null;
    }

    final int type = currentItem.gtType();

    // A zero-width space goes before each dot and after each underscore as a wrap point. For
    // example, "my_note.txt" becomes 13 characters: "my_", a space, "note", a space, then ".txt".
    SpannableString span = new SpannableString(
        currentItem.getName().replace(".", "\u200B.").replace("_", "_\u200B"));
    final View rowView;
    final ViewHolder viewHolder;

    // findViewById runs only when a row is inflated; a recycled view brings its holder back from
    // the tag.
    if (convertView == null) {
      LayoutInflater inflater = mContext.getLayoutInflater();
      rowView = inflater.inflate(R.layout.drawer_list_item, null, true);
      viewHolder = new ViewHolder(rowView);
      rowView.setTag(viewHolder);

    } else {
      rowView = convertView;
      viewHolder = (ViewHolder) rowView.getTag();
    }
    // for item types 1, 4 and 0 make the underscores darker
    if (type == 1 || type == 4 || type == 0) {
      for (int i = 0; i < span.length(); i++) {
        if (span.charAt(i) == '_') {
          span.setSpan(new ForegroundColorSpan(DARKER),
              i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }
    // make the extension darker
    if (type != 0) {
      // The inserted space sits before the dot, so the span colors just the extension. In the
      // example the dot is at index 9, and 9 to 13 covers ".txt"; a name without a dot gets no
      // span.
      int dot = span.toString().lastIndexOf('.');
      if (dot > -1) {
        span.setSpan(new ForegroundColorSpan(DARKER),
            dot, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    viewHolder.name.setText(span);

    // Colors are set only when O.i().isShowHidden() is true: names starting with a dot, except
    // "..", turn gray, and all others turn white.
    if (O.i().isShowHidden()) {
      if (currentItem.getName().startsWith(".") &&
          !currentItem.getName().equals("..")) {
        viewHolder.name.setTextColor(HIDDEN);        // gray
        viewHolder.icon.setColorFilter(HIDDEN);  // gray
      } else {
        viewHolder.name.setTextColor(Color.WHITE);
        viewHolder.icon.setColorFilter(Color.WHITE);
      }
    }

    viewHolder.icon.setImageResource(currentItem.getIcon());

    // set the item's line background color (transparent/faded)
    rowView.setBackgroundColor(currentItem.getColor());

    // set the style (bold/italic/regular)
    viewHolder.name.setTypeface(null, Typeface.NORMAL);

    // The normal typeface set just above clears any bold left on a recycled row; rows whose icon
    // is en_replay1 become bold italic.
    if (currentItem.getIcon() == R.drawable.en_replay1) {
      viewHolder.name.setTypeface(null, Typeface.BOLD_ITALIC);
    }

    if (type == 0) {
      viewHolder.name.setTypeface(null, Typeface.BOLD);
      viewHolder.time.setVisibility(View.GONE);
      viewHolder.description.setVisibility(View.GONE);
      viewHolder.icon.setVisibility(View.VISIBLE);
    } else {
      if (O.i().isShowLastModified()) {
        viewHolder.time.setVisibility(View.VISIBLE);

        // Below 1024 the size shows as whole bytes, below 1 MiB as KiB with two decimals, and
        // otherwise as MiB; for example, 1536 gives "1.50 KiB".
        float fsize = currentItem.getSize();
        String message;
        if (fsize < 1024)
          message = String.format("%.0f B", new Float(fsize));
        else if (fsize < 1024 * 1024)
          message = String.format("%.2f KiB", new Float(fsize / 1024));
        else
          message = String.format("%.2f MiB", new Float(fsize / (1024 * 1024)));

        message = new StringBuffer()
            .append(DATE.format(new Long(currentItem.getLastModified())))
            .append("   ")
            .append(message).toString();
        viewHolder.time.setText(message);
      } else {
        viewHolder.time.setVisibility(View.GONE);
      }
      // For types 1 and 4 with previews enabled, the file at mPath plus the item name is read from
      // disk on every bind.
      if ((type == 1 || type == 4) &&
          O.i().isShowPreview()) {
        viewHolder.description.setVisibility(View.VISIBLE);
        MyFile tlFile = new MyFile(mPath, currentItem.getName());
        viewHolder.description.setText(tlFile.readFilePreview());
      } else {
        viewHolder.description.setVisibility(View.GONE);
      }
    }

    return rowView;
  }

  private class ViewHolder {

    TextView name;
    TextView description;
    ImageView icon;
    TextView time;

    ViewHolder(View view) {
      name = (TextView) view.findViewById(R.id.text1);
      description = (TextView) view.findViewById(R.id.brief_content);
      icon = (ImageView) view.findViewById(R.id.dv_icon);
      time = (TextView) view.findViewById(R.id.datestamp);
    }
  }
}
