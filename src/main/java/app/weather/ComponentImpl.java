package app.weather;

/**
 * The Component that HourlyForecastAdapter.ComponentBuilder builds, holding its two listeners.
 */
final class ComponentImpl extends Component {
    final StateListener stateListener;
    final ErrorListener errorListener;

    ComponentImpl(StateListener stateListener, ErrorListener errorListener) {
        this.stateListener = stateListener;
        this.errorListener = errorListener;
    }
}
