/*
 * Runs the XPDL translation pipeline of the example application against a temporary repository and
 * bundle folder. A once-per-class setup writes three versions of package "p" with chosen
 * modification times, points shark.repository at them, initialises the bundle folder and pushes
 * two English overrides, so the locale files exist before any test reads them. The tests then
 * check the written files section by section, bundle lookups, element names for the context
 * locale, and the resolver, writer and overrider beans on their own. Written files are compared
 * with export dates masked and lines sorted within each section, so the checks don't depend on the
 * clock or on line order.
 */
package com.valdador.pwfl.i18n.xpdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.i18n.xpdl.helper.Property;

import example.ExampleApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The application of the README example, on a repository of one package "p" whose version 3 was
 * exported before version 1 and whose version 2 has no translations.
 */
@SpringJUnitConfig(ExampleApplication.class)
class XpdlTranslationTest {

	private static final Locale PL = new Locale("pl");
	private static final Locale EN = new Locale("en");

	/**
	 * Static because the static setup writes into it; every test in the class therefore sees the
	 * same files.
	 */
	@TempDir
	static Path folder;

	@Autowired
	private TranslationResolver translationResolver;
	@Autowired
	private TranslationWriter translationWriter;
	@Autowired
	private TranslationOverrider translationOverrider;

	@BeforeAll
	static void writeTranslations(ApplicationContext context) throws Exception {
		Path repository = folder.resolve("repository");
		// Version 1 is stamped at 2000 seconds, versions 2 and 3 at 1000; version 2 gets an empty
		// file, so it contributes no lines.
		version(repository, 1, 2000, "k=Jeden");
		version(repository, 2, 1000, "");
		version(repository, 3, 1000, "k=Trzy", "package.p=Pakiet", "process.p.proc=Sprawa",
				"process.p.proc.desc=Opis sprawy", "processNameMask.p.proc=Maska", "activity.p.proc.act=Krok",
				"activity.p.proc.act.desc=Opis kroku", "participant.p.role=Rola", "participant.p.proc.clerk=Urzędnik");
		// Set before updateTranslation, because the providers locate version files through this
		// property when they are called.
		System.setProperty("shark.repository", repository.toString());
		I18Nxpdl.initialize(folder.resolve("bundle").toString());
		// Overrides "package.p" for English and adds "Save_as", a key that no package version
		// holds, with a line break in its value.
		TranslationUtils.updateTranslation(true, Map.of(EN, Map.of("package.p", "Package", "Save_as", "Save\nas")));
	}

	private static void version(Path repository, long version, long exportDate, String... lines) throws Exception {
		// createDirectories succeeds when the folder already exists, so each call can add another
		// version file to "p".
		File file = Files.createDirectories(repository.resolve("p")).resolve(Long.toString(version)).toFile();
		Files.write(file.toPath(), List.of(lines));
		// The export date is taken from the last-modified time, so seconds are turned into
		// milliseconds here.
		file.setLastModified(exportDate * 1000);
	}

	/** The sections of a written file, each as its header and then its lines in sorted order. */
	private static List<String> sections(String name) throws Exception {
		// Written files use CRLF, with a blank line between sections. Lines are sorted within each
		// section and joined with '|'. The header sorts first, because the space after '#' is
		// below every letter.
		return Arrays.stream(readWritten(folder.resolve("bundle").resolve(name)).split("\r\n\r\n"))
				.map(section -> Arrays.stream(section.split("\r\n")).sorted().collect(Collectors.joining("|")))
				.collect(Collectors.toList());
	}

	private static String readWritten(Path file) throws Exception {
		// Masks the date text up to the carriage return, so the assertions are independent of the
		// time zone and date format.
		return Files.readString(file).replaceAll("Export date: [^\r]*", "Export date: D");
	}

	@AfterEach
	void resetLocale() {
		LocaleContextHolder.resetLocaleContext();
	}

