package app.weather;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The radar server's access token: RadarTileCache sends it as the Authorization header and asks
 * for a new one (refreshToken) when it is older than two hours.
 */
public final class ApiAuth {

    /** "Bearer TOKEN", or null while no token was given. */
    public static String authorization;

    private ApiAuth() {
    }

    /** Posts the radar user and password (remote config) to the server's token address. */
    public static void refreshToken() {
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("user", config.getNewForecaRadarApiUser());
        params.put("password", config.getNewForecaRadarApiPass());
        String response = RadarTileCache.postForm(config.getNewForecaRadarBaseUrl() + "authorize/token", params);
        try {
            String token = TextUtils.isEmpty(response) ? "" : new JSONObject(response).optString("access_token");
            authorization = TextUtils.isEmpty(token) ? null : "Bearer " + token;
        } catch (Exception e) {
            e.printStackTrace();
            authorization = null;
        }
    }
}
