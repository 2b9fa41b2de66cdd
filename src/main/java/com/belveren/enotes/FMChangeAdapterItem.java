package com.belveren.enotes;

// Highlights the selected line in the file manager and resets
// the background colors of the other lines

public class FMChangeAdapterItem {

  // restore the original background color by item type
  public static void changeColor(FMAdapter adapter, int pos) {
    // Resets every non-directory item to the default color for its type, then highlights pos. Type
    // 0 items keep whatever color they already have. pos must be a valid index.
    for (int i = 0; i < adapter.getCount(); i++) {
      DI currentItem = adapter.getItem(i);
      if (currentItem.gtType() != 0) {
        if (currentItem.gtType() == 1) {
          currentItem.stColor(0x20000000);
        } else if (currentItem.gtType() == 2) {
          currentItem.stColor(0x40010000);
        } else if (currentItem.gtType() == 3) {
          currentItem.stColor(0x400000ff); // blue
        } else if (currentItem.gtType() == 4) {
          currentItem.stColor(0x40fe0000); // red
        }
      }
    }
    // make the selected item highlighted
    adapter.getItem(pos).stColor(0xa03f3642);
    // Redraws the list so the new colors appear.
    adapter.notifyDataSetChanged();
  }
}
