/*
 * Builds, on every call, a new map from each two-letter country code that Locale knows to a
 * display name; callers look up a single code.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SLFTCH_CountriesNames {
    /** Each ISO country code, such as "TH", with the country's name in the device's language. */
    public static Map<String, String> getCountries() {
        Map<String, String> countries = new HashMap<>();
        for (String code : Locale.getISOCountries()) {
            countries.put(code, new Locale("", code).getDisplayCountry());
        }
        return countries;
    }
}
