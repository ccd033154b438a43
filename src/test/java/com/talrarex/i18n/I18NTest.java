/*
 * Checks, inside the example application's context, how the i18n classes pick a locale and look up
 * messages. It covers the supported list built from "pl;en", a locale stored in an HTTP session,
 * the browser's preferred locales, and the thread's context locale. It also covers Spring messages
 * with and without arguments, and key normalisation in the custom bundle. Tests set the thread's
 * context locale, so an after-each hook resets it to keep their results independent of run order.
 */
package com.talrarex.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.i18n.MessageHelper;

import example.ExampleApplication;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The application of the README example, which supports "pl;en".
 */
@SpringJUnitConfig(ExampleApplication.class)
@SuppressWarnings("removal")
class I18NTest {

	private static final Locale PL = new Locale("pl");
	private static final Locale EN = new Locale("en");
	/**
	 * Session attribute under which setSessionLocale stores the chosen locale; the test reads it
	 * directly to see what was kept.
	 */
	private static final String SESSION_LOCALE = "org.apache.struts.action.LOCALE";

	@AfterEach
	void resetLocale() {
		LocaleContextHolder.resetLocaleContext();
	}

	@Test
	void localeChoiceFollowsTheSupportedLanguages() {
		assertEquals(List.of(PL, EN), AbstractI18N.getSupportedLocales());
		// Locale.US counts as supported although only "en" is listed, so the check matches on
		// language; German is not in "pl;en" and is rejected.
		assertTrue(AbstractI18N.isLocaleSupported(Locale.US));
		assertFalse(AbstractI18N.isLocaleSupported(Locale.GERMAN));

		MockHttpSession session = new MockHttpSession();
		AbstractI18N.setSessionLocale(session, "en");
		assertEquals(EN, session.getAttribute(SESSION_LOCALE));
		// The value "default" removes the stored locale instead of storing one.
		AbstractI18N.setSessionLocale(session, "default");
		assertNull(session.getAttribute(SESSION_LOCALE));
		AbstractI18N.setSessionLocale(session, "en");
		// An unsupported language clears the earlier "en" rather than leaving it in place.
		AbstractI18N.setSessionLocale(session, "de");
		assertNull(session.getAttribute(SESSION_LOCALE));
		AbstractI18N.setSessionLocale(session, "pl");
		AbstractI18N.removeSessionLocale(session);
		assertNull(session.getAttribute(SESSION_LOCALE));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addPreferredLocale(Locale.GERMAN);
		request.addPreferredLocale(EN);
		// The first preferred locale that is supported wins: German is skipped and en is returned.
		assertEquals(EN, AbstractI18N.getFromBrowserSettings(request));
		// With no stored user setting, the JVM default locale comes back.
		assertEquals(Locale.getDefault(), AbstractI18N.getFromUserSettings("user"));
		LocaleContextHolder.setLocale(PL);
		// A null argument falls through to the thread's context locale set just above.
		assertEquals(PL, AbstractI18N.getLocale(null));
	}

	@Test
	void messagesComeFromTheApplicationsMessageSource() {
		LocaleContextHolder.setLocale(EN);
		assertEquals("Process translations", MessageHelper.getMessage("app.title"));
		assertEquals("Welcome, Anna!", MessageHelper.getMessage("welcome", "Anna"));
		assertEquals("Witaj, Anna!", MessageHelper.getMessage("welcome", PL, "Anna"));
		// getMessage throws for an unknown code, while getOptionalMessage returns the code itself,
		// with or without a locale and arguments.
		assertThrows(NoSuchMessageException.class, () -> MessageHelper.getMessage("missing"));
		assertEquals("missing", MessageHelper.getOptionalMessage("missing"));
		assertEquals("missing", MessageHelper.getOptionalMessage("missing", PL, "Anna"));

		I18N i18n = new I18N(EN);
		assertEquals("Process translations", i18n.getString("app.title"));
		assertEquals("Welcome, Anna!", i18n.getString("welcome", "Anna"));
		// I18N does not throw for a missing key; it returns the key, as getStringSilent does.
		assertEquals("missing", i18n.getString("missing"));
		assertEquals("missing", i18n.getStringSilent("missing"));
		// The bundle key is written with an underscore, yet the lookups by "Save as" below find
		// it.
		assertTrue(i18n.containsTranslation("Save_as"));
		assertEquals("default", i18n.getStringOrDefault("missing", "default"));
	}

	@Test
	void customBundleNormalisesKeys() {
		// Uses the ordinary ResourceBundle lookup, with its default-locale fallback, in place of
		// the no-fallback function installed by the example's main.
		I18NCustom.provideBundleFunction(locale -> ResourceBundle.getBundle(I18N.S_BUNDLE_BASE_NAME, locale));
		I18NCustom custom = new I18NCustom(EN);
		// Leading and trailing spaces, a tab, '=' and ':' inside the key are all absorbed, and the
		// value "Save as" is still found.
		assertEquals("Save as", custom.getString("  Save \t=: as "));
		assertEquals("Save as", custom.tryGetString("Save as"));
		// tryGetString throws for a missing key, whereas getString and getStringSilent return the
		// key unchanged.
		assertThrows(MissingResourceException.class, () -> custom.tryGetString("Save"));
		assertEquals("Save", custom.getString("Save"));
		assertEquals("Save", custom.getStringSilent("Save"));
	}

	@Test
	void getStringOrDefaultLooksUpTheNormalisedKey() {
		I18NCustom.provideBundleFunction(locale -> ResourceBundle.getBundle(I18N.S_BUNDLE_BASE_NAME, locale));
		I18NCustom custom = new I18NCustom(EN);
		// getStringOrDefault normalises the padded key before looking it up, so the default is
		// used only when the key is truly absent, as with "Save".
		assertEquals("Save as", custom.getStringOrDefault(" Save as ", "default"));
		assertEquals("default", custom.getStringOrDefault("Save", "default"));
	}
}
