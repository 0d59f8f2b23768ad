/*
 * A static table, filled once at class load, that maps an integer mobile country code to a
 * two-letter ISO country code. Callers look up the Integer form of the first three digits of the
 * operator code. For example, an operator code starting with 460 gives 460 and then "CN". A code
 * missing from the table gives null from get.
 */
package cn.uc.paysdk.framework.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Mobile country code (first three digits of the SIM operator) to ISO country code.
 */
public class CountryCodes {
    /**
     * Keyed by Integer, so the three digits must be parsed first. A String key never matches.
     */
    public static final Map<Integer, String> COUNTRY_MAP = new HashMap<Integer, String>();

    static {
        COUNTRY_MAP.put(202, "GR");
        COUNTRY_MAP.put(204, "NL");
        COUNTRY_MAP.put(206, "BE");
        COUNTRY_MAP.put(208, "FR");
        COUNTRY_MAP.put(214, "ES");
        COUNTRY_MAP.put(216, "HU");
        COUNTRY_MAP.put(222, "IT");
        COUNTRY_MAP.put(226, "RO");
        COUNTRY_MAP.put(228, "CH");
        COUNTRY_MAP.put(230, "CZ");
        COUNTRY_MAP.put(232, "AT");
        COUNTRY_MAP.put(234, "GB");
        // Some countries have several codes: 234 and 235 both give "GB".
        COUNTRY_MAP.put(235, "GB");
        COUNTRY_MAP.put(238, "DK");
        COUNTRY_MAP.put(240, "SE");
        COUNTRY_MAP.put(242, "NO");
        COUNTRY_MAP.put(244, "FI");
        COUNTRY_MAP.put(250, "RU");
        COUNTRY_MAP.put(255, "UA");
        COUNTRY_MAP.put(260, "PL");
        COUNTRY_MAP.put(262, "DE");
        COUNTRY_MAP.put(268, "PT");
        COUNTRY_MAP.put(272, "IE");
        COUNTRY_MAP.put(286, "TR");
        COUNTRY_MAP.put(302, "CA");
        // 310, 311 and 312 all give "US".
        COUNTRY_MAP.put(310, "US");
        COUNTRY_MAP.put(311, "US");
        COUNTRY_MAP.put(312, "US");
        COUNTRY_MAP.put(334, "MX");
        // 404 and 405 both give "IN".
        COUNTRY_MAP.put(404, "IN");
        COUNTRY_MAP.put(405, "IN");
        COUNTRY_MAP.put(410, "PK");
        COUNTRY_MAP.put(414, "MM");
        COUNTRY_MAP.put(420, "SA");
        COUNTRY_MAP.put(424, "AE");
        COUNTRY_MAP.put(425, "IL");
        COUNTRY_MAP.put(432, "IR");
        // 440 and 441 both give "JP".
        COUNTRY_MAP.put(440, "JP");
        COUNTRY_MAP.put(441, "JP");
        COUNTRY_MAP.put(450, "KR");
        COUNTRY_MAP.put(452, "VN");
        COUNTRY_MAP.put(454, "HK");
        COUNTRY_MAP.put(455, "MO");
        COUNTRY_MAP.put(456, "KH");
        COUNTRY_MAP.put(457, "LA");
        // 460 and 461 both give "CN".
        COUNTRY_MAP.put(460, "CN");
        COUNTRY_MAP.put(461, "CN");
        COUNTRY_MAP.put(466, "TW");
        COUNTRY_MAP.put(470, "BD");
        COUNTRY_MAP.put(502, "MY");
        COUNTRY_MAP.put(505, "AU");
        COUNTRY_MAP.put(510, "ID");
        COUNTRY_MAP.put(515, "PH");
        COUNTRY_MAP.put(520, "TH");
        COUNTRY_MAP.put(525, "SG");
        COUNTRY_MAP.put(530, "NZ");
        COUNTRY_MAP.put(602, "EG");
        COUNTRY_MAP.put(621, "NG");
        COUNTRY_MAP.put(655, "ZA");
        // The entries need not be in numeric order (724 comes before 722), because a HashMap keeps
        // no order.
        COUNTRY_MAP.put(724, "BR");
        COUNTRY_MAP.put(722, "AR");
        COUNTRY_MAP.put(730, "CL");
        COUNTRY_MAP.put(732, "CO");
    }
}
