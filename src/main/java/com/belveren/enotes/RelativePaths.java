package com.belveren.enotes;

import java.io.File;

public class RelativePaths {


    private String stripFileScheme(String path) {
        String withoutFileScheme;
        // The check runs on the decoded path, but the prefix is removed from the raw one.
        if (EnotesApp.decodeUrlPath(path).startsWith("file://")) {
            withoutFileScheme = path.replaceFirst("file://", "");
        } else {
            withoutFileScheme = path;
        }
        return withoutFileScheme;
    }

    /**
     * Returns null when the paths are equal or share no leading segment. Each non-empty segment of
     * first past the common prefix adds "../", so first is treated as a directory: "/x/y" and
     * "/x/z/img.png" give "../z/img.png".
     */
    private String buildRelativePath(String first, String second) {
        StringBuilder relative = null;

        String a = first.replaceAll("\\\\", "/");
        String b = second.replaceAll("\\\\", "/");
        if (!a.equals(b)) {
            String[] as = a.split("/");
            String[] bs = b.split("/");
            int p = -1;
            int sp = Math.min(as.length, bs.length);
            if (sp > 0) {
                for (int i = 0; i < sp; i++) {
                    if (as[i].equals(bs[i]))
                        p = i;
                    else
                        break;
                }
                if (p != -1) {
                    relative = new StringBuilder();

                    for (int i = p + 1; i < as.length; i++) {
                        if (as[i].length() > 0)
                            relative.append("../");
                    }
                    for (int i = p + 1; i < bs.length - 1; i++) {
                        relative.append(bs[i]).append("/");
                    }
                    relative.append(bs[bs.length - 1]);
                }
            }
        }

        String result = null;
        if (relative != null) {
            result = relative.toString();
        }
        return result;
    }

    /**
     * Returns target unchanged when either path is missing on disk, and passes on a null from
     * buildRelativePath.
     */
    public String relativePathIfExists(String fmd1, String target) {

        String fmd  = stripFileScheme(fmd1);
        String path = stripFileScheme(target);

        if (new File(fmd).exists() && new File(path).exists()) {
            return buildRelativePath(fmd, path);
        }

        return target;
    }
}
