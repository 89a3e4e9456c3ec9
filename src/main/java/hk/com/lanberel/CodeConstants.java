/*
 * Holds the string codes "0", "1" and "2" as static, non-final fields.
 */
package hk.com.lanberel;

public final class CodeConstants {

    public static final class CodeValues {

        public static String codeZero = "0";

        public static String codeOne = "1";

        public static String codeTwo = "2";

    }

}
