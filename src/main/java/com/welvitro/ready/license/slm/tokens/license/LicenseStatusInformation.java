/*
 * Builds a product's license status from raw JSON, from a ModuleLicenseInfo, or from a License
 * plus its LicensedModule. The two object-based constructors first turn their source into the same
 * property map that the raw JSON would give, with the keys status, product, expirationDate, model,
 * licenseNumber, licenseProperties and isTrial. onSetJsonProperties then reads those properties
 * into the typed fields, and the inner Product class decodes the nested product object.
 * initMissingLicense is the shared fallback that sets NO_LICENSES with today's date.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmProduct;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License status for one product, read from JSON or built from license objects. Whenever input is
 * missing or unparsable, it becomes NO_LICENSES with today's date.
 */
public class LicenseStatusInformation extends JsonBasedObject {
    /**
     * NO_LICENSES is also the default when the status property is absent.
     */
    public enum LicenseStatus {
        AVAILABLE,
        EXPIRED,
        NO_LICENSES
    }

    private final static Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private final static String LICENSE_STATUS_PROPERTY = "status";
    private final static String PRODUCT_OBJECT_PROPERTY = "product";
    private final static String IS_TRIAL_PROPERTY = "isTrial";
    private final static String EXPIRATION_DATE_PROPERTY = "expirationDate";
    private final static String LICENSE_NUMBER = "licenseNumber";
    private final static String LICENSE_PROPERTIES = "licenseProperties";
    private final static String LICENSE_MODEL_PROPERTY = "model";

    private final static String MAX_VUS = "maxVUs";

    private final static String PATTERN = "yyyy-MM-dd";
    /**
     * Formats the java.util.Date expiration from ModuleLicenseInfo. LOCAL_DATE_FORMATTER uses the
     * same pattern for a License's LocalDate, so both sources give the same expirationDate text.
     */
    private final static SimpleDateFormat FORMATTER = new SimpleDateFormat(PATTERN);

    private final static DateTimeFormatter LOCAL_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private LicenseStatus status;
    private SlmProduct product;
    private Boolean isTrial;
    private LocalDate expirationDate;
    private String licenseNumber;
    /**
     * Kept as text: the licenseProperties value when present, "N/A" when the key is absent, or an
     * error text when the nested JSON is malformed.
     */
    private String maxVUs;
    /**
     * Each instance has its own mapper, used only to parse the nested licenseProperties string.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * No JSON is read here, so the object starts as NO_LICENSES for the given product.
     */
    public LicenseStatusInformation(final SlmProduct slmProduct) {
        initMissingLicense(slmProduct);
    }

    /**
     * If the raw JSON can't be parsed, this falls back to NO_LICENSES for the product with the
     * given id instead of throwing.
     */
    public LicenseStatusInformation(String rawLicenseStatusInformation, int productId) {
        try {
            setJsonProperties(rawLicenseStatusInformation);
        } catch (TokenException e) {
            licenseLog.debug("Exception while parsing status information", e);
            initMissingLicense(SlmProduct.getById(productId));
        }
    }

    /**
     * A null argument gives NO_LICENSES for SlmProduct.None. Unlike the raw-JSON constructor, a
     * TokenException here is not absorbed but rethrown unchecked.
     */
    public LicenseStatusInformation(ModuleLicenseInfo moduleLicenseInfo) {
        try {
            if (moduleLicenseInfo == null) {
                initMissingLicense(SlmProduct.None);
                return;
            }

            // Map.of throws NullPointerException for any null value, such as a null license id,
            // and that exception is not caught here.
            Map<String, Object> properties = Map.of(
                    LICENSE_STATUS_PROPERTY, moduleLicenseInfo.isExpired() ? LicenseStatus.EXPIRED.name() : LicenseStatus.AVAILABLE.name(),
                    PRODUCT_OBJECT_PROPERTY, Map.of("id", moduleLicenseInfo.getLicensedModule().getSlmProduct().getId(), "name", moduleLicenseInfo.getLicensedModule().getSlmProduct().name()),
                    EXPIRATION_DATE_PROPERTY, FORMATTER.format(moduleLicenseInfo.getExpirationDate()),
                    "daysToExpiration", Duration.between(Instant.now(), moduleLicenseInfo.getExpirationDate().toInstant()).toDays(),
                    LICENSE_MODEL_PROPERTY, moduleLicenseInfo.getType().name(),
                    LICENSE_NUMBER, moduleLicenseInfo.getLicenseId(),
                    LICENSE_PROPERTIES, "{}",
                    IS_TRIAL_PROPERTY, moduleLicenseInfo.isTrial()
            );
            // daysToExpiration truncates toward zero. With 36 hours left it is 1, and 12 hours
            // past expiry it is 0, not -1. licenseProperties is always "{}" here, so maxVUs ends
            // up "N/A".
            setJsonProperties(properties);
        } catch (TokenException e) {
            throw new RuntimeException("Failed to create LicenseStatusInformation from ModuleLicenseInfo", e);
        }
    }

