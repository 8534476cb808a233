/*
 * Base class for token objects backed by a map of JSON properties, with typed getters and setters
 * that subclasses use for named fields. The map is filled from a raw JSON string parsed with the
 * JsonUtil mapper, or from a supplied map. After either load, the onSetJsonProperties hook runs so
 * subclasses can validate or cache fields. Parse failures go to onReadJsonDataError, which throws
 * by default. toString writes the map back as JSON, optionally Base64-encoded.
 */
package com.welvitro.ready.license.slm.tokens;

import com.eviware.soapui.support.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.welvitro.ready.license.slm.exceptions.TokenException;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class JsonBasedObject {	
	protected static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
  private static final String ERROR_MISSING_S_PROPERTY = "The property %s is missing.";
  private static final String ERROR_EMPTY_S_PROPERTY = "The property %s is empty.";
  private static final String ERROR_UNKNOWN_PROPERTY_S_VALUE_S = "Unknown property %s value %s.";
  private static final String ERROR_PROCESSING_JSON_DATA = "An error occurred while processing JSON data.";
	/**
	 * Used only by toString, with Java time support registered; parsing goes through the JsonUtil
	 * mapper instead.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
  static {
    OBJECT_MAPPER.registerModule(new JavaTimeModule());
  }
  
  /**
   * Holds whatever types Jackson produced while parsing or the setters stored; the getters cast,
   * so a value of another type throws ClassCastException.
   */
  private Map<String, Object> jsonProperties = new HashMap<>();
  
  @JsonIgnore
  private boolean useEncoding = false;
  
  public JsonBasedObject() {
  }
  
  public JsonBasedObject(boolean useEncoding) {
    this.useEncoding = useEncoding;
  }
  
  /**
   * Runs the hook before the subclass constructor body, so overrides must not rely on subclass
   * fields being initialized yet.
   */
  public JsonBasedObject(String rawJsonData) throws TokenException {
		setJsonProperties(rawJsonData);
	}

	/**
	 * Called after each successful load of the property map; does nothing by default.
	 */
	protected void onSetJsonProperties() throws TokenException {
	}
    
  /**
   * Called instead of the load hook when parsing fails; an override that does not throw leaves the
   * previous map in place.
   */
  protected void onReadJsonDataError(TokenException tokenException) throws TokenException {
    throw tokenException;
  }
	
  /**
   * Falls back to the default only when the key is absent; a key present with a JSON null returns
   * null.
   */
  protected String getString(String propertyName, String defaultValue) {
    if (jsonProperties.containsKey(propertyName)) {
      return (String) jsonProperties.get(propertyName);
    } else {
      return defaultValue;
    }
  }
  
	protected void setString(String propertyName, String value) {
		jsonProperties.put(propertyName, value);
	}
	
  protected Map<String, Object> getMap(String propertyName) {
    if (jsonProperties.containsKey(propertyName)) {
      return (Map<String, Object>) jsonProperties.get(propertyName);
    } else {
      return new HashMap<>();
    }
  }
  
  protected void setMap(String propertyName, Map<String, Object> value) {
    jsonProperties.put(propertyName, value);
  }
  
  /**
   * Strict variant: a missing value or a blank one (null, empty or whitespace) raises a
   * TokenException naming the property.
   */
  protected String getString(String propertyName) throws TokenException {
    if (!jsonProperties.containsKey(propertyName)) {
      throw new TokenException(String.format(ERROR_MISSING_S_PROPERTY, propertyName));
    } else {
      String value = (String) jsonProperties.get(propertyName);
      if (StringUtils.isBlank(value)) {
        throw new TokenException(String.format(ERROR_EMPTY_S_PROPERTY, propertyName));
      } else {
        return value;
      }
    }
  }
  
  protected int getInt(String propertyName, int defaultValue) {
    if (jsonProperties.containsKey(propertyName)) {
      return (Integer) jsonProperties.get(propertyName);
    } else {
      return defaultValue;
    }
  }
  
  protected void setInt(String propertyName, int value) {
    jsonProperties.put(propertyName, String.valueOf(value));
  }
  
  /**
   * Unlike getObjectList, returns null when the property is absent.
   */
  protected <T> List<T> getList(String propertyName) {
    if (jsonProperties.containsKey(propertyName)) {
      return (List<T>) jsonProperties.get(propertyName);
    } else {
      return null;
    }
  }
  
  protected <T> void setList(String propertyName, List<T> value) {
    jsonProperties.put(propertyName, value);
  }
  
  /**
   * An absent property gets a new empty list stored under its name, so objects added to the
   * returned list become part of the JSON.
   */
  protected List<Map<String, Object>> getObjectList(String propertyName) {
    if (jsonProperties.containsKey(propertyName)) {
      return (List<Map<String, Object>>) jsonProperties.get(propertyName);
    } else {
      ArrayList<Map<String, Object>> objects = new ArrayList<>();
      jsonProperties.put(propertyName, objects);
      return objects;
    }
  }
  
  protected boolean getBoolean(String propertyName, boolean defaultValue) {
    if (jsonProperties.containsKey(propertyName)) {
      return (Boolean) jsonProperties.get(propertyName);
    } else {
      return defaultValue;
    }
  }
  
  protected void setBoolean(String propertyName, boolean defaultValue) {
    jsonProperties.put(propertyName, String.valueOf(defaultValue));
  }
	
	/**
	 * Expects ISO yyyy-MM-dd text; blank or unparseable values, such as a month of 13, fall back
	 * to the default.
	 */
	protected LocalDate getDate(String propertyName, LocalDate defaultValue) {
		LocalDate result = defaultValue;
		if (jsonProperties.containsKey(propertyName)) {
			String dateValue = (String) jsonProperties.get(propertyName);
			if (StringUtils.isBlank(dateValue)) {
				return defaultValue;
			}
			try {
				result = LocalDate.parse(dateValue);
			} catch (DateTimeParseException e) {
				result = defaultValue;
			}
		}
		
		return result;
	}
	
	protected void setDate(String propertyName, LocalDate value) {
    // LocalDate.toString writes the ISO form that getDate parses back; a null value throws
    // NullPointerException.
    String formattedDate = value.toString();
    jsonProperties.put(propertyName, formattedDate);
  }
	
	/**
	 * Matches constant names ignoring case; a present value that matches no constant, including
	 * null or empty, throws.
	 */
	protected <E extends Enum<E>> E getEnum(String propertyName, Class<E> clazz)
      throws TokenException {
    if (!jsonProperties.containsKey(propertyName)) {
      throw new TokenException(String.format(ERROR_MISSING_S_PROPERTY, propertyName));
    } else {
      String enumValue = getString(propertyName, "");
      for (E en : EnumSet.allOf(clazz)) {
        if (en.name().equalsIgnoreCase(enumValue)) {
          return en;
        }
      }
      throw new TokenException(String.format(ERROR_UNKNOWN_PROPERTY_S_VALUE_S, propertyName, enumValue
      ));
    }
  }
	
	/**
	 * Lenient variant: a missing or unknown value returns the default instead of throwing.
	 */
	protected <E extends Enum<E>> E getEnum(String propertyName, Class<E> clazz, E defaultValue) {
		String enumValue = getString(propertyName, "");
		for (E en : EnumSet.allOf(clazz)) {
			if (en.name().equalsIgnoreCase(enumValue)) {
				return en;
			}
		}
		
		return defaultValue;
	}
	
	protected <E extends Enum<E>> void setEnum(String propertyName, E value) {
		String enumValue = value.name();
    jsonProperties.put(propertyName, enumValue);
  }
	
	/**
	 * Returns the live map, so changes made through it affect this object.
	 */
	protected Map<String, Object> getJsonProperties() {
		return jsonProperties;
	}

	protected void setJsonProperties(Map<String, Object> jsonProperties) throws TokenException {
		// Keeps the caller's map without copying it, then runs the hook.
		this.jsonProperties = jsonProperties;
		onSetJsonProperties();
	}

	protected void setJsonProperties(String rawJsonData) throws TokenException {
		ObjectMapper objectMapper = JsonUtil.getMapper();
		try {
			// Replaces the whole map; the hook runs only after a successful parse.
			jsonProperties = objectMapper.readValue(rawJsonData, new TypeReference<Map<String, Object>>(){});
		} catch (IOException e) {
      onReadJsonDataError(new TokenException(ERROR_PROCESSING_JSON_DATA, e));
      return;
		}
		onSetJsonProperties();
	}

	protected void clearJsonProperties() {
	  jsonProperties.clear();
  }
	
  /**
   * Shallow copy: nested maps and lists are still shared with this object.
   */
  public Map<String, Object> asJsonProperties() {
    return new HashMap<>(jsonProperties);
  }
  
  @Override
  public String toString() {
    try {
      String rawResult = OBJECT_MAPPER.writeValueAsString(jsonProperties);
      if (!useEncoding) {
        return rawResult;
      } else {
        // getBytes uses the platform default charset.
        return Base64.getEncoder().encodeToString(rawResult.getBytes());
      }
    } catch (JsonProcessingException e) {
      // A serialization failure yields an empty string rather than an exception.
      return "";
    }
  }
	
}
