/*
 * Languages as language_country locale-style codes.
 */
package com.velnenor.device;

public enum Language {

    ja_JP,
    en_US,
    en_UK,
    es_ES,
    de_DE,
    fr_FR,
    ru_RU,
    zh_TW;
}
