/*
 * Merges translation properties taken from package versions with an existing properties bundle and
 * with extra translations, producing the list of entries, active or commented, for that bundle.
 * overrideTranslations works on a new list of snapshots and runs four steps in a fixed order:
 * active bundle values overwrite matching properties, additional translations force new values
 * while commenting out the newest old one, commented "# key=value" lines from the bundle are added
 * back as commented properties, and finally blank and duplicate entries are dropped. Keys that no
 * package knows are appended with an empty package version.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TranslationOverrider {

    private static final Logger log = LoggerFactory.getLogger(TranslationOverrider.class);

    /**
     * The steps must run in this order: addCommentedBundleProperties checks for commented
     * properties with the same value, so it has to see the ones commentOldAndAdd has just
     * commented, and removeDuplicated comes last because the earlier steps can add the same key
     * and value more than once.
     */
    public List<Property> overrideTranslations(List<Property> originalProperties, File bundleFile, Map<String, String> additionalTranslations) throws IOException {
        // The returned list is a new list built from Property.snapshot results; originalProperties
        // itself is never added to or removed from.
        List<Property> properties = copy(originalProperties);
        // Without a bundle file no step runs, so additionalTranslations are ignored and the
        // snapshots come back as they are.
        if (bundleFile.exists()) {
            overrideByBundleProperties(bundleFile, properties);
            overrideByAdditionalTranslations(properties, additionalTranslations);
            addCommentedBundleProperties(bundleFile, properties);
            removeDuplicated(properties);
        }
        return properties;
    }

    /**
     * For each active bundle entry, every uncommented property with that key whose value differs
     * gets the bundle value; commented ones keep theirs. Example: a=Old (v1, active) and a=Older
     * (v2, commented) with bundle line a=New leaves a=New (v1) and a=Older (v2). A key not found
     * is appended as an active property with no package version.
     */
    private void overrideByBundleProperties(File bundleFile, List<Property> propertiesToOverride) throws IOException {
        Multimap<String, String> bundleProperties = toProperties(bundleFile);
        forEach(bundleProperties, (key, keyValue) -> {
            String value = StringUtils.defaultString(keyValue);
            if (contains(propertiesToOverride, key)) {
                //Nadpisanie dotychczasowych wartosci wartoscia z bundla
                findByKey(propertiesToOverride, key).stream()
                        .filter(property -> !property.getValue().equals(value))
                        .filter(property -> !property.getCommented())
                        .forEachOrdered(property ->
                                property.setValue(value)
                        );
            } else {
                addUnknownPackageProperty(propertiesToOverride, key, value, false);
            }
        });
    }

    //Mapa kluczy do przetlumaczenia z bundla
    public Multimap<String, String> toProperties(File propertiesFile) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(propertiesFile)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
            Multimap<String, String> result = LinkedHashMultimap.create();
            properties.forEach((key, value) -> result.put(key.toString(), value.toString()));

            return result;
        }
    }

    //nadpisanie dotychczasowych
    private void overrideByAdditionalTranslations(List<Property> propertiesToOverride, Map<String, String> additionalTranslations) {
        Multimap<String, String> additionalTranslationsMultimap = LinkedHashMultimap.create();
        additionalTranslations.forEach((translationKey, translationText) -> {
            String normalizedTranslationText = normalizeTranslationText(translationText);
            additionalTranslationsMultimap.put(translationKey, normalizedTranslationText);
        });
        forceOverride(propertiesToOverride, additionalTranslationsMultimap);
    }

    private static String normalizeTranslationText(String translationText) {
        // "\r\n" must be replaced before "\n", otherwise a Windows line break would leave a stray
        // "\r" before the "<br>"; a null text becomes "" and the result is trimmed.
        return StringUtils.defaultString(translationText).replace("\r\n", "<br>").replace("\n", "<br>").trim();
    }

    /**
     * For a known key, nothing changes when an uncommented property already has the value;
     * otherwise commentOldAndAdd keeps the old text as a commented line and inserts the new one.
     * Example: active a=Old, incoming a=New gives "#a=Old" followed by "a=New". Unknown keys are
     * appended as active properties with no package version.
     */
    private void forceOverride(List<Property> propertiesToOverride, Multimap<String, String> overrideProperties) {
        forEach(overrideProperties, (key, keyValue) -> {
            String value = StringUtils.defaultString(keyValue);
            if (contains(propertiesToOverride, key)) {
                //Nadpisanie dodatkowych tlumaczen
                boolean alreadyExists = findByKeyAndValue(propertiesToOverride, key, value)
                        .stream()
                        .anyMatch(property -> !property.getCommented());

                if (!alreadyExists) {
                    commentOldAndAdd(propertiesToOverride, key, value);
                }
            } else {
                addUnknownPackageProperty(propertiesToOverride, key, value, false);
            }
        });
    }

    /**
     * Only the uncommented property with the latest export date is commented; its copy takes the
     * new value, is forced active and is inserted directly after it, so the new line follows the
     * old one. If every property with the key is already commented, nothing is added.
     */
    private void commentOldAndAdd(List<Property> propertiesSnapshot, String key, String value) {
        findByKey(propertiesSnapshot, key).stream()
                .filter(property -> !property.getCommented())
                .max(Comparator.comparing(property -> property.getPackageVersion().get().getExportDate()))
                .ifPresent(oldProperty -> {
                    oldProperty.setCommented(true);
                    Property bundleProperty = copyAndSet(oldProperty, value, false);
                    addBundleProperty(propertiesSnapshot, oldProperty, bundleProperty, true);
                });
    }

    /**
     * Commented bundle lines are handled in two passes. The loop queues, for a known key whose
     * value is not already present as a commented property, a commented copy of the newest
     * property with a package version, while a key no package knows is appended at once as a
     * commented property. The queued copies are inserted only after the loop, before the newest
     * property with the same key, so the lookups inside the loop never see them.
     */
    private void addCommentedBundleProperties(File bundle, List<Property> propertiesSnapshot) throws IOException {
        Multimap<String, String> commentedBundleProperties = loadCommentedPropertiesMap(bundle);

        List<Property> propertiesToAdd = new LinkedList<>();
        forEach(commentedBundleProperties, (key, value) -> {
            List<Property> sameKeyProperties = findByKey(propertiesSnapshot, key);
            if (!sameKeyProperties.isEmpty()) {
                //Dla istniejacego klucza i bundla
                boolean alreadyExists = findByKeyAndValue(propertiesSnapshot, key, value)
                        .stream()
                        .anyMatch(Property::getCommented);
                if (!alreadyExists) {
                    //added after
                    sameKeyProperties.stream()
                            .filter(property -> property.getPackageVersion().isPresent())
                            .max(Comparator.comparing(property -> property.getPackageVersion().get().getExportDate()))
                            .ifPresent(property -> {
                                Property snapshotProperty = copyAndSet(property, value, true);
                                propertiesToAdd.add(snapshotProperty);
                            });
                }
            } else {
                //Nieistniejacy w pakietach klucz
                addUnknownPackageProperty(propertiesSnapshot, key, value, true);
            }

        });
        // Each queued copy is inserted before the newest property with its key found at that
        // moment, so the reversal decides the final order of copies that share a key.
        Collections.reverse(propertiesToAdd); //aby zachowac kolejnosc przy wielu elementach
        propertiesToAdd.forEach(newProperty -> {
            if (newProperty.getPackageVersion().isPresent()) {
                //Dodawany plik, gdzie nie ma tego klucza dla starego
                propertiesSnapshot.stream()
                        .filter(property -> property.getPackageVersion().isPresent())
                        .filter(property -> property.getKey().equals(newProperty.getKey()))
                        .max(Comparator.comparing(property -> property.getPackageVersion().get().getExportDate()))
                        .ifPresent(lastUncommentedProperty -> addBundleProperty(propertiesSnapshot, lastUncommentedProperty, newProperty, false));
            } else {
                //Nie wiadomo, dla jakiego pliku
                propertiesSnapshot.add(newProperty);
            }

        });
    }

    /**
     * Reads the raw lines itself because Properties.load discards comments. A line qualifies only
     * as "#", optional spaces, a key without "=", space or ":", then "=" and a value without "=".
     * "# app.title=Hello" gives key "app.title" and value "Hello"; "# a = b" and "#a=b=c" are
     * skipped. The split limit -1 keeps an empty value, so "#key=" yields "". The
     * LinkedHashMultimap drops repeated identical key and value pairs.
     */
    private Multimap<String, String> loadCommentedPropertiesMap(File propertiesFile) throws IOException {
        Multimap<String, String> result = LinkedHashMultimap.create();

        readLines(propertiesFile).stream()
                .filter(line -> line.matches("\\s*#\\s*[^= :]*=[^=]*$")) //bez trojkropka, rownosci
                .map(line -> line.replaceFirst("#", ""))
                .map(line -> line.split("=", -1))
                .forEachOrdered(array -> result.put(array[0].trim(), array[1].trim()));
        return result;
    }

    /**
     * Reads the whole file as UTF-8, the same charset toProperties uses, so both views of the
     * bundle decode alike.
     */
    private List<String> readLines(File file) throws IOException {
        List<String> lines = new LinkedList<>();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }

        return lines;
    }

    //Usuwanie duplikatow na koniec
    private void removeDuplicated(List<Property> properties) {
        List<Property> filteredProperties = properties.stream()
                .filter(isNotBlank())
                .filter(distinctByKey(Property::hashCodeIgnorePackage))
                .collect(Collectors.toList());

        properties.clear();
        properties.addAll(filteredProperties);
    }

    /**
     * The seen set belongs to the returned predicate, so each call gives a fresh filter; an
     * element passes only when its key was not added before, which makes the predicate stateful
     * and fit for a single stream.
     */
    public <T> Predicate<T> distinctByKey(
            Function<? super T, ?> keyExtractor) {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> seen.add(keyExtractor.apply(t));
    }

    public Predicate<Property> isNotBlank() {
        return p -> StringUtils.isNotBlank(p.getValue());
    }

    private List<Property> copy(List<Property> properties) {
        return properties.stream()
                .map(Property::snapshot)
                .collect(Collectors.toList());
    }

    /**
     * Collects into a new list, so callers can insert into propertiesSnapshot after the lookup
     * without touching the stream's source.
     */
    private List<Property> findByKey(List<Property> propertiesSnapshot, String key) {
        return propertiesSnapshot.stream()
                .filter(property -> property.getKey().equals(key))
                .collect(Collectors.toList());
    }

    private boolean contains(List<Property> properties, String key) {
        return !findByKey(properties, key).isEmpty();
    }

    private List<Property> findByKeyAndValue(List<Property> properties, String key, String value) {
        return findByKey(properties, key).stream()
                .filter(property -> property.getValue().equals(value))
                .collect(Collectors.toList());
    }


    private Property copyAndSet(Property property, String value, Boolean commented) {
        Property bundleProperty = property.snapshot();
        bundleProperty.setValue(value);
        bundleProperty.setCommented(commented);

        return bundleProperty;
    }

    /**
     * after=true places bundleProperty right behind propertyPlacement, false right in front of it;
     * indexOf finds the placement by equals, and when it is missing the property is appended at
     * the end with a warning.
     */
    private void addBundleProperty(List<Property> propertiesSnapshot, Property propertyPlacement, Property bundleProperty, Boolean after) {
        int index = propertiesSnapshot.indexOf(propertyPlacement);
        if (index >= 0) {
            propertiesSnapshot.add(after ? index + 1 : index, bundleProperty);
        } else {
            log.warn("Cannot find index of property " + propertyPlacement.getKey());
            propertiesSnapshot.add(bundleProperty);
        }
    }

    /**
     * These properties carry no package version, which is how the rest of this class tells
     * bundle-only keys apart.
     */
    private void addUnknownPackageProperty(List<Property> propertiesSnapshot, String key, String value, Boolean commented) {
        Property unknownPackageProperty = new Property(key, value, Optional.empty());
        unknownPackageProperty.setCommented(commented);
        propertiesSnapshot.add(unknownPackageProperty);
    }

    /**
     * Visits the keys in the multimap's key order and each of a key's values in turn; with
     * LinkedHashMultimap that is insertion order.
     */
    private <T, K> void forEach(Multimap<T, K> multimap, BiConsumer<T, K> consumer) {
        multimap.keySet().forEach(key ->
                multimap.get(key).forEach(value ->
                        consumer.accept(key, value)
                )
        );
    }
}
