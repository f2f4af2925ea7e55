// Stand-in for Crosswalk's XWalkDecompressor (not served): there is no runtime archive to unpack,
// so every step reports failure.
package org.xwalk.core;

class XWalkDecompressor {

    static boolean isResourceCompressed(String libFile) {
        return false;
    }

    static boolean decompressResource(String libFile, String destDir) {
        return false;
    }

    static boolean extractResource(String libFile, String destDir) {
        return false;
    }
}
