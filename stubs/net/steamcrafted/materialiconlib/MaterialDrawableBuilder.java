// Stand-in for material-icon-lib's MaterialDrawableBuilder (not served): only its IconValue enum with
// the constants the code names.
package net.steamcrafted.materialiconlib;

public final class MaterialDrawableBuilder {

    public enum IconValue {
        PLAY_STATUSBAR(IconDrawable.PLAY),
        PAUSE_STATUSBAR(IconDrawable.PAUSE);

        final int shape;

        IconValue(int shape) {
            this.shape = shape;
        }
    }
}
