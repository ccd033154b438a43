/*
 * Stand-in for the Enhydra Shark workflow engine, which no registry serves: only what the i18n
 * library calls.
 */
package org.enhydra.shark.api.internal.repositorypersistence;

public class RepositoryException extends Exception {

    public RepositoryException(String message) {
        super(message);
    }
}
