/*
 * Static-only helper whose mask names both light bar flags, so an appearance of 0 clears both and
 * other appearance bits stay untouched.
 */
package compat;

import android.view.WindowInsetsController;

public abstract class InsetsHelper {

    /** Sets or clears the light status and navigation bar bits to the given appearance. */
    public static void applyAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
