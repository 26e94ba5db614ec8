/*
 * Checked exception that load() throws after cancel() stopped a transfer.
 */
package fr.c3t.io.remote;

public class LoadCancelledException extends Exception {

}
