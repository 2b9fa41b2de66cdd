/*
 * Pairs a file with a float position, kept boxed in restore.
 */
package com.belveren.enotes;

import java.io.File;

public class StackClass {
    public File file;
    public Float restore;

    public StackClass(File f, float exactPos) {
        restore = new Float(exactPos);
        file = f;
    }
}
