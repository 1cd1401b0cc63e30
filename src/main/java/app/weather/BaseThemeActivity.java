package app.weather;

import com.zalrotra.d3flipclockweather.AppCompatActivityBase;

/**
 * Base of the screens that draw their own themed header instead of the toolbar (the premium
 * screens): the app's locale, no toolbar handling.
 */
public class BaseThemeActivity extends AppCompatActivityBase {
}
