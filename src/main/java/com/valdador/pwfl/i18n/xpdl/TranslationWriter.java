/*
 * Renders translation properties into bundle file text and writes it as UTF-8. Properties tied to
 * a package version are grouped per version; groups are ordered by export date, each headed by a
 * "#" comment line and followed by a blank line. Properties without a package come last under "#
 * Unknown", sorted by value. Lines end in CRLF and the text is trimmed.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.valdador.pwfl.i18n.xpdl.helper.Property;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TranslationWriter {
	
	private static final Logger log = LoggerFactory.getLogger(TranslationWriter.class);
	
	/**
	 * Zapisuje tłumaczenia do pliku.
	 */
	@SneakyThrows
	public void write(List<Property> properties, File file) {
		String resultFileContent = generateFileContent(properties);
		
		// Creates any missing parent directories so the write below does not fail on a new bundle
		// path.
		FileUtils.forceMkdir(file.getParentFile());
		// Replaces any existing content of the file.
		FileUtils.writeStringToFile(file, resultFileContent, StandardCharsets.UTF_8);
	}
	
	private String generateFileContent(List<Property> properties) {
		StringBuilder builder = new StringBuilder();
		addPackageProperties(builder, properties);
		addUnknownPackageProperties(builder, properties);
		// Trimming drops the trailing CRLF pairs left after the last block.
		return builder.toString().trim();
	}
	
	private void addPackageProperties(StringBuilder builder, List<Property> properties) {
		List<PackageVersion> sortedPackages = getSortedPackages(properties);
		sortedPackages.forEach(packageVersion -> {
			// Within a group properties keep their input order; matching relies on PackageVersion
			// equality.
			List<Property> propertiesForPackage = properties.stream()
					.filter(property -> property.getPackageVersion().isPresent())
					.filter(property -> property.getPackageVersion().get().equals(packageVersion))
					.collect(Collectors.toList());
			if (!propertiesForPackage.isEmpty()) {
				buildPackageComment(builder, packageVersion);
				breakLine(builder);
				propertiesForPackage.forEach(property -> {
					property.buildString(builder);
					breakLine(builder);
				});
				breakLine(builder);
			}
		});
	}
	
	/**
	 * Each package version must have an export date, or the comparator throws
	 * NullPointerException; equal dates keep first-seen order.
	 */
	private List<PackageVersion> getSortedPackages(List<Property> properties) {
		return properties.stream()
				.map(Property::getPackageVersion)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.distinct()
				.sorted(Comparator.comparing(PackageVersion::getExportDate))
				.collect(Collectors.toList());
	}
	
	private void buildPackageComment(StringBuilder builder, PackageVersion packageVersion) {
		// Produces a header such as "# Package: P1, Version: 3, Export date: ..." with the date in
		// the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		builder
				.append("# ")
				.append("Package: ")
				.append(packageVersion.getId())
				.append(", Version: ")
				.append(packageVersion.getVersion())
				.append(", Export date: ")
				.append(format.format(packageVersion.getExportDate()));
	}
	
	private void addUnknownPackageProperties(StringBuilder builder, List<Property> properties) {
		List<Property> unknownPackageProperties = findUnknownPackageProperties(properties);
		if (!unknownPackageProperties.isEmpty()) {
			buildUnknownComment(builder);
			breakLine(builder);
			unknownPackageProperties.forEach(property -> {
				property.buildString(builder);
				breakLine(builder);
			});
		}
	}
	
	private List<Property> findUnknownPackageProperties(List<Property> properties) {
		// Sorted by value, not by key; a null value would throw NullPointerException.
		return properties.stream()
				.filter(property -> !property.getPackageVersion().isPresent())
				.sorted(Comparator.comparing(Property::getValue))
				.collect(Collectors.toList());
	}
	
	private void buildUnknownComment(StringBuilder builder) {
		builder
				.append("# Unknown");
	}
	
	private void breakLine(StringBuilder builder) {
		// CRLF is used on every platform.
		builder.append("\r\n");
	}
}
