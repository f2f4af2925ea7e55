// Stand-in for material-icon-lib's MaterialDrawableBuilder as written obfuscated (b_2; not served):
// only its IconValue enum (b_3) with the constants the code names.
package net.steamcrafted.materialiconlib;

public final class b_2 {

    /** IconValue */
    public enum b_3 {
        PLAY,
        PAUSE
    }
}