	@Test
	void updateTranslationWritesSectionsByExportDateAndMergesLocaleFiles() throws Exception {
		// First placeholder: an extra line only the en file has. Second placeholder: the package
		// name, which differs per locale.
		String newest = "# Package: p, Version: 3, Export date: D%s|activity.p.proc.act.desc=Opis kroku|activity.p.proc.act=Krok"
				+ "|k=Trzy|package.p=%s|participant.p.proc.clerk=Urzędnik|participant.p.role=Rola|process.p.proc.desc=Opis sprawy"
				+ "|process.p.proc=Sprawa|processNameMask.p.proc=Maska";
		// Version 1's "k" is commented out, because version 3 also defines "k". Version 3 has the
		// earlier export date, and its section comes first.
		String oldest = "# Package: p, Version: 1, Export date: D|#k=Jeden";
		// The base file and the pl file come out identical.
		assertEquals(List.of(String.format(newest, "", "Pakiet"), oldest), sections("xpdlMessages.i18n"));
		assertEquals(sections("xpdlMessages.i18n"), sections("xpdlMessages_pl.i18n"));
		// In the en file the override replaces "Pakiet", which stays as a commented line. The key
		// no version holds goes to a last "# Unknown" section, with its line break written as
		// <br>.
		assertEquals(List.of(String.format(newest, "|#package.p=Pakiet", "Package"), oldest, "# Unknown|Save_as=Save<br>as"),
				sections("xpdlMessages_en.i18n"));
		// Only the two supported locales map to files; the base file without a suffix is not
		// listed.
		assertEquals(Map.of(PL, folder.resolve("bundle/xpdlMessages_pl.i18n").toFile(), EN,
				folder.resolve("bundle/xpdlMessages_en.i18n").toFile()), TranslationUtils.getSupportedTranslationsFiles());
	}

	@Test
	void xpdlBundleReadsTheLocaleFiles() {
		assertTrue(I18Nxpdl.getXpdlLocales().containsAll(List.of(PL, EN)));
		LocaleContextHolder.setLocale(EN);
		assertEquals(EN, I18Nxpdl.getValidXpdlLocale());

		I18Nxpdl english = new I18Nxpdl(EN);
		// "Save as" finds the entry stored under Save_as.
		assertEquals("Save<br>as", english.getString("Save as"));
		assertEquals("Save<br>as", english.getStringOrDefault("Save as", "default"));
		// The first key is missing, so the second key is looked up and gives the English override.
		assertEquals("Package", english.getString("missing", "package.p"));
		assertEquals("default", english.getStringWithDefault("missing", "default"));
		// The en file holds "k" from version 3's section, so this second key wins over the
		// default.
		assertEquals("Trzy", english.getStringWithDefault("missing", "k", "default"));
		assertEquals("missing", english.getStringSilent("missing"));
		assertEquals("Pakiet", new I18Nxpdl(PL).getString("package.p"));
	}

	@Test
	void packageElementNamesFollowTheContextLocale() {
		LocaleContextHolder.setLocale(PL);
		assertEquals("Pakiet", PackageTranslationHelper.getPackageName("p"));
		assertEquals("Sprawa", PackageTranslationHelper.getProcessName("p", "proc"));
		// The placeholder inside the mask text is replaced by the translated mask, and the
		// brackets around it are kept.
		assertEquals("[Maska]", PackageTranslationHelper.getProcessName("p", "proc", "[process_name_mask]"));
		assertEquals("Opis sprawy", PackageTranslationHelper.getProcessDescription("p", "proc"));
		assertEquals("Krok", PackageTranslationHelper.getActivityName("p", "proc", "act"));
		assertEquals("Opis kroku", PackageTranslationHelper.getActivityDescription("p", "proc", "act"));
		// A blank process id yields null rather than an activity name.
		assertNull(PackageTranslationHelper.getActivityName("p", " ", "act"));
		assertEquals("Urzędnik", PackageTranslationHelper.getRoleName("p", "proc", "clerk"));
		// No process-level entry exists for "role", so the package-level participant translation
		// is used.
		assertEquals("Rola", PackageTranslationHelper.getRoleName("p", "proc", "role"));
		assertEquals("Rola", PackageTranslationHelper.getRoleName("p", null, "role"));
		assertTrue(PackageTranslationHelper.isRoleTranslationExists("p", "proc", "clerk"));
		assertTrue(PackageTranslationHelper.isRoleTranslationExists("p", "proc", "role"));
		// "clerk" exists only at process level, so without a process id no translation is found.
		assertFalse(PackageTranslationHelper.isRoleTranslationExists("p", null, "clerk"));

		LocaleContextHolder.setLocale(EN);
		assertEquals("Package", PackageTranslationHelper.getPackageName("p"));
	}

