/*
 * Static helpers on file names. The name part always comes from File.getName, so any folder prefix
 * is dropped before the last dot is looked for, and both extension helpers split the name at that
 * same dot.
 */
package com.obralix.filemanager.utils;

import java.io.File;

public class PathUtils {

    /** "a/report.pdf" gives "report"; a name without a dot, or with only a leading one, stays whole. */
    public static String getNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The text after the last dot of the name, or null when it has none. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : null;
    }

    /**
     * Rejects an empty name, "." and "..", and any name that holds one of \ / : * ? " < > |.
     */
    public static boolean isValidName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && !name.matches(".*[\\\\/:*?\"<>|].*");
    }
}
