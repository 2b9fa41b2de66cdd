package com.belveren.enotes.markup.plugin;

import g.a.d.g_2;

import java.util.Map;

public class ImageAttributesTag extends g_2 {

    private final Map<String, String> attributes;

    public ImageAttributesTag(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    protected String k() {
        return "imageAttributes=" + attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
