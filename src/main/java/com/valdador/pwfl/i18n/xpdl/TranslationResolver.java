/*
 * Builds translation properties for a list of package versions. For each version,
 * TranslationProvider supplies a map of key to text; versions with an empty map are left out and
 * the others keep the input order. The maps are flattened into Property objects tagged with their
 * package version, and where one key comes from more than one version, all but the property of the
 * highest version are marked commented.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TranslationResolver {

    private static final Logger log = LoggerFactory.getLogger(TranslationResolver.class);

    @Autowired
    private TranslationProvider translationProvider;

    public List<Property> loadTranslations(List<PackageVersion> packageVersions) {
        Map<PackageVersion, Map<String, String>> updatedTranslationsPerPackage = getPackageVersionsTranslations(packageVersions);
        return generateProperties(updatedTranslationsPerPackage);
    }

    private Map<PackageVersion, Map<String, String>> getPackageVersionsTranslations(List<PackageVersion> packageVersions) {
        Map<PackageVersion, Map<String, String>> updatedTranslationsPerPackage = new LinkedHashMap<>();
        for (PackageVersion packageVersion : packageVersions) {
            // The version is passed as its toString form because the provider takes both id and
            // version as strings.
            Map<String, String> updatedTranslations = translationProvider.getUpdatedTranslations(packageVersion.getId(), packageVersion.getVersion().toString());
            if (!updatedTranslations.isEmpty()) {
                updatedTranslationsPerPackage.put(packageVersion, updatedTranslations);
            }
        }

        return updatedTranslationsPerPackage;
    }

    private List<Property> generateProperties(Map<PackageVersion, Map<String, String>> updatedTranslations) {
        List<Property> properties = convertToPropertiesList(updatedTranslations);
        commentDuplicates(properties);
        return properties;
    }

    /**
     * Properties come out grouped by package version in input order, and within one version in the
     * iteration order of that version's map.
     */
    private List<Property> convertToPropertiesList(Map<PackageVersion, Map<String, String>> mergedMaps) {
        return mergedMaps.entrySet().stream()
                .flatMap(entry -> {
                    PackageVersion packageVersion = entry.getKey();
                    return entry.getValue().entrySet().stream()
                            .map(translationEntry -> new Property(translationEntry.getKey(), translationEntry.getValue(), Optional.of(packageVersion)));
                }).collect(Collectors.toList());
    }

    /**
     * Keys found in only one package version stay untouched. Example: key "a" from versions 1 and
     * 3 leaves the version 3 property active and comments the version 1 one. Versions are compared
     * by getVersion, whereas TranslationOverrider picks the newest property by export date.
     */
    private void commentDuplicates(List<Property> properties) {
        properties.stream()
                .collect(Collectors.groupingBy(Property::getKey)).entrySet().stream()
                .filter(entry -> entry.getValue().size() > 1)
                .map(Map.Entry::getValue)
                .forEach(sameProperties ->
                        sameProperties.stream()
                                .filter(property -> property.getPackageVersion().isPresent())
                                .max(Comparator.comparing(property -> property.getPackageVersion().get().getVersion()))
                                .ifPresent(maxVersionProperty ->
                                        sameProperties.stream()
                                                .filter(prop -> prop != maxVersionProperty)
                                                .forEach(prop -> prop.setCommented(true))
                                ));
    }

}
