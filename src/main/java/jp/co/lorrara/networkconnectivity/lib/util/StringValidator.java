package jp.co.lorrara.networkconnectivity.lib.util;

/**
 * ログに入れるコード値の形式チェック.
 */
public final class StringValidator {

    /** ISO 639 / ISO 3166 の2文字または3文字の英字. */
    public static boolean isValidLocaleCode(String value) {
        return value != null && value.matches("[A-Za-z]{2,3}");
    }

    /** ISO 3166 の2文字の英字. */
    public static boolean isValidCountryCode(String value) {
        return value != null && value.matches("[A-Za-z]{2}");
    }

    /** MCC(3桁)+MNC(2桁または3桁). */
    public static boolean isValidPlmn(String value) {
        return value != null && value.matches("[0-9]{5,6}");
    }

    private StringValidator() {
    }
}
