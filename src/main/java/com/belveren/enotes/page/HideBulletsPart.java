package com.belveren.enotes.page;

import com.belveren.enotes.files.CssResource;
import com.belveren.enotes.files.ScriptTag;

/**
 * I insert the css style and java script to hide article bullets.
 *
 * @param enabled  Insert the css style and java script only if true.
 */
public final class HideBulletsPart {
    private final boolean enabled;

    /**
     * constructor.
     */
    public HideBulletsPart(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The hide_bullets.css style and java script text, if enabled.
     */
    public String toString() {
        return this.enabled ? (new CssResource("hide_bullets.css").toString() + new ScriptTag("hide_bullets.js").toString()): "";
    }

}
