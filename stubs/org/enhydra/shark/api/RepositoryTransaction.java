/*
 * Stand-in for the Enhydra Shark workflow engine, which no registry serves: only what the i18n
 * library calls. The stand-in's repository is a folder that is only read, so a transaction has
 * nothing to commit or roll back.
 */
package org.enhydra.shark.api;

public class RepositoryTransaction {

    public void commit() throws TransactionException {
    }

    public void rollback() throws TransactionException {
    }

    public void release() throws TransactionException {
    }
}
