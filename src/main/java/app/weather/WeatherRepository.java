/*
 * Stores the user's list of locations in an XML file, and fetches weather alerts and air-quality
 * forecasts for one location. Saving serializes every location into a temp file, deletes the
 * target, and then moves the temp file into place. Loading parses the target with a SAX handler,
 * falls back to a leftover temp file or a copied .lll file, and asks for fresh data when the first
 * location has no conditions. Each fetch builds a request URL, reads the body through a caching
 * layer and parses the JSON, returning null on failure. The static save and load methods lock on
 * the class, while getAlerts and getAirQuality lock on the instance, so the two groups do not
 * exclude each other.
 */
package app.weather;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.internal.ChannelFlowKt;
import kotlinx.coroutines.internal.Symbol;

public class WeatherRepository {

    public static final int[] weatherConditionIdAttr = {R.attr.weatherView_weatherConditionId};

    private static final Symbol conditionFalseTag = new Symbol("CONDITION_FALSE");

    /**
     * isBackup selects the target file (lb.lin in the external directory, or locations.xml in the
     * private one), but the temp file is always ltmp in the private directory. A null or empty
     * list writes nothing and leaves any existing file as it is.
     */
    public static synchronized void saveLocations(Context context,
                                                  LocationSettings myManualLocations, boolean isBackup) {
        AppLogger2.logAsync(context, "[mloc] save");

        if (myManualLocations == null) {
            AppLogger2.logAsync(context, "[mloc] myManualLocations.save - object is null, exiting");
            return;
        } else {
            if (myManualLocations.getCount() == 0) {
                AppLogger2.logAsync(context, "[mloc] Locations count = 0, exiting.");
                return;
            }
        }

        File xmlFilePath = getLocationsFile(context, isBackup);
        File tempFilePath = new File(getLocationsDir(context, false), "ltmp");
        try {
            if (!tempFilePath.exists()) {
                tempFilePath.mkdirs();
            }
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error creating dirs " + e.getMessage());
        }

        // Any old temp file is removed so that the write starts from an empty file; if the new
        // file cannot be created, the save stops before the target is touched.
        try {
            if (tempFilePath.exists()) {
                tempFilePath.delete();
            }
            tempFilePath.createNewFile();
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error creating tmp file " + e.getMessage());
            return;
        }

        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(tempFilePath);
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error creating tmp file " + e.getMessage());
            return;
        }

        try {

            String namespace = null;
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(outputStream, "UTF-8");

            xml.startDocument(namespace, Boolean.valueOf(true));
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xml.startTag(namespace, "locations");
            // Locations are written in index order, each as one location element inside a single
            // locations root.
            for (int i = 0; i < myManualLocations.getCount(); i++) {
                Location2 myLocation2 = myManualLocations.getLocation(i);
                writeLocationRecord(context, myLocation2, xml);
            }

            xml.endTag(namespace, "locations");

            xml.endDocument();
            xml.flush();

            // The stream is closed before the move so that all bytes reach the file. The target is
            // deleted only after a complete write, so an error earlier in this block leaves the
            // previous file in place.
            outputStream.close();

            if (xmlFilePath.exists()) {
                xmlFilePath.delete();
            }

            // If the move fails, the target is already gone and the data remains in ltmp;
            // loadLocationsFromFile moves ltmp into place the next time it finds no target.
            try {
                FileUtils.move(tempFilePath, xmlFilePath);
            } catch (IOException e) {
                AppLogger2.logAsync(context, "[mloc] Error renaming file.");
            }

            outputStream.close();

        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error saving locations " + e.getMessage());
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            return;
        }

