package com.talrarex.i18n;

import com.valdador.pwfl.i18n.utils.SpringI18NUtils;
import com.valdador.pwfl.i18n.utils.SupportedLanguagesProvider;

import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Abstrakcyjna klasa odpowiadająca za podstawowe operacje na zasobach jezykowych oraz udostepnienie bazowych zmiennych.
 *
 */
public abstract class AbstractI18N
{
    private static final Logger log = LoggerFactory.getLogger(AbstractI18N.class);
    
    protected Locale locale;
    protected ResourceBundle bundle;
    
    public AbstractI18N() {
    	this(LocaleContextHolder.getLocale());
	}
	
	/**
	 * populateBundle runs inside this constructor, before any subclass field initializer, so
	 * implementations may rely only on locale and static state. A null locale throws
	 * NullPointerException on the trace call.
	 */
	public AbstractI18N(Locale locale) {
		log.trace("Ustawiam lokalizację użytkownika...");
		this.locale = locale;
		log.trace("Ustawiono: " + locale.getLanguage());
		populateBundle();
	}

	@Deprecated(since = "4.2", forRemoval = true)
	public AbstractI18N(HttpServletRequest request) { 
		log.trace("Ustawiam lokalizację użytkownika, sprawdzając czy ma w sesji zapisane obiekt ustawień językowych...");
		locale = LocaleContextHolder.getLocale();
		log.trace("Ustawiono: " + locale.getLanguage());
		populateBundle();
	}
	
	/**
	 * Zwraca obiekt {@link Locale}, który powinien być ustawiony dla danego użytkownika na podstawie
	 * ustawień jego przeglądarki.
	 * @param httpServletRequest
	 * @return
	 */
	public static Locale getFromBrowserSettings(jakarta.servlet.http.HttpServletRequest httpServletRequest) {
		log.info("Pobieram ustawienia językowe z ustawień przeglądarki");
		Enumeration<Locale> enumLocales = httpServletRequest.getLocales();
		
		//zwracam pierwszy element enuma - głównie
		Locale locale = enumLocales.nextElement();
		
		log.info("Pobrano: " + locale.getLanguage());
		return locale;
	}
	
	/**
	 * Zwraca domyślny język, ustawiony dla danego użytkownika.
	 * TODO - po dodaniu opcji zapisu ustawień użytkownika.
	 * @param username
	 * @return
	 */
	public static Locale getFromUserSettings(String username) {
		log.info("Pobieram ustawienia językowe z ustawień użytkownika");
		//returning default language
		return Locale.getDefault();
	}
	
	/**
	 * Zwraca domyślną listę wspieranych języków
	 * @return
	 */
	public static List<Locale> getSupportedLocales() {
		List<Locale> supportedLocales = new ArrayList<>();
		SupportedLanguagesProvider provider = SpringI18NUtils.getContext().getBean(SupportedLanguagesProvider.class);

		String supportedLocalesParam = provider.getSupportedLocalesParam();
		// Entries are language codes separated by ';' and are not trimmed. For example, "pl;en"
		// gives [pl, en], but "pl; en" gives the language " en", which never matches "en".
		for(String localeLang : supportedLocalesParam.split(";")) {
			supportedLocales.add(new Locale(localeLang));
		}
		return supportedLocales;
	}
	
	/**
	 * Sprawdza czy język jest obsługiwany przez system
	 * @param locale
	 * @return
	 */
	public static boolean isLocaleSupported(Locale locale) {
		// Only the language is compared, so en_US counts as supported when "en" is listed.
		return isLocaleSupported(locale.getLanguage());
	}
	
	/**
	 * Sprawdza czy język jest obsługiwany przez system
	 * @param language
	 * @return
	 */
	private static boolean isLocaleSupported(String language) {
		return getSupportedLocales().contains(new Locale(language));
	}

	/**
	 * Zwraca obiekt {@link Locale} bieżącego kontekstu; przekazane żądanie nie jest używane.
	 * 
	 * @see LocaleContextHolder#getLocale()
	 * @param request
	 * @return
	 */
	@Deprecated(since = "4.2", forRemoval = true)
	public static Locale getLocale(HttpServletRequest request) {
		return LocaleContextHolder.getLocale();
	}
	
	/**
	 * Ustawia w sesji localea ze stringa o wartości języka ("en", "pl"...)
	 * @param session
	 * @param localeName
	 */
	public static void setSessionLocale(HttpSession session, String localeName) {
		log.info("Ustawiam w sesji ustawienia jezykowe uzytkownika na " + localeName);
		Locale locale = null;
		// Storing null has the same effect as removing the attribute, so "default" or an
		// unsupported name clears the session locale. A null localeName throws
		// NullPointerException.
		if(!localeName.equals("default") && isLocaleSupported(localeName)) {
			locale = new Locale(localeName);
		}
		session.setAttribute("org.apache.struts.action.LOCALE", locale);
	}

    public static void removeSessionLocale(HttpSession session) {
        log.info("Usuwam z sesji ustawienia jezykowe uzytkownika");
        session.removeAttribute("org.apache.struts.action.LOCALE");
    }
    
    public String getLang() {
        return locale.getLanguage();
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * Czyści listę wczytanych paczek języka, wymuszając ponowne wczytanie ustawień.
     * UWAGA - powoduje ponowne wczytanie WSZYSTKICH paczek dla WSZYSTKICH języków.
     */
    public static void refresh() {
        log.info("Odwiezam paczke zasobów");
        // Existing instances keep the bundle they already hold. Only later populateBundle calls
        // see reloaded files.
        ResourceBundle.clearCache();
    }
    
	/**
	 * Ustawia odpowiednią nazwę paczki <code>ResourceBundle</code>, w zależności od używanej metody 
	 * lub provider'a jej dostarczającego.
	 */
	public abstract void populateBundle();
	
    /**
     * Wczytanie tekstu dla wskazanego klucza, w zależności od wybranej implementacji klasy.
     * @param sKey
     * @return
     */
    public abstract String getString(String sKey);

    public abstract String getStringSilent(String key);
    
    /**
     * Zwraca tłumaczenie klucza, jeśli nie znaleziono zwraca alternatywny tekst.
     * @param key
     * @return
     */
    public String getStringOrDefault(String key, String defaultString) {
        // containsTranslation checks the bundle field with the key as the subclass transforms it.
        // I18N.getString reads the MessageSource instead, so there the two can disagree.
        if(containsTranslation(key)) {
            return getString(key);
        } else {
            return defaultString;
        }
    }
    
    /**
     * Sprawdza czy paczka zawiera tłumaczenie dla danego słowa
     * @param key
     * @return
     */
    public boolean containsTranslation(String key) {
        return bundle != null && bundle.containsKey(key);
    }
}
