/*
 * Holds a user's profile as JSON-backed token data and reads typed fields from it with defaults
 * for anything missing. A profile is built from raw JSON, from three external values, or as an
 * "Unknown User" placeholder. If the JSON cannot be read, the profile falls back to that
 * placeholder. Several getters try alternate keys in turn, so JSON using either naming style (for
 * example "firstName" or "given_name") yields the same value. The storage class relies on the
 * unknown flag to decide what may be saved.
 */
package com.welvitro.ready.license.slm.tokens.user;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class UserProfile extends JsonBasedToken
{
  private static final String COMPANY_NAME_PROPERTY = "companyName";
  private static final String COMPANY_PROPERTY = "company";
  private static final String PHONE_PROPERTY = "phone";
  private static final String ROLE_PROPERTY = "role";
  private static final String TRIAL_FIELDS_PROPERTY = "trialFields";
  private static final String ID_PROPERTY = "id";
  private static final String UUID_PROPERTY = "uuid";
  private static final String USER_NAME_PROPERTY = "username";
  private static final String DISPLAY_NAME_PROPERTY = "displayName";
  private static final String NICKNAME_PROPERTY = "nickname";
  private static final String EMAIL_PROPERTY = "email";
  private static final String PASSWORD_PROPERTY = "password";
  private static final String FIRST_NAME_PROPERTY = "firstName";
  private static final String GIVEN_NAME_PROPERTY = "given_name";
  private static final String LAST_NAME_PROPERTY = "lastName";
  private static final String FAMILY_NAME_PROPERTY = "family_name";
  private static final String STATE_PROPERTY = "state";

  public enum State {
    ACTIVE, NOT_APPROVED, STOPPED
  }

  public enum Role {
    USER, SALES, MARK_GUY, ADMIN
  }

  /**
   * Set only by initUnknownUser; the storage class uses it to refuse saving a placeholder.
   */
  private boolean isUnknown = false;
  private boolean isTemporary = false;
  private boolean isResetPasswordAllowed = false;
  private Supplier<AuthToken> authTokenSupplier;

  /**
   * Builds the placeholder profile: display name "Unknown User", unknown flag set, password reset
   * disallowed.
   */
  public UserProfile(){
    initUnknownUser();
  }

  public UserProfile( String rawUserProfile, boolean isResetPasswordAllowed ) {
    this(rawUserProfile, isResetPasswordAllowed, false);
  }

  public UserProfile( String rawUserProfile, boolean isResetPasswordAllowed, boolean isTemporary ) {
    // These flags are assigned before parsing so that a later reset to the unknown state can
    // override isResetPasswordAllowed.
    this.isResetPasswordAllowed = isResetPasswordAllowed;
    this.isTemporary = isTemporary;
    try {
      setJsonProperties(rawUserProfile);
    } catch (TokenException e) {
      // handled in onReadJsonDataError
    }
  }

  /**
   * Leaves isUnknown at its default of false; only the three given properties are set.
   */
  private UserProfile( String displayName, String email, String uuid )
  {
    setString(DISPLAY_NAME_PROPERTY, displayName);
    setString(EMAIL_PROPERTY, email);
    setString(UUID_PROPERTY, uuid);
  }

  /**
   * Create the user profile token object.
   */
  static UserProfile createToken(String displayName, String email, String uuid)
  {
    UserProfile userProfile = new UserProfile(displayName, email, uuid);
    // Returns null instead of a profile flagged unknown, so callers treat a null result as "no
    // profile".
    return userProfile.isUnknown() ? null : userProfile;
  }

  private void initUnknownUser() {
    // Drops any partly read properties so the placeholder carries only its display name.
    clearJsonProperties();
    setString(DISPLAY_NAME_PROPERTY, "Unknown User");
    isUnknown = true;
    // A placeholder never allows a password reset, even if the constructor was asked to allow one.
    isResetPasswordAllowed = false;
  }

  @Override
  protected void onReadJsonDataError(TokenException e) {
    // Turns any JSON read failure into the unknown-user state instead of leaving the profile
    // half-filled.
    initUnknownUser();
  }

  public boolean isUnknown()
  {
    return isUnknown;
  }

  public boolean isResetPasswordAllowed() {
    return isResetPasswordAllowed;
  }

  public String getCompanyName()
  {
    // Prefers "companyName" and falls back to "company" when the first is blank.
    return getPropertyValue(COMPANY_NAME_PROPERTY, COMPANY_PROPERTY);
  }

  public String getPhone() {
    return getString(PHONE_PROPERTY, "");
  }

  public Role getRole() {
    // Falls back to USER when no role is available.
    return getEnum(ROLE_PROPERTY, Role.class, Role.USER);
  }

  public Map<String, Object> getTrialFields() {
    return getMap(TRIAL_FIELDS_PROPERTY);
  }

  public int getId() {
    // Uses -1 as the marker for a missing id.
    return getInt(ID_PROPERTY, -1);
   }

  public String getUuid() {
    return getString(UUID_PROPERTY, "");
  }

  public String getDisplayName()
  {
    // Tries the display name, then the nickname, then the username; for example, a blank display
    // name with nickname "Sam" gives "Sam".
    return getPropertyValue(DISPLAY_NAME_PROPERTY, NICKNAME_PROPERTY, USER_NAME_PROPERTY);
  }

  public String getEmail()
  {
    return getString(EMAIL_PROPERTY, "");
  }

  public String getPassword()
  {
    return getString(PASSWORD_PROPERTY, "");
  }

  public String getFirstName()
  {
    return getPropertyValue(FIRST_NAME_PROPERTY, GIVEN_NAME_PROPERTY);
  }

  public String getLastName()
  {
    return getPropertyValue(LAST_NAME_PROPERTY, FAMILY_NAME_PROPERTY);
  }

  public State getState() {
    // Falls back to STOPPED, so a profile without a state is not treated as ACTIVE.
    return getEnum(STATE_PROPERTY, State.class, State.STOPPED);
  }

  public String getUserName()
  {
    return getString(USER_NAME_PROPERTY, "");
  }

  public Supplier<AuthToken> getAuthTokenSupplier() {
    return authTokenSupplier;
  }

  public void setAuthTokenSupplier(Supplier<AuthToken> authTokenSupplier) {
    this.authTokenSupplier = authTokenSupplier;
  }

  @Override
  public boolean isTemporary() {
    return isTemporary;
  }

  /**
   * Returns the first value, in the order given, that is not null, empty or whitespace, and
   * returns "" when none qualifies.
   */
  private String getPropertyValue(String ... properties){
    for(int i = 0; i < properties.length; i++){
      String valueOfProperty = getString(properties[i], "");
      if(!StringUtils.isBlank(valueOfProperty)){
        return valueOfProperty;
      }
    }
    return "";
  }
}
