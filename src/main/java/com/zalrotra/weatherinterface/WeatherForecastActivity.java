package com.zalrotra.weatherinterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main forecast screen, where every start of the app lands.
 */
public class WeatherForecastActivity extends AppCompatActivity {
}
