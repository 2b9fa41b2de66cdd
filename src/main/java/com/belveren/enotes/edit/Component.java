/*
 * Holds a title, a subtitle and an integer type that never change after construction. Equality and
 * hashing use all three fields, so rows compare by content. Title and subtitle may be null in
 * equals, hashCode and toString.
 */
package com.belveren.enotes.edit;

import java.util.Objects;

public final class Component {
    private final String title;
    private final String subtitle;
    private final int type;

    public Component(String title, String subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Component) {
                Component component = (Component) other;
                // Objects.equals treats two null titles, or two null subtitles, as equal, so
                // components with missing text can still match.
                if (Objects.equals(this.title, component.title) && Objects.equals(this.subtitle, component.subtitle) && this.type == component.type) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.title;
        int subtitleHash = 0;
        int titleHash;
        if (value != null) {
            titleHash = value.hashCode();
        } else {
            titleHash = 0;
        }

        value = this.subtitle;
        if (value != null) {
            subtitleHash = value.hashCode();
        }

        // Combines the fields in the usual 31-multiplier way, with a null string counting as 0.
        // For example, ("a", null, 1) gives (97*31 + 0)*31 + 1 = 93218.
        return (titleHash * 31 + subtitleHash) * 31 + this.type;
    }

    @Override
    public String toString() {
        return "Component(title=" + this.title + ", subtitle=" + this.subtitle + ", type=" + this.type + ")";
    }
}
