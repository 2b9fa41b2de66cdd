/*
 * Lists six icon theme attribute ids in one fixed array order.
 */
package com.belveren.enotes;

public final class ThemeAttrs {

    public static final int[] themeAttrIds = new int[]{
            R.attr.icAdd, R.attr.icOpen, R.attr.icClose, R.attr.icDelete, R.attr.icUp, R.attr.icHome
    };
}
