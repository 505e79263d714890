// Stand-in for the Vitamio player library's io.vov.vitamio.LibsChecker (a customised Vitamio build, not
// served by any registry). The real one makes sure the player's native libraries are unpacked before a
// player screen starts; the stand-in player (MediaPlayer here) is plain Java and needs none.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity ctx) {
        return true;
    }
}
