/*
 * Rebuilds the XPDL translation bundle files from the workflow repository. Package ids and
 * versions are read in one repository transaction and passed to the resolver to get the
 * translation properties. These are written to the default file, then merged per supported locale
 * with that locale's file and any extra translations and written back, and the i18n cache is
 * refreshed last. The four collaborators are taken from the Spring context when the class is first
 * initialised, so the context must be ready before any call. With runIfFilesExist false, files
 * that already exist are left untouched.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.i18n.utils.SpringI18NUtils;
import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.io.File;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TranslationUtils {
	
	private static final Logger log = LoggerFactory.getLogger(TranslationUtils.class);
	
	/**
	 * These lookups run during class initialisation, so an exception from the context fails
	 * initialisation of the whole class.
	 */
	private static ExportDateProvider exportDateProvider = SpringI18NUtils.getContext().getBean(ExportDateProvider.class);
	private static TranslationResolver translationResolver = SpringI18NUtils.getContext().getBean(TranslationResolver.class);
	private static TranslationWriter translationWriter = SpringI18NUtils.getContext().getBean(TranslationWriter.class);
	private static TranslationOverrider translationOverrider = SpringI18NUtils.getContext().getBean(TranslationOverrider.class);
	
	public static void updateTranslation() throws Exception {
		updateTranslation(true);
	}

	/**
	 * The Boolean is unboxed at each check, so passing null throws NullPointerException.
	 */
	public static void updateTranslation(Boolean runIfFilesExist) throws Exception {
		updateTranslation(runIfFilesExist, new HashMap<>());
	}
	
	public static void updateTranslation(Boolean runIfFilesExist, Map<Locale, Map<String, String>> additionalTranslations) throws Exception{
		List<Property> translations = getTranslations();
		
		File defaultTranslationFile = getDefaultTranslationFile();
		// With true the default file is always rewritten; with false it is written only when it
		// does not exist yet.
		if(runIfFilesExist || !defaultTranslationFile.exists()) {
			translationWriter.write(translations, defaultTranslationFile);
		}
		
		Map<Locale, File> supportedTranslationsFiles = getSupportedTranslationsFiles();
		for (Map.Entry<Locale, File> entry : supportedTranslationsFiles.entrySet()) {
			Locale locale = entry.getKey();
			File file = entry.getValue();
			// Unforced runs only create missing locale files and never overwrite existing ones.
			if(!runIfFilesExist && file.exists()) {
				continue;
			}
			
			// Locales without an entry get an empty map, so the overrider still merges the
			// existing file with the base translations.
			Map<String, String> additionalTranslationsMap = additionalTranslations.getOrDefault(locale, new HashMap<>());
			List<Property> overrideTranslations = translationOverrider.overrideTranslations(translations, file, additionalTranslationsMap);
			translationWriter.write(overrideTranslations, file);
		}
		
        // Runs after all writes so the cache reloads the freshly written files.
        AbstractI18N.refresh();
	}
	
	private static List<Property> getTranslations() throws Exception {
		RepositoryPersistenceManager repositoryManager = getRepositoryManagerByReflection();
		RepositoryTransaction transaction = Shark.getInstance().createRepositoryTransaction();
		try {
			List<PackageVersion> packageVersions = getPackageVersions(repositoryManager, transaction);
			// The commit comes as soon as the package list is read; the translations are then
			// resolved from that list.
			transaction.commit();
			return translationResolver.loadTranslations(packageVersions);
		} catch (Error | Exception e) {
			log.error(e.getMessage(), e);
			// If the rollback itself fails, its TransactionException is thrown in place of e.
			rollbackTransaction(transaction, e);
			throw e;
		} finally {
			transaction.release();
		}
	}
	
	private static List<PackageVersion> getPackageVersions(RepositoryPersistenceManager repositoryManager, RepositoryTransaction transaction) throws RepositoryException {
		List<PackageVersion> packageVersions = new LinkedList<>();
		List<String> existingXPDLIds = repositoryManager.getExistingXPDLIds(transaction);
		for (String packageId : existingXPDLIds) {
			List<String> xpdlVersions = repositoryManager.getXPDLVersions(transaction, packageId);
			for (String version : xpdlVersions) {
				// Versions come back as strings; a non-numeric one throws NumberFormatException,
				// which fails the whole run and triggers rollback.
				PackageVersion packageVersion = new PackageVersion(packageId, Long.parseLong(version));
				packageVersions.add(packageVersion);
			}
		}
		// Export dates are filled once every version is collected; the writer orders package
		// groups by them.
		exportDateProvider.fillExportDateData(packageVersions);
		return packageVersions;
	}
	
	private static File getDefaultTranslationFile() {
		return new File(I18Nxpdl.PATH_TO_XPDL_BUNDLE + "/xpdlMessages.i18n");
	}
	
	public static Map<Locale, File> getSupportedTranslationsFiles() {
		return AbstractI18N.getSupportedLocales().stream()
				.map(locale -> {
					// Only the language goes into the name, so a locale with language "en" maps to
					// xpdlMessages_en.i18n.
					String path = I18Nxpdl.PATH_TO_XPDL_BUNDLE + "/xpdlMessages_" + locale.getLanguage() + ".i18n";
					File file = new File(path);
					return new AbstractMap.SimpleEntry<>(locale, file);
				})
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}
	
	private static void rollbackTransaction(RepositoryTransaction transaction, Throwable ex) throws TransactionException {
		try{
			transaction.rollback();
		}catch(TransactionException transactionException){
			// The original cause is logged here because only the rollback exception propagates.
			log.error("Rollback transakcji zakończony błędem. Powód dla którego przeprowadzany jest rollback: ", ex);
			throw transactionException;
		}
	}
	
	/**
	 * Pobiera RepositoryPersistenceManager z SharkEngineManager przez refleksję.
	 */
	private static RepositoryPersistenceManager getRepositoryManagerByReflection() {
		try{
			// Both methods are looked up as declared members and made accessible so they can be
			// called even when not public; getInstance is static, hence the null target.
			Method getInstance = SharkEngineManager.class.getDeclaredMethod("getInstance");
			Method getRepositoryPersistenceManager = SharkEngineManager.class.getDeclaredMethod("getRepositoryPersistenceManager");
			getInstance.setAccessible(true);
			getRepositoryPersistenceManager.setAccessible(true);
			
			SharkEngineManager engineManager = (SharkEngineManager)getInstance.invoke(null);
			return (RepositoryPersistenceManager)getRepositoryPersistenceManager.invoke(engineManager);
		}catch(Exception ex){
			// Any reflective failure is wrapped in an unchecked exception with the cause kept.
			throw new RuntimeException("Nie udało się pobrać obiektu [" + RepositoryPersistenceManager.class + "] przez refleksję", ex);
		}
	}
}
