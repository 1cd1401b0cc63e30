/*
 * Caches radar tiles and radar JSON as files in a size-limited disk cache kept in static fields,
 * and does the HTTP work to fill it. initCache must run first: it removes old files, then opens
 * diskCache, which getTile, fetchToCache and fetchRadarJson all dereference. getTile reuses an
 * entry while its file is younger than the given minutes and otherwise downloads through
 * fetchToCache and downloadTo. fetchRadarJson also renews the shared auth token before reading its
 * cached JSON. A separate in-memory index maps zoom and tile coordinates to data, and postForm is
 * an independent form-POST helper.
 */
package app.weather;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONTokener;

import com.bumptech.glide.disklrucache.DiskLruCache;

/**
 * Simple radar tile cache and HTTP fetcher.
 */
public final class RadarTileCache {

    /**
     * Set by initCache and left null if opening the cache fails.
     */
    public static DiskLruCache diskCache;

    /**
     * Keyed by zoom level and then by the zero-padded key from tileKey, so coordinates below 100
     * sort in numeric order.
     */
    private static TreeMap<Integer, TreeMap<String, String>> cacheIndex = new TreeMap<>();

    // Store a tile in the in-memory index.
    public static void putTile(int zoom, int x, int y, String data) {
        // A tile already present at the same zoom and coordinates has its data replaced, and a
        // zoom seen for the first time gets a new inner map.
        if (cacheIndex.containsKey(zoom)) {
            cacheIndex.get(zoom).put(tileKey(x, y), data);
        } else {
            TreeMap<String, String> zoomMap = new TreeMap<>();
            zoomMap.put(tileKey(x, y), data);
            cacheIndex.put(zoom, zoomMap);
        }
    }

