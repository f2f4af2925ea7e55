/*
 * Ad placement of the native ads in the player's lists (Facebook Audience Network; the stand-in
 * answers every placement with a placeholder ad).
 */
package com.elremex.musicplayer.util;

public class AdIds {

    public static String placementId = "native-placeholder";
}
