/*
 * Builds a Spring context that scans the i18n library and supplies the application's own beans: a
 * message source over the shared bundle, the supported languages, and translation and export-date
 * providers. Both providers read one properties file per package version, found under the folder
 * named by the system property shark.repository at the moment they are called. main stores its
 * first argument in that property and starts the context. It then fixes the lookup for I18NCustom,
 * initialises the XPDL bundle folder from the second argument and pushes English translations.
 * Finally it prints each kind of lookup once per language after setting the thread's context
 * locale.
 */
package example;

import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.utils.SupportedLanguagesProvider;
import com.valdador.pwfl.i18n.xpdl.ExportDateProvider;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.i18n.xpdl.TranslationProvider;
import com.valdador.pwfl.i18n.xpdl.TranslationUtils;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import lombok.SneakyThrows;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Plays the application that uses the library: its Spring context scans com.valdador.pwfl.i18n
 * and hands in the application's own parts. Arguments: the workflow engine's repository folder
 * (one subfolder a package, one properties file a version, keys built by XpdlKey) and the folder
 * for the xpdlMessages files.
 */
@Configuration
@ComponentScan("com.valdador.pwfl.i18n")
public class ExampleApplication {

	@Bean
	public MessageSource messageSource() {
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		messageSource.setBasename(I18N.S_BUNDLE_BASE_NAME);
		messageSource.setDefaultEncoding("UTF-8");
		// Without this, a locale that has no bundle file would fall back to the bundle of the
		// machine's default locale instead of the base bundle, so output would vary by host.
		messageSource.setFallbackToSystemLocale(false);
		return messageSource;
	}

	@Bean
	public SupportedLanguagesProvider supportedLanguagesProvider() {
		// Semicolon-separated language codes; the tests expect the supported locales in this same
		// order, pl then en.
		return () -> "pl;en";
	}

	/** The translations of a package version: the properties in that version's file. */
	@Bean
	public TranslationProvider translationProvider() {
		// The version string is the file name, so version 3 of package "leave" is read from
		// <repository>/leave/3.
		return (packageId, version) -> load(versionFile(packageId, version).toURI());
	}

	/** The export date of a package version: the last-modified time of that version's file. */
	@Bean
	public ExportDateProvider exportDateProvider() {
		// Fills each PackageVersion in place rather than returning dates; a missing version file
		// gives lastModified 0, so its date becomes the epoch.
		return packageVersions -> packageVersions.forEach(packageVersion -> packageVersion.setExportDate(
				new Date(versionFile(packageVersion.getId(), packageVersion.getVersion().toString()).lastModified())));
	}

	private static File versionFile(String packageId, String version) {
		return new File(System.getProperty("shark.repository"), packageId + "/" + version);
	}

	/**
	 * The IOException from reading is rethrown unchecked, which lets load be called from the
	 * provider lambdas, whose signatures declare none.
	 */
	@SneakyThrows
	private static Map<String, String> load(URI propertiesFile) {
		// The reader decodes UTF-8 explicitly; Properties.load on a raw stream would read
		// ISO-8859-1 and garble non-Latin letters.
		try (InputStreamReader reader = new InputStreamReader(propertiesFile.toURL().openStream(), StandardCharsets.UTF_8)) {
			Properties properties = new Properties();
			properties.load(reader);
			Map<String, String> translations = new HashMap<>();
			// Copies into a String map because Properties holds Object keys and values.
			properties.forEach((key, value) -> translations.put(key.toString(), value.toString()));
			return translations;
		}
	}

	@SuppressWarnings("removal")
	public static void main(String[] args) throws Exception {
		// Has to happen before anything asks the providers for a version file, since versionFile
		// reads the property on every call.
		System.setProperty("shark.repository", args[0]);
		new AnnotationConfigApplicationContext(ExampleApplication.class);
		// The no-fallback control ends the candidate chain at the base bundle, so a language
		// without its own file never picks up the JVM default locale's file.
		I18NCustom.provideBundleFunction(locale -> ResourceBundle.getBundle(I18N.S_BUNDLE_BASE_NAME, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT)));

		I18Nxpdl.initialize(args[1]);
		Map<String, String> english = load(ExampleApplication.class.getResource("/translations_en.properties").toURI());
		// Pushes the classpath English translations for locale en; in the translation test such
		// entries end up in the en file.
		TranslationUtils.updateTranslation(true, Map.of(new Locale("en"), english));

		for (String language : new String[] { "pl", "en" }) {
			Locale locale = new Locale(language);
			// The helpers below read the locale from the thread's context, while I18N and
			// I18NCustom receive it as a constructor argument.
			LocaleContextHolder.setLocale(locale);
			System.out.println("[" + language + "] xpdl locales: " + I18Nxpdl.getXpdlLocales());
			System.out.println("package:  " + PackageTranslationHelper.getPackageName("leave"));
			System.out.println("process:  " + PackageTranslationHelper.getProcessName("leave", "request"));
			System.out.println("activity: " + PackageTranslationHelper.getActivityName("leave", "request", "approve"));
			System.out.println("roles:    " + PackageTranslationHelper.getRoleName("leave", "request", "employee")
					+ ", " + PackageTranslationHelper.getRoleName("leave", "request", "manager"));
			System.out.println("message:  " + MessageHelper.getMessage("welcome", "Anna"));
			System.out.println("I18N:     " + new I18N(locale).getString("app.title"));
			// The padded key still resolves, as the custom bundle normalises whitespace in keys
			// before lookup.
			System.out.println("custom:   " + new I18NCustom(locale).getString(" Save as "));
		}
	}
}
