// Stand-in for App Theme Engine's ATE (not served): apply leaves the view as it is (see a_2).
package com.afollestad.appthemeengine;

import android.view.View;

public final class ATE {

    public static void apply(View view, String key) {
    }
}