        AppLogger2.logAsync(context, "[mloc] Finished saving locations...");
    }

    /**
     * Produces, for example, <city attribute="Paris"/> for name "city" and text "Paris". A null
     * text becomes an empty attribute, so every element is always present.
     */
    private static void writeTextElement(XmlSerializer xml, String name, String text)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // each value is stored in an "attribute" attribute of its own element
        String namespace = null;

        if (text == null) {
            text = "";
        }

        xml.startTag(namespace, name);
        xml.attribute(namespace, "attribute", text.toString());
        xml.endTag(namespace, name);
    }

    /**
     * Copies the given file to ltmp.lll in the private directory; loadLocations restores from this
     * copy when parsing fails. Errors are only logged.
     */
    private static void copyLllBackup(Context ct, File source) {
        try {
            File dst = new File(getLocationsDir(ct, false), "ltmp.lll");
            FileUtils.copy(source, dst);
        } catch (Exception e) {
            AppLogger2.logAsync(ct, "[mloc] Error copying lll file " + e.getMessage());
        }
    }

    /**
     * @param location location object to be saved
     * @param xml      reference to the serializer object
     */
    private static void writeLocationRecord(Context context, Location2 location, XmlSerializer xml) throws IllegalArgumentException, IllegalStateException, IOException {

        String namespace = null;

        // The identity and address fields share one try, so an exception skips the rest of that
        // group, but later groups and the closing location tag are still written. Each serialized
        // payload has its own try, so a failure in one does not drop the others.
        xml.startTag(namespace, "location");

        try {
            writeTextElement(xml, "weatherCode", location.weatherCode);
            writeTextElement(xml, "owmCityId", location.owmCityId);
            writeTextElement(xml, "cwCityId", location.cwCityId);
            writeTextElement(xml, "zmw", location.zmw);
            writeTextElement(xml, "locationName", location.locationName);
            writeTextElement(xml, "fullLocationName", location.fullLocationName);
            writeTextElement(xml, "locationSearchId", location.locationId);
            // An empty abbreviated name is filled in on the location object itself, so saving
            // changes the caller's instance.
            if (location.abbreviatedLocationName.equals("")) {
                location.abbreviatedLocationName = WindUnitConverter.buildLocationName(location);
            }
            writeTextElement(xml, "abbrevLocationName", location.abbreviatedLocationName);
            // Numbers are turned into text by concatenation; for example, a latitude of 48.85 is
            // stored as "48.85".
            writeTextElement(xml, "latitude", "" + location.latitude);
            writeTextElement(xml, "longitude", "" + location.longitude);
            writeTextElement(xml, "timezone", location.timezone);
            writeTextElement(xml, "address", location.address);
            writeTextElement(xml, "city", location.city);
            writeTextElement(xml, "state", location.stateAbbreviation);
            writeTextElement(xml, "stateName", location.stateName);
            writeTextElement(xml, "countryCode", location.countryCode);
            writeTextElement(xml, "countryName", location.countryName);
            writeTextElement(xml, "zipcode", location.zipcode);
            writeTextElement(xml, "elevation", "" + location.elevation);
            writeTextElement(xml, "timezoneShort", location.timezoneShort);
            writeTextElement(xml, "timezoneNormalized", location.timezoneNormalized);
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error saving location record.....");
            AppLogger2.logAsync(context, Arrays.toString(e.getStackTrace()));
        }

        try {
            // A null payload is written as an empty attribute; otherwise Serializer turns the
            // object into text.
            writeTextElement(xml,
                    "weatherData",
                    location.weatherData != null ? Serializer.serialize(location.weatherData) : null);
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error saving weather data.....");
            AppLogger2.logAsync(context, Arrays.toString(e.getStackTrace()));
        }

        try {
            writeTextElement(xml, "alertData",
                    location.alertData != null ? Serializer.serialize(location.alertData) : null);
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error saving alert data (wad)...");
            AppLogger2.logAsync(context, Arrays.toString(e.getStackTrace()));
        }

        try {
            writeTextElement(xml, "airQualityData",
                    location.airQualityData != null ? Serializer.serialize(location.airQualityData) : null);
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error saving weather data (aqd)...");
            AppLogger2.logAsync(context, Arrays.toString(e.getStackTrace()));
        }

        try {
            writeTextElement(xml, "tropicalCyclonesData",
                    location.tropicalCyclonesData != null ? Serializer.serialize(location.tropicalCyclonesData) : null);
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] Error saving weather data (tcd)...");
            AppLogger2.logAsync(context, Arrays.toString(e.getStackTrace()));
        }

        xml.endTag(namespace, "location");
    }

    /**
     * Runs function2 on value in context without dispatching, with the context's thread-context
     * elements switched in for the call (kotlinx.coroutines' withContextUndispatched).
     */
    public static final Object invokeWithContext(
            CoroutineContext context,
            Object value,
            Object countOrElement,
            Function2 function2,
            Continuation continuation) {
        return ChannelFlowKt.withContextUndispatched(context, value, countOrElement, function2, continuation);
    }

    /**
     * Examples: "base-master.apk" gives "" (the base split); "base-xxhdpi.apk" gives
     * "config.xxhdpi"; "feature-de_2.apk" loses "_2.apk" and becomes "feature.config.de";
     * "feature-master.apk" becomes "feature". Every "-" is replaced, not only the first.
     */
    public static String splitFileToConfigName(File file) {
        if (!file.getName().endsWith(".apk")) {
            throw new IllegalArgumentException("Non-apk found in splits directory.");
        }

        String fileName = file.getName().replaceFirst("(_\\d+)?\\.apk", "");
        if (fileName.equals("base-master") || fileName.equals("base-main")) {
            // Base split, not config split.
            return "";
        }

        if (fileName.startsWith("base-")) {
            return fileName.replace("base-", "config.");
        }
        return fileName.replace("-", ".config.").replace(".config.master", "").replace(".config.main", "");
    }

    public static void checkProvidesNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    /**
     * Only the backup file in external storage is checked, not the private locations.xml.
     */
    public static boolean hasSavedLocations(Context context) {
        File xmlFilePath = getLocationsFile(context, true);
        return xmlFilePath.exists();
    }

    /**
     * Fills in an empty two-letter state code for US locations, using the state name or the
     * address text. For example, "Springfield, IL 62701, USA" has three parts, and the last one
     * starts with "us", so "IL 62701" splits into "IL" and "62701" and the code becomes "IL".
     * "Springfield, IL" has two parts, so it also gives "IL". Null fields throw, and the error is
     * printed and ignored.
     */
    private static void fixUsStateCode(Location2 location) {
        try {
            if (location.countryCode.toLowerCase().startsWith("us") ||
                    location.countryName.toLowerCase().equals("united states")) {
                if (location.stateAbbreviation.trim().equals("")) {
                    if (location.stateName.trim().equals("")) {
                        String[] addressParts = location.address.split(",");
                        if (addressParts.length > 2) {
                            // state code and zip code just before the country
                            if (addressParts[addressParts.length - 1].toLowerCase().trim().startsWith("us")) {
                                String[] stateZip = addressParts[addressParts.length - 2].trim().split(" ");
                                if (stateZip.length == 2 && stateZip[0].trim().length() == 2) {
                                    location.stateAbbreviation = stateZip[0].trim();
                                }
                            }
                        } else if (addressParts.length == 2) {
                            if (addressParts[1].trim().length() == 2) {
                                location.stateAbbreviation = addressParts[1].trim();
                            }
                        }
                    } else {
                        // When a state name exists, the code is looked up from that name instead
                        // of parsed from the address.
                        location.stateAbbreviation = StateCodes.getStateCode(location.stateName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, locationSearchId "123" gives the cache key "123.aerisa".
     */
    private static String aerisCacheKey(String locationSearchId) {
        return locationSearchId + "." + "aerisa";
    }

    public static final Symbol getConditionFalseTag() {
        return conditionFalseTag;
    }

    /**
     * Returns "" when the key is missing or its text is "null", so callers never receive null.
     */
    private static String readJsonStringField(JSONObject json, String key) {
        String strValue = "";
        try {
            if (json.has(key) && !json.getString(key).equals("null"))
                strValue = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strValue;
    }

    /**
     * Sets the state code on the location first, then requests up to 10 alerts for its latitude
     * and longitude, using credentials from remote config and the app's language code. Any
     * exception, or a failed download, returns null.
     */
    private static ArrayList fetchAlerts(Context context, Location2 location) {
        try {
            fixUsStateCode(location);

            String url = "https://api.aerisapi.com/alerts/" + location.latitude + "," + location.longitude;
            url += "?format=json";
            url += "&limit=10";
            url += "&client_id=" + RemoteConfigManager.getInstance().getAerisClientId();
            url += "&client_secret=" + RemoteConfigManager.getInstance().getAerisClientSecret();
            url += "&lang=" + ApplicationUtilities.getLanguageCode(context);
            url += "&filter=" + "all";

            // Only spaces are escaped; any other characters in the values go into the URL
            // unchanged.
            URL uri = new URL(url.replace(" ", "%20"));

            StringBuilder jsonStr = downloadAlertsJson(context, uri, location);
            if (jsonStr != null) return parseAlertsList(context, jsonStr);
        } catch (Exception e1) {
            AppLogger2.logAsync(context, e1.getMessage() + "\n" + Arrays.toString(e1.getStackTrace()));
        }
        return null;
    }

    /**
     * updateCache is passed through to the caching layer. Any exception, or a failed download,
     * gives null.
     */
    private static AirQualityData fetchAirQuality(Context context, int profileId, Location2 location, boolean updateCache) {
        try {
            String url = "https://api.aerisapi.com/airquality/forecasts/" + location.latitude + "," + location.longitude;
            url += "?&format=json";
            url += "&client_id=" + RemoteConfigManager.getInstance().getAerisClientId();
            url += "&client_secret=" + RemoteConfigManager.getInstance().getAerisClientSecret();

            URL uri = new URL(url.replace(" ", "%20"));
            StringBuilder jsonStr = downloadAirQualityJson(context, uri, location, updateCache);
            if (jsonStr != null) return parseAirQualityForecast(context, jsonStr);
        } catch (Exception e1) {
            AppLogger2.logAsync(context, e1.getMessage() + "\n" + Arrays.toString(e1.getStackTrace()));
        }
        return null;
    }

    /**
     * Same rule as readJsonStringField: a missing key or the text "null" yields "".
     */
    private static String readJsonStringValue(JSONObject json, String key) {
        String strValue = "";
        try {
            if (json.has(key) && !json.getString(key).equals("null"))
                strValue = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strValue;
    }

    /**
     * For example, locationSearchId "123" gives "123.aqd", which keeps air-quality entries apart
     * from alert entries.
     */
    private static String aqdCacheKey(String locationSearchId) {
        return locationSearchId + "." + "aqd";
    }

    /**
     * Reads the whole response into memory, whether it comes from cache or server. Returns null on
     * I/O failure; runtime exceptions are not caught here and reach fetchAlerts.
     */
    private static StringBuilder downloadAlertsJson(Context context, URL uri, Location2 location) {
        InputStreamReader bufferedReader = null;
        StringBuilder jsonData = new StringBuilder();
        try {
            // 180 sits in the argument position where downloadAirQualityJson passes its configured
            // caching minutes. updateCache is fixed to false here.
            InputStream inputStream = CachedRequests.openCachedStream(context, uri, aerisCacheKey(location.locationId), 180, 100L, "request_weather_cache", "request_weather_server", TextFormat.getProviderName(13).toLowerCase() + "_", false);
            bufferedReader = new InputStreamReader(inputStream);

            // Reads in chunks of 0x9000 = 36864 chars until read returns −1.
            char[] buffer = new char[0x9000];

            int rc;
            while ((rc = bufferedReader.read(buffer)) != -1) {
                jsonData.append(buffer, 0, rc);
            }
            inputStream.close();
            bufferedReader.close();
        } catch (MalformedURLException e2) {
            AppLogger2.logAsync(context, "[aerisa] Error processing request");
            return null;
        } catch (IOException e2) {
            AppLogger2.logAsync(context, "[aerisa] Error connecting to server");
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }

            return null;
        }

        return jsonData;
    }

    private static StringBuilder downloadAirQualityJson(Context context, URL uri, Location2 location, boolean updateCache) {
        InputStreamReader bufferedReader = null;
        StringBuilder jsonData = new StringBuilder();
        try {
            // The caching period comes from remote config, unlike the fixed value used for alerts.
            int cachingPeriod = RemoteConfigManager.getInstance().getAirQualityCachingMinutes();
            InputStream inputStream = CachedRequests.openCachedStream(context, uri, aqdCacheKey(location.locationId), cachingPeriod, 100L, "request_weather_cache", "request_weather_server", TextFormat.getProviderName(13).toLowerCase() + "_", updateCache);
            bufferedReader = new InputStreamReader(inputStream);

            char[] buffer = new char[0x9000];

            int rc;
            while ((rc = bufferedReader.read(buffer)) != -1) {
                jsonData.append(buffer, 0, rc);
            }
            inputStream.close();
            bufferedReader.close();
        } catch (MalformedURLException e2) {
            AppLogger2.logAsync(context, "[wea] Error processing request");
            return null;
        } catch (IOException e2) {
            AppLogger2.logAsync(context, "[wea] Error connecting to server");
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }

            return null;
        }

        return jsonData;
    }

    /**
     * Backups go to the app's external files directory; the primary file and the temp files live
     * in the private "xml" directory.
     */
    public static File getLocationsDir(Context ct, boolean asBackup) {
        if (asBackup) {
            return ct.getExternalFilesDir("");
        } else {
            return ct.getDir("xml", Context.MODE_PRIVATE);
        }
    }

    /**
     * For example, asBackup true gives <external>/lb.lin, and false gives <private xml
     * dir>/locations.xml.
     */
    private static File getLocationsFile(Context ct, boolean asBackup) {
        return new File(getLocationsDir(ct, asBackup), asBackup ? "lb.lin" : "locations.xml");
    }

    /**
     * loadLocationsFromFile returns null only when parsing throws or the handler gives no list. In
     * that case, for the primary file only, ltmp.lll is copied over locations.xml and the load is
     * tried once more.
     */
    public static synchronized LocationSettings loadLocations(Context ct, boolean isBackup) {
        LocationSettings myManualLocations = loadLocationsFromFile(ct, null, isBackup);
        // try to load locations from the lll
        if (!isBackup) {
            if (myManualLocations == null) {
                AppLogger2.logAsync(ct, "[mloc] locations not loaded - attempting to load lll");

                AppLogger2.logAsync(ct, "[mloc] restoring lll file...");
                try {
                    File src = new File(getLocationsDir(ct, false), "ltmp.lll");
                    File dst = getLocationsFile(ct, false);
                    FileUtils.copy(src, dst);
                    AppLogger2.logAsync(ct, "[mloc] lll file restored..");
                } catch (Exception e) {
                    AppLogger2.logAsync(ct, "[mloc] Error copying lll file " + e.getMessage());
                }

                myManualLocations = loadLocationsFromFile(ct, myManualLocations, isBackup);
            }
        }
        // The method never returns null; a failed load yields an empty list.
        if (myManualLocations == null) myManualLocations = new LocationSettings();
        return myManualLocations;
    }

    /**
     * The myManualLocations argument is replaced by the parsed result, so it only matters when no
     * file exists, where it is returned as given (or newly created).
     */
    private static synchronized LocationSettings loadLocationsFromFile(Context ct, LocationSettings myManualLocations, boolean isBackup) {
        AppLogger2.logAsync(ct, "[mloc] MyManualLocations.load called from MyLocation");
        AppLogger2.logAsync(ct, "[mloc] Loading myManualLocations, backup = " + isBackup);

        if (myManualLocations == null) {
            // create object
            AppLogger2.logAsync(ct, "[mloc] Object is null, creating new object");
            myManualLocations = new LocationSettings();
        }

        File xmlFilePath = getLocationsFile(ct, isBackup);
        // A missing target with a leftover ltmp means an earlier save stopped after deleting the
        // target. Moving ltmp into place recovers that write.
        if (!xmlFilePath.exists()) {
            // fall back to a leftover temp file
            AppLogger2.logAsync(ct, "[mloc] xmlFile does not exist, checking for temp file");
            File tempFilePath = new File(getLocationsDir(ct, false), "ltmp");
            if (tempFilePath.exists()) {
                try {
                    FileUtils.move(tempFilePath, xmlFilePath);
                } catch (IOException e) {
                    AppLogger2.logAsync(ct, "[mloc] error renaming temp file, " + e.getMessage());
                }
            } else {
                AppLogger2.logAsync(ct, "[mloc] temp file does not exist...");

            }
        }

        AppLogger2.logAsync(ct, "[mloc] xmlFile " + (xmlFilePath.exists() ? "exists" : "does not exist!!!"));

        if (xmlFilePath.exists()) {

            InputStream inputStream = null;

            try {
                AppLogger2.logAsync(ct, "[mloc] Attempting to parse locations...");

                // parse xml file
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                LocationsHandler locationsHandler = new LocationsHandler(ct);
                xr.setContentHandler(locationsHandler);

                inputStream = new FileInputStream(xmlFilePath);
                // The file is read as UTF-8, the same encoding saveLocations writes.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

                InputSource inStream = new InputSource(inputStreamReader);
                xr.parse(inStream);

                myManualLocations = locationsHandler.getLocations();

                inputStream.close();

                // If the first location has no weather data, or its current condition id is 0, a
                // data request is started so that the widget gets filled.
                if (myManualLocations != null && myManualLocations.getLocation(0) != null
                        && (myManualLocations.getLocation(0).weatherData == null || myManualLocations.getLocation(0).weatherData.getCurrentConditions().conditionId == 0)) {
                    AppLogger2.logAsync(ct, "[mloc] data is null, request");
                    WidgetUpdater2.requestData(ct, new WidgetUpdateHandler(), 0, "mmlx.load", false);
                }

            } catch (Exception e) {
                AppLogger2.logAsync(ct, "[mloc] Error loading locations... " + e.getMessage());
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                // Null tells loadLocations to try restoring from the .lll copy.
                myManualLocations = null;
            }
        }

        AppLogger2.logAsync(ct, "[mloc] loaded. " + (myManualLocations == null ? "0" : myManualLocations.getCount()) + " read...");

        // copy to the lll backup file
        if (!isBackup) {
            if (!isBackup) {
                try {
                    if (myManualLocations != null) {
                        if (myManualLocations.getLocation(0).fullLocationName.length() > 0) {
                            copyLllBackup(ct, xmlFilePath);
                        }
                    }
                } catch (Exception e) {
                    AppLogger2.logAsync(ct, "[mloc] error saving lll");
                }
            }
        }

        return myManualLocations;
    }

    /**
     * Only name and body are kept from the alert; extra is set to "". Any error, such as a missing
     * details or timestamps object, returns the partly filled object instead of null.
     */
    private static AlertData parseAlert(Context context, JSONObject json) {
        AlertData data = new AlertData();

        String value;
        try {
            JSONObject details = json.getJSONObject("details");
            boolean isEmergency = details.getBoolean("emergency");
            value = readJsonStringField(details, "type");
            value = readJsonStringField(details, "cat");
            data.name = readJsonStringField(details, "name");
            AppLogger2.logAsync(context, "[aerisa] -> " + data.name);
            data.body = readJsonStringField(details, "bodyFull");
            data.extra = "";

            JSONObject timestamps = json.getJSONObject("timestamps");
            value = readJsonStringField(timestamps, "issuedISO");
            value = readJsonStringField(timestamps, "beginsISO");
            value = readJsonStringField(timestamps, "addedISO");
            value = readJsonStringField(timestamps, "expiresISO");
            value = readJsonStringField(timestamps, "expiresISO");

        } catch (Exception e) {
            AppLogger2.logAsync(context, e.toString());
        }

        return data;
    }

    /**
     * The summary comes from the dominant pollutant and the overall aqi. Each listed pollutant
     * goes into the slot for its code, 0 to 5; other codes are not stored, and a repeated code
     * overwrites the earlier one. An error part-way returns the period as filled so far.
     */
    private static AirQualityPeriod parseAirQualityPeriod(Context context, JSONObject json) {
        AirQualityPeriod period = new AirQualityPeriod();

        try {
            period.summary = new Pollutant();
            period.dateTime = readJsonStringValue(json, "dateTimeISO");
            period.summary.code = TextFormat.parseCode(readJsonStringValue(json, "dominant"));
            period.summary.aqi = json.getInt("aqi");

            for (int i = 0; i < (json.getJSONArray("pollutants")).length(); i++) {
                JSONObject pollutantObject = json.getJSONArray("pollutants").getJSONObject(i);
                Pollutant pollutant = new Pollutant();
                pollutant.code = TextFormat.parseCode(readJsonStringValue(pollutantObject, "type"));
                pollutant.aqi = pollutantObject.getInt("aqi");

                // A missing or non-integer valuePPB or valueUGM3 becomes 0 instead of ending the
                // loop.
                int valuePpb;
                try {
                    valuePpb = pollutantObject.getInt("valuePPB");
                } catch (Exception e) {
                    valuePpb = 0;
                }

                int valueUgm3;
                try {
                    valueUgm3 = pollutantObject.getInt("valueUGM3");
                } catch (Exception e) {
                    valueUgm3 = 0;
                }

                switch (pollutant.code) {
                    case 0:
                        period.pollutant0 = pollutant;
                        break;
                    case 1:
                        period.pollutant1 = pollutant;
                        break;
                    case 2:
                        period.pollutant2 = pollutant;
                        break;
                    case 3:
                        period.pollutant3 = pollutant;
                        break;
                    case 4:
                        period.pollutant4 = pollutant;
                        break;
                    case 5:
                        period.pollutant5 = pollutant;
                        break;

                }

            }
        } catch (Exception e) {
            AppLogger2.logAsync(context, e.toString());
        }

        return period;
    }

    /**
     * Only the first entry of the response array is parsed, so the list holds at most one alert.
     * An empty or missing array throws JSONException and gives an empty list.
     */
    private static ArrayList parseAlertsList(Context context, StringBuilder jsonStr) {

        ArrayList<AlertData> l = new ArrayList<AlertData>();
        JSONObject json;

        try {
            String txt = jsonStr.toString();
            json = new JSONObject(txt);
            l.add(parseAlert(context, json.getJSONArray("response").getJSONObject(0)));
        } catch (JSONException e) {
            AppLogger2.logAsync(context, "[nwsa] error parsing data... " + e.toString());
        }

        return l;
    }

    /**
     * Periods come from the first response entry in order, and current is the first period. An
     * empty periods array makes l.get(0) throw IndexOutOfBoundsException, which is not caught here
     * but reaches fetchAirQuality's catch, so the result is null.
     */
    private static AirQualityData parseAirQualityForecast(Context context, StringBuilder jsonStr) {
        ArrayList<AirQualityPeriod> l = new ArrayList<AirQualityPeriod>();
        JSONObject json;

        try {
            String txt = jsonStr.toString();
            json = new JSONObject(txt);
            for (int i=0; i < json.getJSONArray("response")
                    .getJSONObject(0).getJSONArray("periods").length(); i++) {
                l.add(parseAirQualityPeriod(context,
                        json.getJSONArray("response")
                                .getJSONObject(0).getJSONArray("periods").getJSONObject(i)));
            }

            AirQualityData data = new AirQualityData();
            data.periods = l;
            data.current = l.get(0);
            return data;
        } catch (JSONException e) {
            AppLogger2.logAsync(context, e.toString());
            return null;
        }
    }

    /**
     * Builds a list lazily: (null, a) gives a; (a, b) gives a new list [a, b]; ([a, b], c) adds c
     * to the same list and returns it.
     */
    public static final Object appendToList(Object obj, Object element) {
        if (obj == null) {
            obj = element;
        } else if (obj instanceof ArrayList) {
            ((ArrayList) obj).add(element);
        } else {
            ArrayList arrayList = new ArrayList(4);
            arrayList.add(obj);
            arrayList.add(element);
            obj = arrayList;
        }
        return obj;
    }

    /**
     * Locks on the instance so that concurrent calls on one repository run one at a time. Returns
     * null when fetching fails for any reason.
     */
    public synchronized AirQualityData getAirQuality(Context context, int profileId,
                                                     Location2 location, boolean updateCache) {
        AppLogger2.logAsync(context, "[aqd] " + location.fullLocationName);

        AirQualityData data = null;
        try {
            data = fetchAirQuality(context, profileId, location, updateCache);
        } catch (Exception e1) {
            AppLogger2.logAsync(context, e1.getMessage() + "\n" + Arrays.toString(e1.getStackTrace()));
            data = null;
        }

        return data;
    }

    /**
     * Returns null when the fetch fails. A successful fetch returns a list that is empty or holds
     * one alert.
     */
    public synchronized ArrayList getAlerts(Context context, Location2 location) {
        AppLogger2.logAsync(context, "[aerisa] " + location.fullLocationName);

        ArrayList<AlertData> data = null;
        try {
            data = fetchAlerts(context, location);
        } catch (Exception e1) {
            AppLogger2.logAsync(context, e1.getMessage() + "\n" + Arrays.toString(e1.getStackTrace()));
            data = null;
        }

        return data;
    }
}
