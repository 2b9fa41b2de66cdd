/*
 * sortAndAdd sorts the given list in place, then appends it after existing items.
 */
package com.belveren.enotes;

import java.util.ArrayList;
import java.util.Collections;

public class DiArray extends ArrayList<DI> {

    public void sortAndAdd(DiArray toAdd){
        Collections.sort(toAdd);
        this.addAll(toAdd);
    }
}
