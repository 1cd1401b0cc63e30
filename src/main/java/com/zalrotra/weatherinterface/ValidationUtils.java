package com.zalrotra.weatherinterface;

import com.zalrotra.d3flipclockweather.ActivityBase;

public class ValidationUtils extends ActivityBase {

    /**
     * Always returns true and needs no activity instance.
     */
    public static boolean isValid() {

        return true;
    }
}
