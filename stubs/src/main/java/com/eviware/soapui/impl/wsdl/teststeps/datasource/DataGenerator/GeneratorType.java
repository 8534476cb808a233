// Stand-in for the functional-test platform's data generator types: each makes the value of a row
// from its settings (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public enum GeneratorType {
    bool("Boolean"), address("Street Address"), compAddress("Computer Address"), ssn("Social Security Number"),
    name("Name"), customString("Custom String"), string("String"), phone("Phone Number"), state("State"),
    ukPostCode("United Kingdom Postcode"), usZipCode("United States ZIP Code"), integer("Integer"), real("Real"),
    valueFromSet("Value from Set"), dateTime("Date and Time"), city("City"), country("Country"), email("E-Mail"),
    guid("Guid");

    private static final String[] FIRST_MALE = {"James", "John", "Robert", "Michael", "David", "Peter"};
    private static final String[] FIRST_FEMALE = {"Mary", "Anna", "Linda", "Susan", "Karen", "Emma"};
    private static final String[] LAST = {"Smith", "Johnson", "Brown", "Taylor", "Miller", "Wilson"};
    private static final String[] STREETS = {"Main Street", "Oak Avenue", "Park Road", "High Street", "Elm Lane"};
    private static final String[] CITIES = {"Springfield", "Riverside", "Fairview", "Georgetown", "Franklin"};
    private static final String[] COUNTRIES = {"Sweden", "Canada", "Japan", "Brazil", "Kenya", "Norway"};
    private static final String[][] STATES = {{"California", "CA"}, {"Texas", "TX"}, {"New York", "NY"},
            {"Florida", "FL"}, {"Ohio", "OH"}, {"Oregon", "OR"}};
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String PUNCTUATION = ".,;:!?-";

    private final String uiView;

    GeneratorType(String uiView) {
        this.uiView = uiView;
    }

    /** The type shown in the user interface as the string; null when none is. */
    public static GeneratorType getValueByUiView(String uiView) {
        for (GeneratorType type : values()) {
            if (type.uiView.equals(uiView)) {
                return type;
            }
        }
        return null;
    }

    /** The value of the row with the index (counted from 0) under the settings. */
    public String generate(Map<String, String> settings, long index, Random random) {
        switch (this) {
            case bool:
                BooleanGeneratedValueProvider.BooleanViewType view = BooleanGeneratedValueProvider.BooleanViewType
                        .valueOf(settings.getOrDefault("viewType", "TRUE_FALSE"));
                return random.nextBoolean() ? view.yes : view.no;
            case address:
                return (1 + random.nextInt(999)) + " " + pick(STREETS, random);
            case compAddress:
                return address(settings.getOrDefault("address", "IPv4"), random);
            case ssn:
                return String.format("%03d-%02d-%04d", 1 + random.nextInt(899), 1 + random.nextInt(99), 1 + random.nextInt(9999));
            case name:
                String gender = settings.getOrDefault("gender", "Any");
                boolean male = "Male".equals(gender) || "Any".equals(gender) && random.nextBoolean();
                String first = pick(male ? FIRST_MALE : FIRST_FEMALE, random);
                String last = pick(LAST, random);
                String nameType = settings.getOrDefault("nameType", "Full");
                return "First".equals(nameType) ? first : "Last".equals(nameType) ? last : first + " " + last;
            case customString:
                return settings.getOrDefault("value", "");
            case string:
                return randomString(settings, random);
            case phone:
                return digits(settings.getOrDefault("template", "XXX-XXX-XXXX"), 'X', random);
            case state:
                String[] state = pick(STATES, random);
                return "Abbreviated".equals(settings.get("format")) ? state[1] : state[0];
            case ukPostCode:
                return "" + letter(random) + letter(random) + random.nextInt(10) + " " + random.nextInt(10)
                        + letter(random) + letter(random);
            case usZipCode:
                String zip = digits("#####", '#', random);
                return "ZIP+4".equals(settings.get("format")) ? zip + "-" + digits("####", '#', random) : zip;
            case integer:
                long min = Long.parseLong(settings.getOrDefault("min", "1"));
                long max = Long.parseLong(settings.getOrDefault("max", "100"));
                if (Boolean.parseBoolean(settings.get("sequent"))) {
                    // From min by step up to max, then from min again.
                    long step = Long.parseLong(settings.getOrDefault("step", "1"));
                    return String.valueOf(min + index % ((max - min) / step + 1) * step);
                }
                return String.valueOf(min + (long) (random.nextDouble() * (max - min + 1)));
            case real:
                double low = Double.parseDouble(settings.getOrDefault("min", "1"));
                double high = Double.parseDouble(settings.getOrDefault("max", "100"));
                double by = Double.parseDouble(settings.getOrDefault("step", "1"));
                double value = Boolean.parseBoolean(settings.get("sequent"))
                        ? low + index % ((long) ((high - low) / by) + 1) * by
                        : low + random.nextDouble() * (high - low);
                return BigDecimal.valueOf(value).setScale(Integer.parseInt(settings.getOrDefault("decimals", "2")),
                        RoundingMode.HALF_UP).toPlainString();
            case valueFromSet:
                String[] values = settings.getOrDefault("values", "").split("\n");
                return Boolean.parseBoolean(settings.get("sequent")) ? values[(int) (index % values.length)] : pick(values, random);
            case dateTime:
                long from = Long.parseLong(settings.getOrDefault("minDate", "0"));
                long to = Long.parseLong(settings.getOrDefault("maxDate", String.valueOf(System.currentTimeMillis())));
                long time;
                if (Boolean.parseBoolean(settings.get("sequent"))) {
                    long step = ((Long.parseLong(settings.getOrDefault("stepDays", "1")) * 24
                            + Long.parseLong(settings.getOrDefault("stepHours", "1"))) * 60
                            + Long.parseLong(settings.getOrDefault("stepMins", "1"))) * 60
                            + Long.parseLong(settings.getOrDefault("stepSeconds", "1"));
                    time = from + index * step * 1000;
                } else {
                    time = from + (long) (random.nextDouble() * Math.max(0, to - from));
                }
                DateSetting format = DateSetting.valueOf(settings.getOrDefault("format", "DATE_TIME"));
                return new SimpleDateFormat(format.pattern).format(new Date(time));
            case city:
                return pick(CITIES, random);
            case country:
                return pick(COUNTRIES, random);
            case email:
                return pick(FIRST_FEMALE, random).toLowerCase() + "." + pick(LAST, random).toLowerCase() + "@example.com";
            default:
                return new UUID(random.nextLong(), random.nextLong()).toString();
        }
    }

    private static String address(String kind, Random random) {
        StringBuilder address = new StringBuilder();
        int parts = "IPv4".equals(kind) ? 4 : "IPv6".equals(kind) ? 8 : 6;
        for (int i = 0; i < parts; i++) {
            if (i > 0) {
                address.append("IPv4".equals(kind) ? "." : ":");
            }
            address.append("IPv4".equals(kind) ? String.valueOf(random.nextInt(256))
                    : "IPv6".equals(kind) ? Integer.toHexString(random.nextInt(0x10000)) : String.format("%02X", random.nextInt(256)));
        }
        return address.toString();
    }

    private static String randomString(Map<String, String> settings, Random random) {
        StringBuilder characters = new StringBuilder();
        characters.append(Boolean.parseBoolean(settings.getOrDefault("letters", "true")) ? LETTERS : "");
        characters.append(Boolean.parseBoolean(settings.getOrDefault("digits", "true")) ? "0123456789" : "");
        characters.append(Boolean.parseBoolean(settings.getOrDefault("spaces", "true")) ? " " : "");
        characters.append(Boolean.parseBoolean(settings.getOrDefault("punctuation", "true")) ? PUNCTUATION : "");
        int min = Integer.parseInt(settings.getOrDefault("min", "5"));
        int max = Integer.parseInt(settings.getOrDefault("max", "10"));
        int length = min + random.nextInt(Math.max(1, max - min + 1));
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < length && characters.length() > 0; i++) {
            value.append(characters.charAt(random.nextInt(characters.length())));
        }
        return value.toString();
    }

    private static String digits(String template, char placeholder, Random random) {
        StringBuilder value = new StringBuilder();
        for (char c : template.toCharArray()) {
            value.append(c == placeholder ? (char) ('0' + random.nextInt(10)) : c);
        }
        return value.toString();
    }

    private static char letter(Random random) {
        return (char) ('A' + random.nextInt(26));
    }

    private static <T> T pick(T[] values, Random random) {
        return values[random.nextInt(values.length)];
    }
}
