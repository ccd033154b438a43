package com.valdador.pwfl.i18n.xpdl.helper;

import com.valdador.pwfl.i18n.xpdl.PackageVersion;

import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * One line of an xpdlMessages file: a translation, the package version it comes from (empty when
 * unknown) and whether the line is commented out. Equality stays identity, so that a list finds
 * the very instance.
 */
@Getter
public class Property {

    private final String key;
    @Setter
    private String value;
    private final Optional<PackageVersion> packageVersion;
    @Setter
    private Boolean commented = false;

    public Property(String key, String value, Optional<PackageVersion> packageVersion) {
        this.key = key;
        this.value = value;
        this.packageVersion = packageVersion;
    }

    public Property snapshot() {
        Property copy = new Property(key, value, packageVersion);
        copy.setCommented(commented);
        return copy;
    }

    public int hashCodeIgnorePackage() {
        return Objects.hash(key, value, commented);
    }

    /**
     * Appends the line "key=value", with '#' before it when commented.
     */
    public void buildString(StringBuilder builder) {
        if (commented) {
            builder.append('#');
        }
        builder.append(key).append('=').append(value);
    }
}
