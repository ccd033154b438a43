/*
 * Reads process-definition translations from bundle files in a configured directory. Keys have
 * runs of spaces and tabs turned into underscores, and each returned value is trimmed. initialize
 * must run first: it stores the directory, calls TranslationUtils.updateTranslation(false), then
 * scans the directory to fill the shared locale set. populateBundle, reached through the inherited
 * constructors, loads the bundle from that directory. The lookup variants fall back to a second
 * key, or to a default string, when the first key is missing.
 */
package com.talrarex.i18n;

import com.valdador.pwfl.i18n.xpdl.TranslationUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class I18Nxpdl extends AbstractI18N
{

    public static final Logger log = Logger.getLogger(I18Nxpdl.class);
    public static String PATH_TO_XPDL_BUNDLE = null;
	public final static String S_BUNDLE_BASE_NAME = "xpdlMessages";
    /**
     * Shared by all instances; each initialize call only adds to it, and the set drops duplicate
     * locales.
     */
    private static final Set<Locale> xpdlLocales = new HashSet<>();

    /**
     * The implicit super() call still runs the inherited no-argument constructor, so the bundle is
     * loaded for the context locale.
     */
    public I18Nxpdl()
    {

    }

    public static void initialize(String pathToXpdlBundle)
            throws Exception
    {
        PATH_TO_XPDL_BUNDLE=pathToXpdlBundle;
        TranslationUtils.updateTranslation(false);
        readXpdlLocales();
    }

    public I18Nxpdl(Locale _locale)
    {
        super(_locale);
    }

	@Deprecated(since = "4.2", forRemoval = true)
	public I18Nxpdl(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}

    public static Set<Locale> getXpdlLocales()
    {
        return xpdlLocales;
    }

    public static Locale getValidXpdlLocale()
    {
		return LocaleContextHolder.getLocale();
    }

    private static void readXpdlLocales()
    {
        File pathToBundle = new File(PATH_TO_XPDL_BUNDLE);
        // The filter keeps only names that start with the base name and end with ".i18n".
        File[] bundles = pathToBundle.listFiles(new BundleFilenameFilter());
        for( File bundle : bundles )
        {
            String name = bundle.getName();
            // plik bez przyrostka jezyka traktowany jest jako paczka polska
            if( name.length() <= S_BUNDLE_BASE_NAME.length()+".i18n".length() )
                xpdlLocales.add(new Locale("pl"));
            else
            {
                // For "xpdlMessages_en.i18n" (20 characters) this takes substring(13, 15), giving
                // "en"; the +1 skips the separator after the base name.
                String locale = name.substring(S_BUNDLE_BASE_NAME.length()+1, name.length() -
                        ".i18n".length());
                xpdlLocales.add( new Locale(locale) );
            }
        }
    }

    @Override
	public String getString(String sKey)
    {
        String transformedKey = null;
        try
        {
            transformedKey = getAsProperty(sKey);
            return bundle.getString(transformedKey).trim();
        } catch(MissingResourceException mre)
        {
        	log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja językowa: "+getLang(), mre);
        } catch(ClassCastException cce)
        {
        	log.error("Wartość dla klucza: [" + sKey + "] nie jest typu "+
                    "java.lang.String. Wersja językowa: "+getLang(), cce);
        } catch(Exception e)
        {
        	log.error(e.getMessage(), e);
        }
        return sKey;
    }

	@Override
	public String getStringSilent(String key) {
		String transformedKey = null;
		try {
			transformedKey = getAsProperty(key);
			return bundle.getString(transformedKey).trim();
		} catch (Exception e) {
			return key;
		}
	}

    public String getString(String sKey, String opt)
    {
        String transformedKey1 = null;
        String transformedKey2 = null;
        String ret;
        try
        {
            transformedKey1 = getAsProperty(sKey);
            transformedKey2 = getAsProperty(opt);
            ret = bundle.getString(transformedKey1).trim();
        } catch(MissingResourceException mre)
        {
            // The second key is already transformed; transforming it again changes nothing, and
            // getString returns that key itself if it is also missing.
            ret = getString(transformedKey2);
        }
        catch(NullPointerException npe)
        {
            ret = getString(transformedKey2);
        }
        return ret;
    }

    public String getStringWithDefault(String sKey, String defaultString)
    {
        String transformedKey1 = null;
        String ret;
        try
        {
            transformedKey1 = getAsProperty(sKey);
            ret = bundle.getString(transformedKey1).trim();
        }
        catch(MissingResourceException mre)
        {
            // The default is used when the key is missing, or when the key or bundle is null.
            ret = new String(defaultString);
        }
        catch(NullPointerException npe)
        {
            ret = new String(defaultString);
        }
        return ret;
    }

    /**
     * Tries sKey1, then sKey2, then defaultString; e.g. with only sKey2 present, its trimmed value
     * is returned.
     */
    public String getStringWithDefault(String sKey1, String sKey2, String defaultString)
    {
        String transformedKey1 = null;
        String ret;
        try
        {
            transformedKey1 = getAsProperty(sKey1);
            ret = bundle.getString(transformedKey1).trim();
        }
        catch(MissingResourceException mre)
        {
            ret = getStringWithDefault(sKey2, defaultString);
        }
        catch(NullPointerException npe)
        {
            ret = getStringWithDefault(sKey2, defaultString);
        }
        return ret;
    }

    /**
     * Zamienia ciągi spacji i tabulatorów w kluczu na znaki podkreślenia.
     * @param name
     * @return
     */
    private String getAsProperty(String name) {
        // Unlike I18NCustom, the key is not trimmed and '=' and ':' stay; "Task  name" becomes
        // "Task_name".
        return name.replaceAll("[ \t]+", "_");
    }

    @Override
    public boolean containsTranslation(String key) {
        return super.containsTranslation(getAsProperty(key));
    }

    @Override
	public void populateBundle() {
		// PATH_TO_XPDL_BUNDLE must already be set by initialize, because it is passed to the
		// loading control here.
		bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, locale, new CustomControlI18N(PATH_TO_XPDL_BUNDLE));
	}

    static class BundleFilenameFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            return name.startsWith(S_BUNDLE_BASE_NAME)
                    && name.endsWith(".i18n");
        }
    }
}
