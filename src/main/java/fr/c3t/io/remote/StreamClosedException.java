package fr.c3t.io.remote;

import java.io.IOException;

/**
 * An IOException that report error when trying to use a closed stream.
 */
public class StreamClosedException extends IOException {
	/**
	 * Create StreamClosedException with no message
	 */
	public StreamClosedException() {
		// Being an IOException, this is caught by any handler for IOException.
		super();
	}
	
	/**
	 * Create StreamClosedException with a message
	 * @param s the message
	 */
	public StreamClosedException(String s) {
		super(s);
	}
}
