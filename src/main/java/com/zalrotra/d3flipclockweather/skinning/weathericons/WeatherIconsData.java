/*
 * Builds the list of weather icon packs the app offers by parsing a JSON array from remote
 * configuration and comparing it with a JSON array written inline in the code. loadIconPacks
 * parses both strings with one Gson instance into lists of WeatherIconsPack. It prefers the remote
 * list unless that list is missing or holds fewer entries than the inline one. A remote string
 * that is not valid JSON is logged through Timber and answered with the inline list. Nothing is
 * kept between calls, so each call reads the remote value again and parses both strings again.
 */
package com.zalrotra.d3flipclockweather.skinning.weathericons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import timber.log.Timber;
import app.weather.RemoteConfigManager;

/**
 * Has no fields or constructors of its own and nothing is cached here, so the one static method
 * needs no setup. Every call repeats the remote read and both Gson parses, and each call returns a
 * freshly parsed list, so a caller that changes the returned list does not affect later calls.
 */
public final class WeatherIconsData {

    /**
     * Returns a raw List whose elements are WeatherIconsPack objects built by Gson through the
     * TypeToken below. The result is the remote list, the inline default list, or null. Null is
     * returned only when the inline JSON itself fails with JsonSyntaxException, because
     * defaultPacks is still null when the catch runs. Exceptions other than JsonSyntaxException
     * are not caught here and reach the caller.
     */
    public static List loadIconPacks() {
        // Assigned only by the remote parse, and replaced by the defaults when the size check
        // below or a parse error calls for it.
        List packs = null;
        // Declared outside the try so the catch can fall back to it.
        List defaultPacks = null;
        // The try covers building the inline string, the remote read and both parses, but the
        // catch below handles only JsonSyntaxException. A JsonIOException from Gson, or any
        // runtime exception thrown by RemoteConfigManager, leaves the method without a fallback
        // list.
        try {
            // Inline fallback array of sixteen objects that all share the same keys, such as
            // packageName, the two preview images, the colour strings, footerText, the boolean
            // flags, themeNo, version and moduleName. Gson matches each key to a WeatherIconsPack
            // field of the same name. The number of entries here is also the threshold the remote
            // list must reach: with sixteen, a remote list of fifteen is rejected. Adding or
            // removing an entry therefore changes which remote lists are accepted. The text must
            // stay valid JSON, since a syntax error here makes the method return null.
            String defaultJson = "[\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.tiempo\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/36-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/36-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"a9acb7\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Tiempo\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 36,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackTiempo\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.bonjo\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/51-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/51-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"0d3d65\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Bonjo\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 51,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackBonjo\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.excentric\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/37-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/37-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"31a0a4\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Excentric\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 37,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackExcentric\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.yogi\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/53-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/53-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"5b4d6a\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Yogi\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 53,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackYogi\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.signal\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/39-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/39-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"1f041d\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Signal\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 39,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackSignal\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.fluffy\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/49-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/49-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"457b80\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Fluffy\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 49,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackFluffy\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.caramel\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/47-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/47-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"55078b\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Caramel\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 47,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackCaramel\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.spacey\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/46-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/46-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"3b3c47\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Spacey\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 46,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackSpacey\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.candy\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/48-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/48-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"bd2368\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Candy\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 48,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackCandy\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.boju.a01\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/35-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/35-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"003984\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Boju\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 35,\n" +
                    "    \"requiresPremium\": false,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackBoju\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.eclipse\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/58-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/58-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"0c1337\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Eclipse\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 58,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackEclipse\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.livo\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/59-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/59-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"4d712b\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Livo\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 59,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackLivo\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.miconx1\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/68-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/68-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"247d7d\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Micon X\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 68,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackMiconX1\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.micon.beatb\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/67-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/67-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"26518c\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Micon Beat B\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 67,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackBeatB\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.micona\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/60-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/60-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"784e6f\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Micon A\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 60,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackMiconA\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"packageName\": \"com.zalrotra.weather.icons.magik\",\n" +
                    "    \"previewImage\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/50-preview.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"previewImageSquare\": \"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/50-preview-square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN\",\n" +
                    "    \"backColor\": \"162976\",\n" +
                    "    \"headerBackColor\": \"00000000\",\n" +
                    "    \"headerTextColor\": \"ffffffff\",\n" +
                    "    \"footerBackColor\": \"00000000\",\n" +
                    "    \"footerTextColor\": \"ffffffff\",\n" +
                    "    \"footerText\": \"Magik\",\n" +
                    "    \"isWhiteBased\": false,\n" +
                    "    \"themeNo\": 50,\n" +
                    "    \"requiresPremium\": true,\n" +
                    "    \"isAnimated\": false,\n" +
                    "    \"isFeatured\": false,\n" +
                    "    \"version\": 1,\n" +
                    "    \"moduleName\": \"iconPackMagik\"\n" +
                    "  }\n" +
                    "]";

            // The remote value is read before either parse, and it is parsed only after the
            // defaults. If the remote string holds no JSON value, Gson returns null and the null
            // branch below hands back the defaults. If the remote string is malformed, the
            // defaults are already parsed when the exception is thrown, so the catch can still
            // return them.
            String json = RemoteConfigManager.getInstance().getWeatherIconsJsonV2();

            // A GsonBuilder with no options behaves like a plain Gson instance, so JSON keys must
            // match WeatherIconsPack field names exactly. Unknown keys in either array are
            // skipped, and keys that are absent leave the field at its Java default, such as
            // false, 0 or null. The same instance is reused for both parses.
            Gson gson = new GsonBuilder().create();

            // default packs bundled with the app
            defaultPacks = gson.fromJson(
                    defaultJson,
                    new TypeToken<List<WeatherIconsPack>>(){}.getType());
            // remote packs; used unless there are fewer of them than default packs
            packs = gson.fromJson(json, new TypeToken<List<WeatherIconsPack>>(){}.getType());

            // Gson returns null when the remote string is null or empty, so this check is what
            // separates a missing remote value from a parsed list. A remote "[]" is not null. It
            // parses to an empty list and is handled by the size check instead.
            if (packs != null) {
                // Only the counts are compared, not the contents. With the sixteen inline entries,
                // a remote list of 12 gives 12 < 16 and is replaced. A remote list of 16 or 20 is
                // kept as it is, even if it lacks some inline packs or lists them in another
                // order. An empty remote array gives 0 < 16 and falls back to the defaults.
                if (packs.size() < defaultPacks.size()) {
                    // The whole remote list is discarded rather than merged, so any remote-only
                    // packs in a short list are lost for this call.
                    packs = defaultPacks;
                }
            } else {
                // no remote packs; return default
                return defaultPacks;
            }
        } catch (JsonSyntaxException e) {
            // Logs the exception at error level through Timber. The log does not say whether the
            // inline or the remote string failed. Because the defaults are parsed first, a failure
            // that reaches this point with defaultPacks set came from the remote string.
            Timber.e(e);
            // If the inline parse was the one that failed, defaultPacks is still null and the
            // method returns null. If the remote parse failed, the already parsed defaults are
            // returned.
            packs = defaultPacks;
        }

        // Reached with the remote list when it has at least as many entries as the defaults, with
        // the defaults after the size check replaced it, or with whatever the catch assigned. The
        // null remote case returns earlier inside the try and never arrives here.
        return packs;
    }
}
