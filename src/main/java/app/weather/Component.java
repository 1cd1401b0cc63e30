package app.weather;

/**
 * What HourlyForecastAdapter.ComponentBuilder builds: a part that keeps the listeners it was
 * built with for its state changes and errors.
 */
public abstract class Component {

    public interface StateListener {
    }

    public interface ErrorListener {
    }

    public abstract static class Builder {
        public abstract Component build();

        public abstract Builder setErrorListener(ErrorListener errorListener);

        public abstract Builder setStateListener(StateListener stateListener);
    }
}
