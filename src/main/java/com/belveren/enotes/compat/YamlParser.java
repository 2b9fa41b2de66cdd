package com.belveren.enotes.compat;

import g.a.d.t;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class YamlParser {

    private final String source;

    public YamlParser(String string) {
        source = string;
    }

    public final Map<String, List<String>> parse() {
        List extensions = Collections.singletonList(g.a.b.b.a.b_2.c());
        // A new builder with only the one extension is made on each call.
        g.a.e.b_2.b_3 parserBuilder = g.a.e.b_2.a();
        parserBuilder.g(extensions);
        t document = parserBuilder.d().b(source);

        g.a.b.b.a.d_2 yamlVisitor = new g.a.b.b.a.d_2();
        document.a(yamlVisitor);

        // The map is read only after the visitor has walked the whole document.
        Map<String, List<String>> data = yamlVisitor.z();
        return data;
    }
}
