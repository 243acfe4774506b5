/*
 * Stand-in for the Adobe image editor's output sizes (part of a host program not rebuilt here).
 */
package com.adobe.creativesdk.aviary.internal.headless.utils;

public enum MegaPixels {
    Mp0, Mp1, Mp2, Mp3, Mp4, Mp5
}
