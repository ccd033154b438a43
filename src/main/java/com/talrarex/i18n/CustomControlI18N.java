package com.talrarex.i18n;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Wczytuje paczki z plików "nazwa_paczki.i18n" we wskazanym katalogu, np. xpdlMessages.i18n
 * (paczka główna, polska) i xpdlMessages_en.i18n, jako właściwości w UTF-8. Brak pliku daje null,
 * więc działa zwykły łańcuch paczek nadrzędnych.
 */
public class CustomControlI18N extends ResourceBundle.Control {

	private final String bundleFolder;

	public CustomControlI18N(String bundleFolder) {
		this.bundleFolder = bundleFolder;
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IOException {
		File file = new File(bundleFolder, toBundleName(baseName, locale) + ".i18n");
		if (!file.isFile()) {
			return null;
		}
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			return new PropertyResourceBundle(reader);
		}
	}
}