	@Test
	void resolverCommentsAllButTheHighestVersionOfAKey() {
		// The versions are passed out of order; which "k" stays active depends on the version
		// number, not on list position.
		List<Property> properties = translationResolver.loadTranslations(
				List.of(new PackageVersion("p", 3), new PackageVersion("p", 1), new PackageVersion("p", 2)));
		Map<Long, List<Boolean>> commentedK = properties.stream().filter(property -> property.getKey().equals("k"))
				.collect(Collectors.groupingBy(property -> property.getPackageVersion().get().getVersion(),
						Collectors.mapping(Property::getCommented, Collectors.toList())));
		// Version 3's "k" stays active and version 1's is commented; version 2 adds no lines.
		assertEquals(Map.of(3L, List.of(false), 1L, List.of(true)), commentedK);
		// Nine lines from version 3 plus the one line from version 1 make 10.
		assertEquals(10, properties.size());
	}

	@Test
	void writerOrdersSectionsByExportDateAndPutsUnknownLast() throws Exception {
		// Version 2 has the earlier export date, so its section is written before version 1's
		// despite the lower number.
		PackageVersion first = versionExportedAt("a", 2, 1000);
		PackageVersion second = versionExportedAt("a", 1, 2000);
		File file = folder.resolve("written/xpdlMessages.i18n").toFile();
		translationWriter.write(List.of(new Property("u", "b", Optional.empty()), new Property("y", "Y", Optional.of(second)),
				commented("x", "Old", first), new Property("x", "New", Optional.of(first)), new Property("v", "a", Optional.empty())), file);
		// Lines without a version go into a final "# Unknown" section, here as v then u. A version
		// section keeps its lines in the order given, and the file ends without a trailing line
		// break.
		assertEquals("# Package: a, Version: 2, Export date: D\r\n#x=Old\r\nx=New\r\n\r\n"
				+ "# Package: a, Version: 1, Export date: D\r\ny=Y\r\n\r\n# Unknown\r\nv=a\r\nu=b",
				readWritten(file.toPath()));
	}

	@Test
	void overriderMergesAnExistingLocaleFile() throws Exception {
		PackageVersion older = versionExportedAt("a", 1, 1000);
		PackageVersion newer = versionExportedAt("a", 2, 2000);
		List<Property> properties = List.of(commented("a", "A1", older), new Property("a", "A2", Optional.of(newer)),
				new Property("b", "B", Optional.of(newer)), new Property("c", "C", Optional.of(newer)));
		File bundle = folder.resolve("xpdlMessages_de.i18n").toFile();

		// With no locale file on disk yet, the result prints exactly as the input list, "c=C"
		// included.
		assertEquals(lines(properties), lines(translationOverrider.overrideTranslations(properties, bundle, Map.of("c", "X"))));

		// The existing file mixes a commented line, an active value, an empty value, a key unknown
		// to the list, a commented line with a space after '#', and a header line.
		Files.write(bundle.toPath(), List.of("#a=Old", "a=A-bundle", "b=", "z=Z", "# y=Y", "# Package: a, Version: 1"));
		List<Property> merged = translationOverrider.overrideTranslations(properties, bundle, Map.of("a", "A\r\nadd", "d", "D"));
		// "a": the file's active value is commented and the override becomes active, with CRLF
		// written as <br>. "b" with its empty value is gone, and "z" from the file is kept. "d",
		// new in the overrides, is appended, and "# y=Y" returns as "#y=Y". The header line is
		// dropped.
		assertEquals("#a=A1|#a=Old|#a=A-bundle|a=A<br>add|c=C|z=Z|d=D|#y=Y", lines(merged));
		// The input list's own Property objects keep their values after the merge.
		assertEquals("A2", properties.get(1).getValue());
	}

	/**
	 * Creates a version with its export date already set, bypassing the export-date provider so
	 * the writer and overrider can be tested alone.
	 */
	private static PackageVersion versionExportedAt(String id, long version, long exportDate) {
		PackageVersion packageVersion = new PackageVersion(id, version);
		packageVersion.setExportDate(new Date(exportDate));
		return packageVersion;
	}

	private static Property commented(String key, String value, PackageVersion packageVersion) {
		Property property = new Property(key, value, Optional.of(packageVersion));
		property.setCommented(true);
		return property;
	}

	/**
	 * Renders each property with its own buildString and joins the lines with '|', so the whole
	 * result can be compared in one assertion.
	 */
	private static String lines(List<Property> properties) {
		return properties.stream().map(property -> {
			StringBuilder builder = new StringBuilder();
			property.buildString(builder);
			return builder.toString();
		}).collect(Collectors.joining("|"));
	}
}
