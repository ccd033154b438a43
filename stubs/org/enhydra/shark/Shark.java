/*
 * Stand-in for the Enhydra Shark workflow engine, which no registry serves: only what the i18n
 * library calls. The host program brings the real engine; this file stays out of the jar.
 */
package org.enhydra.shark;

import org.enhydra.shark.api.RepositoryTransaction;

public class Shark {

    private static final Shark INSTANCE = new Shark();

    public static Shark getInstance() {
        return INSTANCE;
    }

    public RepositoryTransaction createRepositoryTransaction() {
        return new RepositoryTransaction();
    }
}
