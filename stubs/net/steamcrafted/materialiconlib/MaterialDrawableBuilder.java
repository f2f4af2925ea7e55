// Stand-in for material-icon-lib's MaterialDrawableBuilder (not served): only its IconValue enum with
// the constants the code names.
package net.steamcrafted.materialiconlib;

public final class MaterialDrawableBuilder {

    public enum IconValue {
        PLAY_STATUSBAR,
        PAUSE_STATUSBAR
    }
}
