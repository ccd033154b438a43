package com.talrarex.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasa pozwalająca na odczyt wartości z paczki dostarczonej przez funkcję ustawioną w {@link #provideBundleFunction(Function)}.
 * W przeciwieństwie do domyślnej I18N zamienia spacje, tabulatory oraz znaki '=' i ':' w kluczu na znaki podkreślenia,
 * żeby móc używać takich kluczy bez modyfikowania właściwości w plikach jęzkowych.
 */
public class I18NCustom extends AbstractI18N {
	private static final Logger log = LoggerFactory.getLogger(I18NCustom.class);
	
	/**
	 * This is shared by all instances and read in every constructor. provideBundleFunction must be
	 * called before the first instance is created, or populateBundle throws NullPointerException.
	 */
	private static Function<Locale, ResourceBundle> BUNDLE_FUNCTION = null;
	
	public I18NCustom() {
		super();
	}
	
	public I18NCustom(Locale locale) {
		super(locale);
	}
	
    @Deprecated(since = "4.2", forRemoval = true)
	public I18NCustom(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}

    /**
     * Wczytaj tekst dla wskazanego klucza.
     *
     * @param sKey
     *            - klucz rekordu
     * @return tekst z rekordu lub <code>sKey</code>, jesli nie udalo sie odczytac
     */
    @Override
	public String getString(String sKey)
    {
        String transformedKey = null;
        try
        {
            transformedKey = getAsProperty(sKey);
            return bundle.getString(transformedKey);
        } catch(MissingResourceException mre)
        {
        	// Missing keys are logged at info level, without the stack trace.
        	log.info("Brak tekstu dla klucza: [" + transformedKey + "]. Wersja językowa: "+getLang());
        } catch(ClassCastException cce)
        {
        	log.error("Wartość dla klucza: [" + transformedKey + "] nie jest typu "+
                    "java.lang.String. Wersja językowa: "+getLang(), cce);
        } catch(NullPointerException npe)
        {
            log.info("Wartość klucza jest nullem");
        }
        catch(Exception e)
        {
        	log.error(e.getMessage(), e);
        }
        return sKey;
    }

    /**
     * Like getString, but a missing key is rethrown so callers can tell it apart from a found
     * text. Other failures still return sKey.
     */
    public String tryGetString(String sKey)
            throws MissingResourceException
    {
        String transformedKey = null;
        try
        {
            transformedKey = getAsProperty(sKey);
            return bundle.getString(transformedKey);
        } catch(MissingResourceException mre)
        {
            throw mre;
        } catch(ClassCastException cce)
        {
        	log.error("Wartość dla klucza: [" + transformedKey + "] nie jest typu "+
                    "java.lang.String. Wersja językowa: "+getLang(), cce);
        } catch(NullPointerException npe)
        {
            log.info("Wartość klucza jest nullem");
        }
        catch(Exception e)
        {
        	log.error(e.getMessage(), e);
        }
        return sKey;
    }

	@Override
	public String getStringSilent(String key) {
		try {
			String transformedKey = getAsProperty(key);
			return bundle.getString(transformedKey);
		} catch (Exception e) {
			return key;
		}
	}

	/**
	 * Obcina białe znaki z końców klucza i zamienia spacje, tabulatory oraz znaki '=' i ':' na znaki podkreślenia.
	 * @param name
	 * @return
	 */
	private String getAsProperty(String name) {
		// For example, "  Save as: draft " becomes "Save_as_draft", because each run of the listed
		// characters collapses to one underscore.
		return name.trim().replaceAll("[ \t=:]+", "_");
	}

	@Override
	public boolean containsTranslation(String key) {
		return super.containsTranslation(getAsProperty(key));
	}
	
    @Override
	public void populateBundle() {
    	bundle = BUNDLE_FUNCTION.apply(locale);
	}

	public static void provideBundleFunction(Function<Locale, ResourceBundle> bundleFunction) {
		// Instances created earlier keep the bundle they already loaded.
		BUNDLE_FUNCTION = bundleFunction;
	}
}
