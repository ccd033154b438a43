/*
 * Contract for filling export date data for the given package versions; it returns nothing and
 * works on the list it is given.
 */
package com.valdador.pwfl.i18n.xpdl;

import java.util.List;

public interface ExportDateProvider {

	void fillExportDateData(List<PackageVersion> packagesVersions);
}
