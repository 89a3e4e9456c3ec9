package hk.lanberel.ketradepro.marketinfo.util;

/**
 * Text checks used by the market-info screens and the order forms.
 */
public final class InputValidator {

    private InputValidator() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** True for text that holds something. */
    public static boolean isValid(String text) {
        return isNotEmpty(text);
    }

    public static boolean isValidTitle(String title) {
        return isNotEmpty(title);
    }
}
