package com.belveren.enotes.markup.plugin;

import com.belveren.enotes.markdown.attr.AttributePlugin;
import com.belveren.enotes.markdown.attr.BraceAttributes;

import g.a.a;
import g.a.f.b.h;

/**
 * Extension registering the attribute parser part and the attribute provider.
 */
public class MarkupPluginFactory implements g.a.e.b_2.c_2, h.c_2 {

    private MarkupPluginFactory() {
    }

    public static a create() {
        return new MarkupPluginFactory();
    }

    @Override
    public void a(h.b_2 renderers) {
        renderers.f(it -> AttributePlugin.create());
    }

    @Override
    public void b(g.a.e.b_2.b_3 tags) {
        tags.f(new BraceAttributes());
    }
}
