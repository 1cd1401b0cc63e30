/*
 * Adds days from an XML daily forecast to a ChartData's daily list. On each time element,
 * startElement builds a yyMMdd key from the day attribute and opens a new entry in current, but
 * only when no daily entry has that key yet. The child elements that follow fill that entry, and
 * the matching endElement sets its local times and inserts it in date order. current is the only
 * state carried between callbacks. It is null outside a time element and while a day is skipped,
 * so child elements are then ignored. Missing or non-numeric attribute values mostly become 0.
 */
package app.weather;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SAX handler for OpenWeatherMap's daily forecast XML (mode=xml, up to 16 days): each
 * forecast/time day that the given data has no daily entry for yet is added as a new ChartEntry,
 * in date order. Days already there (from the one-call JSON) are kept as they are.
 */
public class XmlForecastHandler extends DefaultHandler {

    /**
     * Changed in place, so getResult returns the same object the caller passed in.
     */
    private final ChartData data;
    private final double latitude;
    private final double longitude;
    private final String offset;
    private final int offsetMinutes;
    private ChartEntry current;

    /** offset is the location's "h:mm" zone offset. */
    public XmlForecastHandler(ChartData data, double latitude, double longitude, String offset) {
        this.data = data;
        this.latitude = latitude;
        this.longitude = longitude;
        this.offset = offset;
        // The offset is parsed once here and used by parseUtc for every sunrise and sunset.
        this.offsetMinutes = TempConverter.parseOffsetMinutes(offset);
    }

    public ChartData getResult() {
        return data;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Falls back to localName when the parser leaves qName empty, as namespace-aware parsers
        // can.
        String name = qName == null || qName.isEmpty() ? localName : qName;
        if (name.equals("time")) {
            // Reset first so that a skipped day never receives the previous day's child values.
            current = null;
            String day = attributes.getValue("day");
            if (day == null || day.length() < 10) {
                return;
            }
            // A day in the form yyyy-MM-dd gives the key yyMMdd. Keys of one century sort as
            // strings in date order, which the insertion in endElement relies on.
            String key = day.substring(2, 4) + day.substring(5, 7) + day.substring(8, 10);
            for (ChartEntry entry : data.getDailyForecasts()) {
                // An existing day is kept as it is. A repeated day within the XML is skipped too,
                // because the first one was already inserted at its end tag.
                if (entry.date.equals(key)) {
                    return;
                }
            }
            current = new ChartEntry();
            current.date = key;
            current.dateLabel = TempConverter.formatDateDisplay(key);
            current.dayName = TempConverter.getDayName(current.dateLabel);
            current.displayDayName = current.dayName;
            return;
        }
        if (current == null) {
            return;
        }
        switch (name) {
            case "sun":
                current.sunrise = parseUtc(attributes.getValue("rise"));
                current.sunset = parseUtc(attributes.getValue("set"));
                break;
            case "symbol":
                try {
                    // A missing or non-numeric number makes parseInt throw, which leaves the
                    // condition text empty.
                    current.conditionText = TextFormat.getConditionText(Integer.parseInt(attributes.getValue("number")));
                } catch (NumberFormatException e) {
                    current.conditionText = "";
                }
                break;
            case "precipitation":
                float amount = parseFloat(attributes.getValue("value"));
                current.precipitation = "" + amount;
                current.precipTotal = "" + amount;
                // The probability is a fraction scaled to a percentage. Example: 0.5 gives "50.0".
                current.precipitationProbability = "" + parseFloat(attributes.getValue("probability")) * 100.0F;
                break;
            case "windDirection":
                current.windDegrees = "" + Math.round(parseFloat(attributes.getValue("deg")));
                current.windDirectionName = TempConverter.getWindDirection(current.windDegrees);
                break;
            case "windSpeed":
                // metres per second to km/h, as in the JSON part
                current.windSpeed = "" + parseFloat(attributes.getValue("mps")) * 3.6;
                break;
            case "temperature":
                current.tempMin = parseFloat(attributes.getValue("min"));
                current.tempMax = parseFloat(attributes.getValue("max"));
                break;
            case "pressure":
                current.seaLevelPressure = "" + Math.round(parseFloat(attributes.getValue("value")));
                current.pressure = current.seaLevelPressure;
                break;
            case "humidity":
                current.humidity = "" + Math.round(parseFloat(attributes.getValue("value")));
                break;
            case "clouds":
                current.cloudCover = "" + Math.round(parseFloat(attributes.getValue("all")));
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = qName == null || qName.isEmpty() ? localName : qName;
        if (!name.equals("time") || current == null) {
            return;
        }
        // Local times are applied only to new entries, just before they join the list.
        TempConverter.applyLocalTimes(current, latitude, longitude, offset);
        ArrayList<ChartEntry> days = data.getDailyForecasts();
        int position = days.size();
        // Walks back from the end past entries with later keys, so the new day goes after any
        // equal or earlier one. Example: with keys A and C, B is inserted at index 1.
        while (position > 0 && days.get(position - 1).date.compareTo(current.date) > 0) {
            position--;
        }
        days.add(position, current);
        // Cleared so that elements after this time element are ignored until the next one opens.
        current = null;
    }

    private Calendar parseUtc(String time) {
        if (time == null) {
            return null;
        }
        try {
            // The pattern carries no zone, so it is read as UTC and then moved to the location's
            // offset.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return TempConverter.toLocalCalendar(format.parse(time).getTime(), offsetMinutes);
        } catch (ParseException e) {
            return null;
        }
    }

    private static float parseFloat(String value) {
        try {
            // A null or non-numeric value gives 0.
            return value == null ? 0.0F : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }
}
