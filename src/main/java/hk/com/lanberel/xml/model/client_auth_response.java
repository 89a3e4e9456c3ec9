/*
 * Maps a login response: account details, password flags, a random code and the two-factor mode.
 * The predicates compare two_factor_mode with the mode constants to decide which second-factor
 * prompt or setup step applies. Each predicate returns false when the mode is null. The instance
 * token builder joins random_code and a user-entered code, treating either one as "" when it is
 * null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_auth_response extends XMLApiResponseMessage {

    /**
     * Values compared against two_factor_mode; "N" matches none of the predicates.
     */
    public final static String  TwoFactorModeEmail = "E";
    public final static String  TwoFactorModeSMS = "S";
    public final static String  TwoFactorModeSecondPassword = "P";
    public final static String  TwoFactorModeToken = "T";
    public final static String  TwoFactorModeActiviateSecondPassword = "A";
    public final static String  TwoFactorModeNone = "N";


    //XML
    public String client_acc_code;
    public String client_acc_type;
    public String client_acc_name;
    public String enable_internet_trading;
    public String enable_mobile_trading;
    public String gtsx_acc;
    public String master_user;
    public String alert_change_pwd;
    public String force_change_pwd;
    public String pwd_expiry_date;
    public String two_factor_mode;
    public String random_code;
    public String last_login_time;
    public String last_logout_time;
    public String rtquotes;
    /**
     * Compared with exactly "True"; any other value, or null, counts as not restricted.
     */
    public String restrict_activation_setup;
    public String price_entitlement;

    public String second_pwd_hints;

    public String getSecond_pwd_hints() {
        return second_pwd_hints;
    }

    @Override
    public void validate() {
        new StringBuilder("XMLApiResponseMessage ").append(getClass());
    }

    /**
     * Sets both password flags to "N" on this object only; no request is made.
     */
    public void resetOnPasswordChanged() {
        alert_change_pwd = "N";
        force_change_pwd = "N";
    }

    public boolean shouldUseTwoFactorModeActiviateSecondPassword() {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeActiviateSecondPassword);
    }

    /**
     * Covers the code-entry modes P, E and S, but not T or A.
     */
    public boolean shouldPromotFor2ndPasswordAuth() {

        return two_factor_mode != null && (
                two_factor_mode.equals(TwoFactorModeSecondPassword) ||
                        two_factor_mode.equals(TwoFactorModeEmail) ||
                        two_factor_mode.equals(TwoFactorModeSMS));
    }

    /**
     * Also covers T and A, so every mode except N, an unknown value or null opens the dialog.
     */
    public boolean shouldPromotFor2ndPasswordAuthDialog() {

        return two_factor_mode != null && (
                two_factor_mode.equals(TwoFactorModeSecondPassword) ||
                two_factor_mode.equals(TwoFactorModeEmail) ||
                two_factor_mode.equals(TwoFactorModeSMS) ||
                        two_factor_mode.equals(TwoFactorModeToken) ||
                        two_factor_mode.equals(TwoFactorModeActiviateSecondPassword)
        );
    }

    public boolean shouldUseEmailAuthCode() {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeEmail);
    }

    public boolean shouldUseSMSAuthCode() {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeSMS);
    }

    public boolean shouldUse2ndPasswordAuth() {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeSecondPassword);
    }

    public boolean shouldUseTokenAuth(){
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeToken);
    }

    /**
     * For example, random_code "AB" with code "1234" gives "AB1234".
     */
    public String getAuthTokenWithCode(String code) {
        code = (code == null) ? "" : code;
        String auth_token_prefix = (random_code == null) ? "" : random_code;
        return auth_token_prefix+code;
    }

    /**
     * Has no null guards, so by Java string concatenation a null argument appears as the text
     * "null".
     */
    public static String getAuthTokenWithCode(String code,String random_code) {

        return random_code+code;
    }

    /**
     * Modes A and P give true.
     */
    public boolean should2ndPasswordUpdateSupported() {
        boolean result = false;

        try {
            if(two_factor_mode == null) return false;
            if(two_factor_mode.equals(TwoFactorModeActiviateSecondPassword ) ||
                    two_factor_mode.equals(TwoFactorModeSecondPassword)) result = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return result;
    }

    /**
     * True only for mode A when setup is not restricted. With restrict_activation_setup "True",
     * shouldForceToSetupSetup2ndPassword is true instead, so for mode A the two never both hold.
     */
    public boolean shouldPromptForSetup2ndPassword() {
        boolean result = false ;
        boolean isRestrict = false;
        if(two_factor_mode == null)return result;
        if(restrict_activation_setup != null && restrict_activation_setup.equals("True")) isRestrict = true;
        if(two_factor_mode.equals(TwoFactorModeActiviateSecondPassword ) && !isRestrict) result = true;
        return result;
    }

    /**
     * Depends only on restrict_activation_setup being exactly "True", whatever the mode.
     */
    public boolean shouldForceToSetupSetup2ndPassword(){
        boolean result = false ;
        if("True".equals(restrict_activation_setup))
            result = true;
        return result;
    }
}
