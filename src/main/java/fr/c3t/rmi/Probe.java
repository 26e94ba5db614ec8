package fr.c3t.rmi;

import java.rmi.Remote;

/**
 * A remote object held by a watched application: when the application ends, the probe is no more referenced
 * and the watcher is told.
 */
public interface Probe extends Remote {
}