    // Delete cached tiles if cache period has elapsed.
    private static void purgeStaleTiles(Context context) {
        // With no stored stamp the default -1 makes the elapsed time enormous, so the first run
        // always clears the directory.
        long lastUse = PreferenceStore.getInstance().getLong(-1, context, "dlc_last_use_millis");
        Calendar currentTime = Calendar.getInstance();
        long now = currentTime.getTimeInMillis();
        // Milliseconds become whole minutes; for example, 7,200,000 ms gives 120.
        long elapsed = ((now - lastUse) / 1000L) / 60L;
        if (elapsed > RemoteConfigManager.getInstance().getRadarTileCachingPeriod()) {
            try {
                String cacheDir = getCacheDir(context);
                File dir = new File(cacheDir);
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (String child : children) {
                        new File(dir, child).delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The stamp is rewritten on every call, whether or not files were deleted, so the period
        // counts from the last initCache.
        PreferenceStore.getInstance().putLong(now, context, "dlc_last_use_millis");
    }

    private static DiskLruCache.Value fetchToCache(Context context, String key, String urlString) {
        try {
            // DiskLruCache returns no editor while another edit of the same key is open, and then
            // nothing is downloaded and null is returned.
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                boolean ok;
                // The file stream is closed by try-with-resources before commit, so the committed
                // file is complete.
                try (OutputStream os = new FileOutputStream(editor.getFile(0))) {
                    ok = downloadTo(context, urlString, os);
                }
                if (ok) {
                    // After commit the entry is read back so that the caller gets a readable
                    // value; if it is missing, the method falls through to return null.
                    editor.commit();
                    DiskLruCache.Value snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        return snapshot;
                    }
                } else {
                    // Abort drops the partly written file instead of committing it.
                    editor.abort();
                }
            }
            // Reached only when no value is returned, that is, with no editor, a failed download
            // or a missing value after commit.
            diskCache.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static boolean downloadTo(Context context, String urlString, OutputStream os) {
        // Logged once for each download attempt, before connecting, whether or not it succeeds.
        Analytics.getInstance(context).logEvent(context, "ca_network", "radar_tile_server", "radar");
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // The Authorization header is sent only when a token is held.
            if (!TextUtils.isEmpty(ApiAuth.authorization)) {
                conn.setRequestProperty("Authorization", ApiAuth.authorization);
            }
            conn.connect();
            // A 401 reply gives false so the caller aborts the edit, and codes of 400 or more make
            // getInputStream throw, which also ends in false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return false;
            }
            InputStream is = conn.getInputStream();
            ConditionUtils.copyStream(is, os);
            is.close();
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static DiskLruCache.Value getTile(Context context, URL url, long cacheMinutes, String fileName) throws IOException {
        try {
            String cacheDir = getCacheDir(context);
            // Builds the path of the entry's first value file, the key plus ".0" in the cache
            // directory, only to read its modification time. For a hex key such as an md5Hex
            // result, the encoding changes nothing.
            String filePath = new File(cacheDir + File.separator).getAbsolutePath() + File.separator
                    + URLEncoder.encode(fileName.replace("*", ""), "UTF-8") + ".0";
            if (filePath.trim().equals("")) {
                return null;
            }
            DiskLruCache.Value snapshot = diskCache.get(fileName);
            File file = new File(filePath);
            if (snapshot != null && file.exists()) {
                Date fileTime = new Date(file.lastModified());
                // The age is in whole minutes; a file written 12.5 minutes ago gives 12, which
                // with cacheMinutes of 10 forces a new download.
                int stale = (int) ((System.currentTimeMillis() - fileTime.getTime()) / 60000L);
                if (stale >= cacheMinutes) {
                    // When a stale entry fails to download again, null is returned instead of the
                    // old snapshot.
                    return fetchToCache(context, fileName, url.toString());
                }
                Analytics.getInstance(context).logEvent(context, "ca_network", "radar_tile_cache", "radar");
                return snapshot;
            }
            // A missing entry or a missing file both lead to a fresh download.
            return fetchToCache(context, fileName, url.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getCacheDir(Context context) {
        // Tiles live in a "cache" folder under the app's external files directory.
        return context.getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "cache";
    }

    public static TreeMap<Integer, TreeMap<String, String>> getIndex() {
        // Returns the shared map itself, so changes made by callers change the index.
        return cacheIndex;
    }

    /**
     * Joins the pairs with "&" and encodes each key and value as UTF-8 form data, so {"a":"x y"}
     * becomes "a=x+y". The order follows HashMap iteration.
     */
    private static String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    public static JSONObject fetchRadarJson(Context context, String url) {
        try {
            // The key is fixed, so every radar JSON request shares one cache entry whatever the
            // url.
            String tileFile = md5Hex("radar");
            long lastGet = PreferenceStore.getInstance().getLong(-1, context, "token_last_get__millis");
            Calendar currentTime = Calendar.getInstance();
            long now = currentTime.getTimeInMillis();
            // The token is refreshed after more than 120 minutes, or when none is held (it lives
            // only in memory, so a restart loses it); the stamp is saved on each refresh, so the
            // gap is measured from the previous refresh.
            long period = ((now - lastGet) / 1000L) / 60L;
            if (period > 120 || ApiAuth.authorization == null) {
                ApiAuth.refreshToken();
                PreferenceStore.getInstance().putLong(now, context, "token_last_get__millis");
            }

            // The radar JSON is reused for 10 minutes before it is downloaded again.
            DiskLruCache.Value snapshot = getTile(context, new URL(url), 10L, tileFile);
            // A null snapshot makes readJson throw inside its try, so the result is then null.
            return readJson(snapshot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String tileKey(int x, int y) {
        // Coordinates below 10 are padded to two digits: (3,12) gives "03,12", (12,4) gives
        // "12,04", and (3,4) gives "03,04".
        if (x < 10 && y >= 10) {
            return "0" + x + "," + y;
        }
        if (x >= 10 && y < 10) {
            return x + ",0" + y;
        }
        if (x < 10 && y < 10) {
            return "0" + x + ",0" + y;
        }
        return x + "," + y;
    }

    public static String md5Hex(String s) {
        try {
            // Uses the platform default charset for the bytes, and each byte becomes two hex
            // digits, for 32 characters in all.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Bytes below 0x10 give a single hex digit, such as 0x0A giving "a", so a leading
                // "0" keeps it as "0a".
                if (h.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal hashCode of the string if MD5 is unavailable.
            return String.valueOf(s.hashCode());
        }
    }

    public static void initCache(Context context) {
        try {
            // Old files are removed before the cache is opened on the same directory.
            purgeStaleTiles(context);
            File cacheDir = new File(getCacheDir(context) + File.separator);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The app version is passed to DiskLruCache.open, which drops the existing entries
            // when the version differs from the one stored in its journal; 1 is used if the lookup
            // fails.
            int versionCode = 1;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // One value per entry and a limit of 20 MiB, or 20,971,520 bytes.
            diskCache = DiskLruCache.open(cacheDir, versionCode, 1, 20L * 1024 * 1024);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends an HTTP POST request to a URL.
     *
     * @param stringUrl    Target URL.
     * @param postDataParams Request parameters.
     * @return The server's response.
     */
    public static String postForm(String stringUrl, HashMap<String, String> postDataParams) {
        URL url;
        // Stays "" when the reply is not 200 or any step throws.
        String response = "";
        HttpURLConnection conn = null;
        try {
            url = new URL(stringUrl);

            conn = (HttpURLConnection) url.openConnection();
            // Both connect and read wait at most 15 seconds.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(postDataParams));

            writer.flush();
            // Closing the writer also closes os, so the next close has no effect.
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without their line breaks.
                        response += line;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static JSONObject readJson(DiskLruCache.Value snapshot) {
        // Reads the entry's first value file, adding "\n" back after each line.
        try (InputStream is = new FileInputStream(snapshot.getFile(0))) {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                sb.append(inputStr);
                sb.append("\n");
            }
            String data = sb.toString();

            // parse the response and return it
            JSONTokener t = new JSONTokener(data);
            // The text must hold a JSON object; an array or invalid JSON throws and gives null.
            return new JSONObject(t);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
