// Stand-in for Crosswalk's XWalkEnvironment (not served): the settings org/xwalk/core reads. No
// download source is configured.
package org.xwalk.core;

import java.io.File;

class XWalkEnvironment {

    static boolean is64bitApp() {
        return android.os.Process.is64Bit();
    }

    static String getExtractedCoreDir() {
        return new File(System.getProperty("java.io.tmpdir"), "xwalkcore").getPath();
    }

    static boolean isXWalkVerify() {
        return false;
    }

    static String getXWalkApkUrl() {
        return "";
    }
}
