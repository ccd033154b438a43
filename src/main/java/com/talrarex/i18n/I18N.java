package com.talrarex.i18n;

import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Klasa odpowiadająca za operacje na zasobach jezykowych.
 *
 */
public class I18N extends AbstractI18N {
	private static final Logger log = Logger.getLogger(I18N.class);
	public final static String S_BUNDLE_BASE_NAME = "com.talrarex.i18n.messages";
	
	@Deprecated(since = "4.2", forRemoval = true)
	public I18N() {
		super();
	}
	
	@Deprecated(since = "4.2", forRemoval = true)
	public I18N(Locale locale) {
		super(locale);
	}
	
	@Deprecated(since = "4.2", forRemoval = true)
	public I18N(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}
			
	/**
	 * Wczytaj tekst dla wskazanego klucza.
	 *
	 * @param sKey
	 *            - klucz rekordu
	 * @return tekst z rekordu lub <code>sKey</code>, jesli nie udalo sie
	 *         odczytac
	 */
	@Override
	@Deprecated(since = "4.2", forRemoval = true)
	public String getString(String sKey) {
		try {
			// The text comes from MessageHelper, not from the bundle loaded in populateBundle. The
			// instance locale appears only in the log messages.
			return MessageHelper.getMessage(sKey);
		} catch (MissingResourceException mre) {
			log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja językowa: "
					+ getLang(), mre);
		} catch (ClassCastException cce) {
			log.error("Wartość dla klucza: [" + sKey + "] nie jest typu "
					+ "java.lang.String. Wersja językowa: " + getLang(), cce);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Any failure returns the key itself, so a missing entry looks the same as a text equal to
		// its key.
		return sKey;
	}

	/**
	 * Metoda wczytuje tekst dla wskazanego klucza i wstawia do niego przekazane argumenty.
	 * Metoda pozwala przekazywac dowolna liczbe parametrow.
	 *
	 * @param sKey
	 *            - klucz szukanego obiektu
	 * @param arguments
	 *            - przekazywane wartosci
	 * @return wczytany tekst, uzupelniony o przekazane parametry, lub <code>sKey</code>, jesli nie udalo sie
	 *         odczytac
	 */
	@Deprecated(since = "4.2", forRemoval = true)
	public String getString(String sKey, Object... arguments) {
		// A call with only a key binds to getString(String), not to this varargs overload.
		try {
			return MessageHelper.getMessage(sKey, arguments);
		} catch (MissingResourceException mre) {
			log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja językowa: "
					+ getLang(), mre);
		} catch (ClassCastException cce) {
			log.error("Wartość dla klucza: [" + sKey + "] nie jest typu "
					+ "java.lang.String. Wersja językowa: " + getLang(), cce);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return sKey;
	}

	@Override
	@Deprecated(since = "4.2", forRemoval = true)
	public String getStringSilent(String key) {
		try {
			// Unlike getString, nothing is logged.
			return MessageHelper.getMessage(key);
		} catch (Exception e) {
			return key;
		}
	}

	@Override
	public void populateBundle() {
		// ResourceBundle.getBundle throws MissingResourceException when no bundle exists for the
		// base name, and the constructor then fails.
		bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, locale);
	}
}
