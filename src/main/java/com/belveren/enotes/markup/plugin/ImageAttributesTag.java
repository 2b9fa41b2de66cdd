/*
 * Custom node holding an image's attribute map. AttributePlugin copies the map into the rendered
 * tag and unlinks this node. The map is stored as given, not copied.
 */
package com.belveren.enotes.markup.plugin;

import org.commonmark.node.CustomNode;

import java.util.Map;

public class ImageAttributesTag extends CustomNode {

    private final Map<String, String> attributes;

    public ImageAttributesTag(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    protected String toStringAttributes() {
        return "imageAttributes=" + attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
