package com.valdador.pwfl.i18n.xpdl;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * One version of an XPDL package in the workflow engine's repository. The export date is filled
 * by an {@link ExportDateProvider}; two versions are equal when their id and version are.
 */
@Getter
@EqualsAndHashCode(exclude = "exportDate")
public class PackageVersion {

	private final String id;
	private final Long version;
	@Setter
	private Date exportDate;

	public PackageVersion(String id, long version) {
		this.id = id;
		this.version = version;
	}
}
