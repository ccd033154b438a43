/*
 * Contract for supplying the supported locales as a single parameter string.
 */
package com.valdador.pwfl.i18n.utils;

public interface SupportedLanguagesProvider {

	public String getSupportedLocalesParam();
}
