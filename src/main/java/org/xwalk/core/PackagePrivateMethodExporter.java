/*
 * Gives a public static entry point that forwards to XWalkEnvironment's 64-bit app check.
 */
package org.xwalk.core;

public class PackagePrivateMethodExporter {
    public static boolean is64bitApp() {
        return XWalkEnvironment.is64bitApp();
    }
}
