/*
 * Lists the languages the ad UI can show, each tied to the two-letter code that getIsoCode
 * returns.
 */
package com.alletec.doris.ext.imadai.entity;

/**
 * The languages that the IMA ad UI offers, by ISO 639-1 code.
 */
public enum ImaLanguage {
    ARABIC("ar"),
    CHINESE("zh"),
    DUTCH("nl"),
    ENGLISH("en"),
    FRENCH("fr"),
    GERMAN("de"),
    HINDI("hi"),
    ITALIAN("it"),
    JAPANESE("ja"),
    KOREAN("ko"),
    PORTUGUESE("pt"),
    RUSSIAN("ru"),
    SPANISH("es"),
    TURKISH("tr");

    /**
     * Fixed per constant; for example, CHINESE always gives "zh".
     */
    private final String isoCode;

    ImaLanguage(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
