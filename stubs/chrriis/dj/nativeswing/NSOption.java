/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which no package registry serves.
 * It is not the real library: only the members that fr.c3t.mail calls, in plain Swing.
 */
package chrriis.dj.nativeswing;

/**
 * An option handed to a native component when it is built (stand-in: it carries nothing).
 */
public class NSOption {
}
