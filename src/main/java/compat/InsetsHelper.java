package compat;

import android.view.WindowInsetsController;

public abstract class InsetsHelper {

    /** Sets or clears the light status and navigation bar bits (24 = both) to the given appearance. */
    public static void applyAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
