/*
 * Stand-in for the Enhydra Shark workflow engine, which no registry serves: only what the i18n
 * library calls. The repository is the folder named by the system property "shark.repository":
 * one subfolder a package id, and in it one file a version, named by its number.
 */
package org.enhydra.shark.api.internal.repositorypersistence;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.enhydra.shark.api.RepositoryTransaction;

public class RepositoryPersistenceManager {

    public List<String> getExistingXPDLIds(RepositoryTransaction transaction) throws RepositoryException {
        return list(new File(System.getProperty("shark.repository", "")), File::isDirectory);
    }

    public List<String> getXPDLVersions(RepositoryTransaction transaction, String xpdlId) throws RepositoryException {
        return list(new File(System.getProperty("shark.repository", ""), xpdlId), File::isFile);
    }

    private static List<String> list(File folder, FileFilter filter) throws RepositoryException {
        File[] files = folder.listFiles(filter);
        if (files == null) {
            throw new RepositoryException("No repository folder: " + folder.getAbsolutePath());
        }
        return Arrays.stream(files).map(File::getName).sorted().collect(Collectors.toList());
    }
}
