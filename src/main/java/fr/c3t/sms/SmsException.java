package fr.c3t.sms;

/**
 * exceptions thrown by the sms service
 */
public class SmsException extends Exception {

    /** the code of the error */
    private SmsReturnCode smsReturnCode;

    /**
     * Constructs a Sms exception with the real return code.
     * 
     * @param smsReturnCode Element of SmsReturnCode enumeration
     */
    public SmsException(SmsReturnCode smsReturnCode) {
        // Only the return code is required. Message and cause are optional.
        this(smsReturnCode, null, null);
    }

    /**
     * Constructs a Sms exception with the real return code.
     * 
     * @param smsReturnCode Element of SmsReturnCode enumeration
     * @param message the detail message (which is saved for later retrieval by the Throwable.getMessage() method)
     */
    public SmsException(SmsReturnCode smsReturnCode, String message) {
        this(smsReturnCode, message, null);
    }

    /**
     * Constructs a Sms exception with the real return code.
     * 
     * @param smsReturnCode Element of SmsReturnCode enumeration
     * @param cause the cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is
     *            permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public SmsException(SmsReturnCode smsReturnCode, Throwable cause) {
        this(smsReturnCode, null, cause);
    }

    /**
     * Constructs a Sms exception with the real return code.
     * 
     * @param smsReturnCode Element of SmsReturnCode enumeration
     * @param message the detail message (which is saved for later retrieval by the Throwable.getMessage() method)
     * @param cause the cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is
     *            permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public SmsException(SmsReturnCode smsReturnCode, String message, Throwable cause) {
        // The text starts with the code and its French description, e.g. "83 : Vous devez créditer
        // le compte.", with any extra detail after a space. A null return code throws
        // NullPointerException here.
        super(String.valueOf(smsReturnCode.getValue()) + " : " + smsReturnCode.getDescription().toString() + (message != null ? " " + message : ""), cause);
        this.smsReturnCode = smsReturnCode;
    }

    /**
     * @return the Element of SmsReturnCode enumeration
     */
    public SmsReturnCode getSmsReturnCode() {
        return smsReturnCode;
    }
}
