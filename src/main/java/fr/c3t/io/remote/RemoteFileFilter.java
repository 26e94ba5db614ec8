/*
 * Decides for each RemoteFile whether it is kept; returning true accepts it.
 */
package fr.c3t.io.remote;

public interface RemoteFileFilter {
    
    public boolean accept(RemoteFile file);
    
}
