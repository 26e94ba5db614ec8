package fr.c3t.component;

import java.rmi.Remote;

/**
 * A {@link Disposable} reachable through RMI.
 */
public interface RemoteDisposable extends Disposable, Remote {
}
