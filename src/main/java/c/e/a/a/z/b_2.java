/*
 * Declares three callbacks: one takes four int bounds, one a Drawable, and one returns a boolean.
 */
package c.e.a.a.z;

import android.graphics.drawable.Drawable;

public interface b_2 {
    void a(int left, int top, int right, int bottom);
    void b(Drawable drawable);
    boolean c();
}