    /**
     * Status is EXPIRED only when the license reports 0 days to expiration, and AVAILABLE for any
     * other value.
     */
    public LicenseStatusInformation(final License license, final LicensedModule licensedModule) {
        try {
            if (license == null || licensedModule == null) {
                initMissingLicense(SlmProduct.None);
                return;
            }

            // daysToExpiration is measured to local midnight at the start of the expiration day.
            // If that midnight is 1.5 days away, the value is 1.
            Map<String, Object> properties = Map.of(
                    LICENSE_STATUS_PROPERTY, license.getDaysToExpiration() == 0 ? LicenseStatus.EXPIRED.name() : LicenseStatus.AVAILABLE.name(),
                    PRODUCT_OBJECT_PROPERTY, Map.of("id", licensedModule.getSlmProduct().getId(), "name", licensedModule.getSlmProduct().name()),
                    EXPIRATION_DATE_PROPERTY, LOCAL_DATE_FORMATTER.format(license.getExpirationDate()),
                    "daysToExpiration", Duration.between(Instant.now(), convertToDate(license.getExpirationDate()).toInstant()).toDays(),
                    LICENSE_MODEL_PROPERTY, license.getType().name(),
                    LICENSE_NUMBER, license.getLicenseNumber(),
                    LICENSE_PROPERTIES, "{}",
                    IS_TRIAL_PROPERTY, license.isTrial()
            );
            setJsonProperties(properties);
        } catch (TokenException e) {
            throw new RuntimeException("Failed to create LicenseStatusInformation from ModuleLicenseInfo", e);
        }
    }

    /**
     * isTrial, licenseNumber and maxVUs are not reset here. On a new object they stay null, so
     * isTrial() can return null.
     */
    private void initMissingLicense(SlmProduct slmProduct) {
        // Clears stored properties so that nothing from a partly read source survives next to the
        // fallback fields.
        clearJsonProperties();
        status = LicenseStatus.NO_LICENSES;
        // Gives callers a non-null expiration date even when no license exists.
        expirationDate = LocalDate.now();
        product = slmProduct;
    }

    @Override
    protected void onSetJsonProperties() throws TokenException {
        // The nested product map is decoded by Product. That class swallows its own parse errors,
        // so a bad product object yields SlmProduct.None rather than failing this object.
        Map<String,Object> products = getMap(PRODUCT_OBJECT_PROPERTY);
        Product productObject = new Product(products);
        product = productObject.getProduct();
        // Absent isTrial reads as false. This differs from initMissingLicense, which leaves it
        // untouched.
        isTrial = getBoolean(IS_TRIAL_PROPERTY, false);
        // A missing expiration date defaults to today.
        expirationDate = getDate(EXPIRATION_DATE_PROPERTY, LocalDate.now());
        status = getEnum(LICENSE_STATUS_PROPERTY, LicenseStatus.class, LicenseStatus.NO_LICENSES);
        licenseNumber = getString(LICENSE_NUMBER);

        String rawJsonProperties = getString(LICENSE_PROPERTIES);
        try {
            // licenseProperties is itself a JSON string nested inside the response, so it is
            // parsed separately.
            Map<String, String> map = objectMapper.readValue(rawJsonProperties, Map.class);
            // The unchecked cast to Map<String, String> means a non-string maxVUs value is not
            // converted here.
            maxVUs = map.getOrDefault(MAX_VUS, "N/A");
        } catch (JsonProcessingException e) {
            // A malformed licenseProperties doesn't fail the whole object. Only maxVUs carries
            // this text.
            maxVUs = "Invalid SLM response";
        }
    }

    @Override
    protected void onReadJsonDataError(TokenException e) {
        // A read error resets to SlmProduct.None, not to any product id passed to a constructor.
        initMissingLicense(SlmProduct.None);
    }

    public LicenseStatus getStatus() {
        return status;
    }

    public SlmProduct getProduct() {
        return product;
    }

    /**
     * Returns the boxed value. It can be null when the object was built through initMissingLicense
     * without isTrial ever being read.
     */
    public Boolean isTrial() {
        return isTrial;
    }

    public LocalDate getExpirationDate() {
        return expirationDate;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getMaxVUs() {
        return maxVUs;
    }

    /**
     * The nested "product" object. A missing id falls back to SlmProduct.None.
     */
    private static class Product extends JsonBasedObject {
        private final static String ID_PROPERTY = "id";
        private final static String NAME_PROPERTY = "name";
        private int productId;
        private String productName;
        private SlmProduct product;

        Product(Map<String,Object> properties) {
            try {
                // A TokenException from parsing is ignored here, so the outer object is still
                // built.
                setJsonProperties(properties);
            }
            catch (TokenException e) {
            }
        }

        /**
         * Used on read errors so that product, id and name all agree on SlmProduct.None.
         */
        private void initNoneProduct() {
            product = SlmProduct.None;
            productId = SlmProduct.None.getId();
            productName = SlmProduct.None.name();
        }

        @Override
        protected void onSetJsonProperties() {
            // A missing id falls back to None's id, and getById then turns the id into the
            // product. Only product is exposed by a getter.
            productId = getInt(ID_PROPERTY, SlmProduct.None.getId());
            productName = getString(NAME_PROPERTY, SlmProduct.None.name());
            product = SlmProduct.getById(productId);
        }

        @Override
        protected void onReadJsonDataError(TokenException e) {
            initNoneProduct();
        }

        public SlmProduct getProduct() {
            return product;
        }
    }

    private Date convertToDate(LocalDate localDate) {
        // The LocalDate becomes midnight at the start of that day in the JVM's default time zone,
        // so the computed day count depends on that zone.
        ZonedDateTime zonedDateTime = localDate.atStartOfDay(ZoneId.systemDefault());
        Instant instant = zonedDateTime.toInstant();
        return Date.from(instant);
    }
}
