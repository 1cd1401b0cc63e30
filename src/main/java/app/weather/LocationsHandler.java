/*
 * Builds a fresh LocationSettings from SAX events. A location start tag appends a new Location2
 * and makes it current, a child element carrying the attribute named attribute is copied into the
 * matching field of that entry, and the location end tag clears it. getLocations is read after
 * parsing ends.
 */
package app.weather;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads the locations file WeatherRepository.saveLocations writes:
 * &lt;locations&gt;&lt;location&gt;&lt;KEY attribute="value"/&gt;...&lt;/location&gt;&lt;/locations&gt;.
 */
public class LocationsHandler extends DefaultHandler {
    private final Context context;
    private final LocationSettings locations = new LocationSettings();
    private Location2 current;

    public LocationsHandler(Context context) {
        this.context = context;
    }

    public LocationSettings getLocations() {
        return locations;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace-aware, so the qualified name is used
        // instead.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        if (name.equals("location")) {
            // The entry is added at its start tag, so a location with no children, or with every
            // field failing, still becomes an entry.
            current = new Location2();
            locations.addLocation(current);
            return;
        }
        String value = attributes.getValue("attribute");
        // This skips the root element, anything outside a location (where current is null) and
        // child tags that lack the attribute attribute.
        if (current == null || value == null) {
            return;
        }
        try {
            setField(current, name, value);
        } catch (Exception e) {
            AppLogger2.logAsync(context, "[mloc] bad value for " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.length() == 0 ? qName : localName;
        if (name.equals("location")) {
            // Clearing current stops keys that come after a closing location tag from landing in
            // the previous entry.
            current = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void setField(Location2 l, String name, String v) throws Exception {
        // Some file keys differ from the field names: locationSearchId fills locationId,
        // abbrevLocationName fills abbreviatedLocationName and state fills stateAbbreviation.
        // Unknown keys are ignored.
        switch (name) {
            case "weatherCode": l.weatherCode = v; break;
            case "owmCityId": l.owmCityId = v; break;
            case "cwCityId": l.cwCityId = v; break;
            case "zmw": l.zmw = v; break;
            case "locationName": l.locationName = v; break;
            case "fullLocationName": l.fullLocationName = v; break;
            case "locationSearchId": l.locationId = v; break;
            case "abbrevLocationName": l.abbreviatedLocationName = v; break;
            case "latitude": l.latitude = Double.parseDouble(v); break;
            case "longitude": l.longitude = Double.parseDouble(v); break;
            case "timezone": l.timezone = v; break;
            case "address": l.address = v; break;
            case "city": l.city = v; break;
            case "state": l.stateAbbreviation = v; break;
            case "stateName": l.stateName = v; break;
            case "countryCode": l.countryCode = v; break;
            case "countryName": l.countryName = v; break;
            case "zipcode": l.zipcode = v; break;
            case "elevation": l.elevation = Double.parseDouble(v); break;
            case "timezoneShort": l.timezoneShort = v; break;
            case "timezoneNormalized": l.timezoneNormalized = v; break;
            // These four fields hold serialized objects; a value that does not deserialize to the
            // cast type throws, and startElement logs it.
            case "weatherData": l.weatherData = (ChartData) Serializer.deserialize(v); break;
            case "alertData": l.alertData = (ArrayList<AlertData>) Serializer.deserialize(v); break;
            case "airQualityData": l.airQualityData = (AirQualityData) Serializer.deserialize(v); break;
            case "tropicalCyclonesData": l.tropicalCyclonesData = (StorageSession) Serializer.deserialize(v); break;
            default: break;
        }
    }
}
