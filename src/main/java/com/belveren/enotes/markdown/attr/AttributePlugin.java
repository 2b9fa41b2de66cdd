package com.belveren.enotes.markdown.attr;

import com.belveren.enotes.markup.plugin.ImageAttributesTag;

import g.a.d.g_2;
import g.a.d.o;
import g.a.d.t;

import java.util.Map;

public class AttributePlugin implements g.a.f.b.b_2 {

    private AttributePlugin() {
    }

    public static AttributePlugin create() {
        return new AttributePlugin();
    }

    @Override
    public void a(t node, final Map<String, String> attributes) {
        if (node instanceof o) {
            node.a(new g.a.d.a() {
                @Override
                public void m(g_2 node) {

                    if (node instanceof ImageAttributesTag) {
                        ImageAttributesTag attrNode = (ImageAttributesTag) node;
                        for (java.util.Map.Entry<String, String> entry : attrNode.getAttributes().entrySet()) {
                            attributes.put(entry.getKey(), entry.getValue());
                        }
                        attrNode.l();
                    }
                }
            });
        }
    }
}
