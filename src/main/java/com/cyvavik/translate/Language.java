package com.cyvavik.translate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The languages the mod translates between, with their LibreTranslate codes.
 */
@Environment(EnvType.CLIENT)
public enum Language {
    ENGLISH("en"),
    SPANISH("es"),
    FRENCH("fr"),
    GERMAN("de"),
    ARABIC("ar"),
    MANDARIN("zh"),
    DUTCH("nl");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * The code sent to LibreTranslate as the target; for example, MANDARIN gives "zh".
     */
    public String getCode() {
        return code;
    }
}
