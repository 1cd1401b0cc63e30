package app.weather

/**
 * The minute forecast screen's component. The screen has no injected fields: its view model is
 * built by ViewModelFactories, so inject has nothing to set.
 */
interface MinuteForecastInjector {
    fun inject()
}
