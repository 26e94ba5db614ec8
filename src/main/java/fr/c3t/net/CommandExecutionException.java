/*
 * Carries a numeric error code with the message; CommandConnectionHandler fills it from a negative
 * reply code. A constructor given no code uses -1, and toString adds the code after the message.
 */
package fr.c3t.net;

public class CommandExecutionException extends Exception {

	private int errorCode = -1;
	
	public CommandExecutionException() {
		this(-1);
	}
	
	public CommandExecutionException(String message) {
		this(-1, message);
	}
	
	public CommandExecutionException(int errorCode) {
		this(errorCode, null);
	}
	
	public CommandExecutionException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public String toString() {
		return super.toString() + " (errorCode = " + this.errorCode + ")";
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}
	
	
}
