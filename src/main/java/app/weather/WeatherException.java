/*
 * A checked exception that may carry an ErrorDetail; the no-argument and cause constructors leave
 * errorInfo null.
 */
package app.weather;

public class WeatherException extends Exception {
	public final ErrorDetail errorInfo;

	public WeatherException(ErrorDetail error) {
		errorInfo = error;
	}

	public WeatherException() {
		errorInfo = null;
	}

	public WeatherException(Throwable error) {
		super(error);
		errorInfo = null;
	}

}
