/*
 * Shared no-op Runnable, the default dismiss callback for lesson dialogs.
 */
package com.belveren.enotes.lessons;

final class EmptyRunnable implements Runnable {
    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    @Override
    public final void run() {
    }
}
