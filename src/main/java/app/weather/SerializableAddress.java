/*
 * Holds the fields of an android.location.Address as plain Strings and doubles so the address can
 * be serialized, and rebuilds an Address from them on demand. The Address constructor replaces
 * null fields with empty strings. The copy constructor duplicates another instance field by field.
 * toAddress wraps one rebuilt Address in a list, and toString joins all fields into one string.
 * Null text fields come back as "" after a round trip, so callers can't tell an unset field from
 * an empty one.
 */
package app.weather;

import android.location.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

// a serializable copy of an Address
final class SerializableAddress implements Serializable {

    /**
     * After construction from an Address, every String field except the four address lines is
     * non-null.
     */
    private String adminArea;
    private String countryCode;
    private String countryName;
    private String featureName;
    private double latitude;
    private String locality;
    private double longitude;
    private String phone;
    private String postalCode;
    private String premises;
    private String subAdminArea;
    private String subLocality;
    private String subThoroughfare;
    private String thoroughfare;
    private String url;
    private String addressLine0;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;

    public SerializableAddress(Address address) {
        adminArea = (address.getAdminArea() == null) ? "" : address.getAdminArea();
        countryCode = (address.getCountryCode() == null) ? "" : address.getCountryCode();
        countryName = (address.getCountryName() == null) ? "" : address.getCountryName();
        featureName = (address.getFeatureName() == null) ? "" : address.getFeatureName();
        // Address.getLatitude and getLongitude throw IllegalStateException when no coordinate was
        // set, so such an Address can't be copied.
        latitude = address.getLatitude();
        locality = (address.getLocality() == null) ? "" : address.getLocality();
        longitude = address.getLongitude();
        phone = (address.getPhone() == null) ? "" : address.getPhone();
        postalCode = (address.getPostalCode() == null) ? "" : address.getPostalCode();
        premises = (address.getPremises() == null) ? "" : address.getPremises();
        subAdminArea = (address.getSubAdminArea() == null) ? "" : address.getSubAdminArea();
        subLocality = (address.getSubLocality() == null) ? "" : address.getSubLocality();
        subThoroughfare = (address.getSubThoroughfare() == null) ? "" : address.getSubThoroughfare();
        thoroughfare = (address.getThoroughfare() == null) ? "" : address.getThoroughfare();
        url = (address.getUrl() == null) ? "" : address.getUrl();
        // Each address line is copied only when present, so an absent line stays null instead of
        // becoming "". Lines past index 3 are not kept.
        if (address.getAddressLine(0) != null)
            addressLine0 = (address.getAddressLine(0) == null) ? "" : address.getAddressLine(0);
        if (address.getAddressLine(1) != null)
            addressLine1 = (address.getAddressLine(1) == null) ? "" : address.getAddressLine(1);
        if (address.getAddressLine(2) != null)
            addressLine2 = (address.getAddressLine(2) == null) ? "" : address.getAddressLine(2);
        if (address.getAddressLine(3) != null)
            addressLine3 = (address.getAddressLine(3) == null) ? "" : address.getAddressLine(3);
    }

    /**
     * Constructor with a SerializableAddress as parameter
     *
     * @param address
     */
    public SerializableAddress(SerializableAddress address) {
        // Strings are immutable, so sharing the references still gives an independent copy.
        adminArea = address.adminArea;
        countryCode = address.countryCode;
        countryName = address.countryName;
        featureName = address.featureName;
        latitude = address.latitude;
        locality = address.locality;
        longitude = address.longitude;
        phone = address.phone;
        postalCode = address.postalCode;
        premises = address.premises;
        subAdminArea = address.subAdminArea;
        subLocality = address.subLocality;
        subThoroughfare = address.subThoroughfare;
        thoroughfare = address.thoroughfare;
        url = address.url;
        addressLine0 = address.addressLine0;
        addressLine1 = address.addressLine1;
        addressLine2 = address.addressLine2;
        addressLine3 = address.addressLine3;
    }


    /**
     * @return a list holding the rebuilt Address
     */
    public final ArrayList<Address> toAddress() {
        ArrayList<Address> address = new ArrayList<Address>();
        // The locale isn't stored, so the rebuilt Address uses whatever default locale is current
        // when this runs.
        Address geocodedAddress = new Address(Locale.getDefault());
        geocodedAddress.setAdminArea(adminArea);
        geocodedAddress.setCountryCode(countryCode);
        geocodedAddress.setCountryName(countryName);
        geocodedAddress.setFeatureName(featureName);
        geocodedAddress.setLatitude(latitude);
        geocodedAddress.setLocality(locality);
        geocodedAddress.setLongitude(longitude);
        geocodedAddress.setPhone(phone);
        geocodedAddress.setPostalCode(postalCode);
        geocodedAddress.setPremises(premises);
        geocodedAddress.setSubAdminArea(subAdminArea);
        geocodedAddress.setSubLocality(subLocality);
        geocodedAddress.setSubThoroughfare(subThoroughfare);
        geocodedAddress.setThoroughfare(thoroughfare);
        geocodedAddress.setUrl(url);
        // All four lines are written back in order, including lines that were null when copied.
        geocodedAddress.setAddressLine(0, addressLine0);
        geocodedAddress.setAddressLine(1, addressLine1);
        geocodedAddress.setAddressLine(2, addressLine2);
        geocodedAddress.setAddressLine(3, addressLine3);
        address.add(geocodedAddress);
        return address;
    }

    @Override
    public final String toString() {
        // Fields are joined with no separator, so the text can't be split back into fields:
        // "ab"+"c" and "a"+"bc" read the same. Null address lines print as "null", and the
        // coordinates appear in Java's double format.
        StringBuffer sb = new StringBuffer();
        sb.append(adminArea); //0
        sb.append(countryCode); //1
        sb.append(countryName); //2
        sb.append(featureName); //3
        sb.append(latitude); //4
        sb.append(locality); //5
        sb.append(longitude); //6
        sb.append(phone); //7
        sb.append(postalCode); //8
        sb.append(premises); //9
        sb.append(subAdminArea); //10
        sb.append(subLocality); //11
        sb.append(subThoroughfare); //12
        sb.append(thoroughfare); //13
        sb.append(url); //14
        sb.append(addressLine0); //15
        sb.append(addressLine1); //16
        sb.append(addressLine2); //17
        sb.append(addressLine3); //18
        return sb.toString();
    }
}
