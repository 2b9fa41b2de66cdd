package com.belveren.enotes;

import java.io.File;

public class RelativePaths {


    private String stripFileScheme(String path) {
        String withoutFileScheme;
        // The scheme test runs on the URL-decoded form, but the prefix is removed from the raw
        // string.
        if (EnotesApp.decodeUrlPath(path).startsWith("file://")) {
            withoutFileScheme = path.replaceFirst("file://", "");
        } else {
            withoutFileScheme = path;
        }
        return withoutFileScheme;
    }

    private String buildRelativePath(String first, String second) {
        StringBuilder relative = null;

        // Backslashes become forward slashes, so both kinds of separator split the same way.
        String firstPath = first.replaceAll("\\\\", "/");
        String secondPath = second.replaceAll("\\\\", "/");
        if (!firstPath.equals(secondPath)) {
            String[] firstParts = firstPath.split("/");
            String[] secondParts = secondPath.split("/");
            int lastCommon = -1;
            int commonLength = Math.min(firstParts.length, secondParts.length);
            if (commonLength > 0) {
                for (int i = 0; i < commonLength; i++) {
                    if (firstParts[i].equals(secondParts[i]))
                        lastCommon = i;
                    else
                        break;
                }
                // Example: "/a/b/c" against "/a/d/e.md" share parts up to "a" at index 1, so "b"
                // and "c" each add "../", then "d/" and "e.md" follow, giving "../../d/e.md".
                if (lastCommon != -1) {
                    relative = new StringBuilder();

                    for (int i = lastCommon + 1; i < firstParts.length; i++) {
                        // Empty parts, as from a trailing or doubled slash, add no step up.
                        if (firstParts[i].length() > 0)
                            relative.append("../");
                    }
                    for (int i = lastCommon + 1; i < secondParts.length - 1; i++) {
                        relative.append(secondParts[i]).append("/");
                    }
                    relative.append(secondParts[secondParts.length - 1]);
                }
            }
        }

        // null comes back for identical paths and for paths whose first parts differ;
        // relativePathIfExists passes that null on.
        String result = null;
        if (relative != null) {
            result = relative.toString();
        }
        return result;
    }

    public String relativePathIfExists(String base, String target) {

        String basePath  = stripFileScheme(base);
        String path = stripFileScheme(target);

        if (new File(basePath).exists() && new File(path).exists()) {
            return buildRelativePath(basePath, path);
        }

        return target;
    }
}
