/*
 * Handles a Graph response: an error message goes to onFailure; otherwise the JSON and access
 * token go to ProfileUtils.putProfileInformation, then the JSON goes to onSuccess.
 */
package app.weather;

import com.facebook.GraphRequest;

import org.json.JSONObject;

public final class AccessTokenCallback implements GraphRequest.b {
	public final LoginCallbacks.Callback callback;
	public final String accessToken;

	public AccessTokenCallback(ProfileCallback callback, String accessToken) {
		this.callback = callback;
		this.accessToken = accessToken;
	}

	@Override
	public final void a(GraphResult response) {
		if (response.getError() != null) {
			callback.onFailure(response.getError().getErrorMessage());
			return;
		}
		JSONObject data = response.getJsonObject();
		// A response with no error and no JSON body throws instead of reaching either callback.
		if (data == null) {
			throw new IllegalStateException("Required value was null.".toString());
		}
		ProfileUtils.putProfileInformation(data, accessToken);
		callback.onSuccess(response.getJsonObject());
	}
}
