/*
 * Reads the YAML front matter at the top of a Markdown string into a map from each key to its list
 * of values. parse builds a parser with only the front matter extension, parses the source, and
 * lets YamlFrontMatterVisitor collect the data.
 */
package com.belveren.enotes.compat;

import org.commonmark.ext.front.matter.YamlFrontMatterExtension;
import org.commonmark.ext.front.matter.YamlFrontMatterVisitor;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class YamlParser {

    private final String source;

    public YamlParser(String string) {
        source = string;
    }

    public final Map<String, List<String>> parse() {
        List extensions = Collections.singletonList(YamlFrontMatterExtension.create());
        Parser.Builder parserBuilder = Parser.builder();
        parserBuilder.extensions(extensions);
        Node document = parserBuilder.build().parse(source);

        YamlFrontMatterVisitor yamlVisitor = new YamlFrontMatterVisitor();
        document.accept(yamlVisitor);

        return yamlVisitor.getData();
    }
}
