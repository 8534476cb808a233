/* Stand-in for the utility classes of the commercial licensing library (not served by any registry). */
package dev.entities;

import java.util.HashMap;
import java.util.Map;

/** The licensee's details, sent with an online activation. */
public class Customer {
    public static final String PROPERTY_TITLE = "title";
    public static final String PROPERTY_FIRST_NAME = "firstName";
    public static final String PROPERTY_LAST_NAME = "lastName";
    public static final String PROPERTY_COMPANY = "company";
    public static final String PROPERTY_ADDRESS = "address";
    public static final String PROPERTY_CITY = "city";
    public static final String PROPERTY_STATE = "state";
    public static final String PROPERTY_COUNTRY = "country";
    public static final String PROPERTY_ZIP = "zip";
    public static final String PROPERTY_PHONE = "phone";
    public static final String PROPERTY_EMAIL = "email";

    private final Map<String, String> properties = new HashMap<>();

    public void setFirstName(String firstName) {
        properties.put(PROPERTY_FIRST_NAME, firstName);
    }

    public void setLastName(String lastName) {
        properties.put(PROPERTY_LAST_NAME, lastName);
    }

    public void setEmail(String email) {
        properties.put(PROPERTY_EMAIL, email);
    }

    public void setPhone(String phone) {
        properties.put(PROPERTY_PHONE, phone);
    }

    public void setCompany(String company) {
        properties.put(PROPERTY_COMPANY, company);
    }

    public void setAddress(String address) {
        properties.put(PROPERTY_ADDRESS, address);
    }

    public void setCity(String city) {
        properties.put(PROPERTY_CITY, city);
    }

    public void setState(String state) {
        properties.put(PROPERTY_STATE, state);
    }

    public void setCountry(String country) {
        properties.put(PROPERTY_COUNTRY, country);
    }

    public void setZip(String zip) {
        properties.put(PROPERTY_ZIP, zip);
    }

    public void fromHashMap(HashMap<String, String> values) {
        properties.putAll(values);
    }
}
