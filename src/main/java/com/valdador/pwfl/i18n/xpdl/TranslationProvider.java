/*
 * Contract for fetching the translation texts, keyed by translation key, of one package id and
 * version; TranslationResolver calls it once per package version and ignores an empty map.
 */
package com.valdador.pwfl.i18n.xpdl;

import java.util.Map;

public interface TranslationProvider {

    Map<String, String> getUpdatedTranslations(String packageId, String version);
}
