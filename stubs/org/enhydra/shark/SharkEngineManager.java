/*
 * Stand-in for the Enhydra Shark workflow engine, which no registry serves: only what the i18n
 * library calls. Its members are not public, as the library reaches them by reflection.
 */
package org.enhydra.shark;

import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;

public class SharkEngineManager {

    private static final SharkEngineManager INSTANCE = new SharkEngineManager();

    private final RepositoryPersistenceManager repositoryPersistenceManager = new RepositoryPersistenceManager();

    static SharkEngineManager getInstance() {
        return INSTANCE;
    }

    RepositoryPersistenceManager getRepositoryPersistenceManager() {
        return repositoryPersistenceManager;
    }
}
