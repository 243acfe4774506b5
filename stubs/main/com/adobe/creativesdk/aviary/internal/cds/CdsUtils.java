/*
 * Stand-in for the Adobe image editor's content paths (outside code that can't be had): where a
 * pack's icon and items go under the files folder.
 */
package com.adobe.creativesdk.aviary.internal.cds;

public final class CdsUtils {
    private CdsUtils() {
    }

    public static String getPackIconPath(String identifier) {
        return "cds/icons/" + identifier;
    }

    public static String getPackItemsContentPath(String identifier) {
        return "cds/content/" + identifier;
    }
}
