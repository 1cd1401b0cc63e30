package app.weather;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Disk-cached HTTP GET. A response body is kept in the app's cache dir under its cache key and
 * served from there while it is younger than the given minutes.
 */
public final class CachedRequests {

    private static final String CACHE_DIR = "request_cache";

    /**
     * Minutes a cached response may be reused: 0 when the caller forces a refresh, otherwise the
     * location's update interval.
     */
    public static int getCacheDuration(int updateMinutes, boolean forceRefresh, int provider, boolean background) {
        if (forceRefresh) {
            return 0;
        }
        return Math.max(updateMinutes, 0);
    }

    /**
     * Returns the body of url, from the cache when the entry for cacheKey is younger than
     * cacheMinutes, else from the server (the new body replaces the cache entry). When the server
     * cannot be reached, an older cached body is returned unless ignoreExtendedCacheExpiry is set.
     * timeoutSeconds bounds connecting and reading; the two labels and the provider tag name the
     * request in the log.
     */
    public static InputStream openCachedStream(Context context, URL url, String cacheKey, long cacheMinutes,
                                               long timeoutSeconds, String cacheLabel, String serverLabel,
                                               String providerTag, boolean ignoreExtendedCacheExpiry) throws IOException {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        File cacheFile = new File(dir, cacheKey);
        long ageMillis = System.currentTimeMillis() - cacheFile.lastModified();
        if (cacheFile.exists() && cacheMinutes > 0 && ageMillis < cacheMinutes * 60000L) {
            AppLogger2.logAsync(context, "[req] " + cacheLabel + " " + providerTag + " " + cacheKey);
            return new FileInputStream(cacheFile);
        }

        byte[] body;
        try {
            body = download(context, url, timeoutSeconds);
        } catch (IOException e) {
            if (!ignoreExtendedCacheExpiry && cacheFile.exists()) {
                AppLogger2.logAsync(context, "[req] " + cacheLabel + " (stale) " + providerTag + " " + cacheKey);
                return new FileInputStream(cacheFile);
            }
            throw e;
        }
        AppLogger2.logAsync(context, "[req] " + serverLabel + " " + providerTag + " " + cacheKey);

        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File temp = new File(dir, cacheKey + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (!temp.renameTo(cacheFile)) {
                temp.delete();
            }
        } catch (IOException e) {
            AppLogger2.logAsync(context, "[req] cache write failed " + e.getMessage());
        }
        return new ByteArrayInputStream(body);
    }

    private static byte[] download(Context context, URL url, long timeoutSeconds) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout((int) (timeoutSeconds * 1000L));
            connection.setReadTimeout((int) (timeoutSeconds * 1000L));
            // some servers (NWS) refuse requests without a User-Agent
            connection.setRequestProperty("User-Agent", context.getPackageName());
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url.getHost());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ConditionUtils.copyStream(in, bytes);
            } finally {
                in.close();
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
