/*
 * isValid always returns true; the class adds nothing else to BaseActivity.
 */
package com.zalrotra.weatherinterface;

import app.weather.BaseActivity;

public class ValidationUtils extends BaseActivity {

    public static boolean isValid() {

        return true;
    }
}
