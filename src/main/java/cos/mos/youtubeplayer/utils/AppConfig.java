package cos.mos.youtubeplayer.utils;

/**
 * App-wide constants.
 */
public class AppConfig {
    /** Request code of the overlay-permission screen started by PlayVideoActivity. */
    public static int counter = 0x7001;
}
