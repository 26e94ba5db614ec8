package fr.c3t.sms;

import fr.c3t.io.StreamUtil;
import fr.c3t.net.SocketUtil;
import fr.c3t.util.CheckArgument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class provides services to send sms through the 123-sms gateway. Note : this utility contains a mock of
 * 123-sms service (simulation mode).
 */
public class Sms {

    private static Logger logger = Logger.getLogger(Sms.class);

    private static final String DEFAULT_HOST = "123-sms.net";
    private static final int DEFAULT_PORT = 80;
    private static final String DEFAULT_USER_NAME = "sms@sender.example";
    private static final String DEFAULT_PASSWORD = "<PASSWORD>";
    /**
     * With receipt notification on, the reply line may carry the message id after this marker.
     */
    private static final String RECEIPT_NOTIFICATION_MARKER = "refaccuse=";

    /**
     * The message and the phone number are URL-encoded in this charset before they are posted.
     */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    private static final String SMS_ID_PARAMETER = "refenvoi";
    private static final String ERROR_PARAMETER = "erreur";
    private static final String PHONE_NUMBER_PARAMETER = "gsm";
    private static final String PHONE_NUMBER_PARAMETER2 = "numero";
    private static final String MESSAGE_PARAMETER = "message";

    private static final int SUCCESS = 0;
    private static final int BAD_PHONE_NUMBER = 115;
    private static final int WAITING_RECEIPT = 101;
    private static final int SIM_CARD_FULL = 104;
    private static final int OPERATOR_ERROR1 = 109;
    private static final int OPERATOR_ERROR2 = 102;
    /**
     * Error code given to a receipt notification whose erreur parameter is missing or not a
     * number.
     */
    private static final int UNKNOWN = -1;

    private String username;
    private String password;
    private boolean testMode;
    /**
     * When true, send never opens a socket and returns a random outcome from simulation.
     */
    private boolean simulationMode;

    /**
     * Construct an instance of 123-sms service with default login/password
     */
    public Sms() {
        this(DEFAULT_USER_NAME, DEFAULT_PASSWORD);
    }

    /**
     * Construct an instance of 123-sms service
     * 
     * @param username (email)
     * @param password
     */
    public Sms(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Send a sms message to one recipient
     * 
     * @param phoneNumber the phone number (International notation recommended)
     * @param message text message to send
     * @throws UnknownHostException
     * @throws IOException
     * @throws SmsException
     */
    public void send(String phoneNumber, String message) throws SmsException, UnknownHostException, IOException {
        send(phoneNumber, message, false);
    }

    /**
     * Send a sms message to one recipient
     * 
     * @param phoneNumber the phone number (International notation recommended)
     * @param message text message to send
     * @param receiptNotification you want to have the return code send by the gateway receipt notification.
     * @return the id of the sms that can be parsed with the static method parseReceiptNotification when this method is
     *         called with urlParameters sent to an url
     * @throws UnknownHostException
     * @throws IOException
     * @throws SmsException
     */
    public String send(String phoneNumber, String message, boolean receiptNotification) throws SmsException, UnknownHostException, IOException {
        // Blank arguments are rejected before the mode is checked, so simulation enforces the same
        // preconditions.
        CheckArgument.notBlank(phoneNumber, "phoneNumber");
        CheckArgument.notBlank(message, "message");

        if (isSimulationMode()) {
            return simulation(phoneNumber, message, receiptNotification);
        } else {
            String result = null;
            Socket socket = null;
            PrintWriter writer = null;
            BufferedReader reader = null;
            try {

                // Spaces are removed, e.g. "+33 6 00 00 00 00" is posted as "+33600000000".
                phoneNumber = phoneNumber.replace(" ", "");

                // connects to the gateway
                socket = new Socket(DEFAULT_HOST, DEFAULT_PORT);
                // prepare I/O
                writer = new PrintWriter(socket.getOutputStream(), true);
                // The reply is decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                message = message.replace("\r", "");
                // A line break is sent as "***", and parseAnswer turns that back into "\n". For
                // example "a\r\nb" becomes "a***b".
                message = message.replace("\n", "***");

                // the request is the set of parameters passed to the gateway
                String request = "email=" + username + // email
                        "&pass=" + password + // password
                        "&message=" + URLEncoder.encode(message, DEFAULT_CHARSET) + // the message content (ISO-8859-1, encoded)
                        "&numero=" + URLEncoder.encode(phoneNumber, DEFAULT_CHARSET) + // the destination phone number
                        (receiptNotification ? "&refaccuse=o" : "") +
                        (testMode ? "&test=o" : ""); // test mode;

                // now, prepare the header that will point to service of the gateway
                String header = "POST " + "/http.php" + " HTTP/1.1\r\n";
                // set properties
                header += "Host: " + DEFAULT_HOST + "\r\n";
                header += "Content-Type: application/x-www-form-urlencoded\r\n";
                // The length counts characters. It equals the byte count while username and
                // password are ASCII, since the URL-encoded parts always are.
                header += "Content-Length: " + request.length() + "\r\n";
                // Connection: close makes the gateway end the stream after its reply, which ends
                // the read loop below.
                header += "Connection: close\r\n\r\n";
                header += request + "\r\n";

                // send request
                writer.println(header);

                // read result from the gateway
                String line = null;
                // i counts reply lines starting at the status line. errorCode stays 0, which maps
                // to UNKNOWN, if line index 9 is never reached or cannot be parsed.
                int errorCode = 0, i = 0;
                while ((line = reader.readLine()) != null) {
                    logger.debug(line);
                    // The result code is expected on the tenth line of the raw reply, headers
                    // included, so a change in the number of headers moves it.
                    if (i == 9) {
                        // this line contains the result code (or the id of the message if receiptNotification is needed). Lets parse this one
                        int index = line.indexOf('-');
                        if (index != -1) {
                            try {
                                // A line such as "80-12345" gives code 80 and, with receipt
                                // notification, the id "12345".
                                errorCode = Integer.valueOf(line.substring(0, index));
                            } catch (NumberFormatException e) {
                                logger.error("cannot decode 123-sms return code ?! line = " + line, e);
                            }
                            SmsReturnCode lineCode = SmsReturnCode.getReturnCodeByNumber(errorCode);
                            // The id is kept only when the code reports a sent or deferred
                            // message, or TEST_OK in test mode.
                            if (receiptNotification && (lineCode == SmsReturnCode.SENT || lineCode == SmsReturnCode.DEFFERED || (testMode && lineCode == SmsReturnCode.TEST_OK))) {
                                result = line.substring(index + 1);
                            }
                        } else {
                            try {
                                // A line without a dash holds only the code, e.g. "83".
                                errorCode = Integer.valueOf(line);
                            } catch (NumberFormatException e) {
                                // the line may hold the id after the receipt notification marker instead of a code
                                if (receiptNotification && (index = line.indexOf(RECEIPT_NOTIFICATION_MARKER)) >= 0) {
                                    // For example "refaccuse=12345" gives the id "12345".
                                    result = line.substring(index + RECEIPT_NOTIFICATION_MARKER.length());
                                } else {
                                    logger.error("cannot decode 123-sms return code ?! line = " + line, e);
                                }
                            }
                        }
                    }
                    i++;
                }

                // Any code other than SENT, DEFFERED or TEST_OK (in test mode) raises
                // SmsException, unless an id was already found.
                SmsReturnCode returnCode = SmsReturnCode.getReturnCodeByNumber(errorCode);
                if (result == null && returnCode != SmsReturnCode.SENT && returnCode != SmsReturnCode.DEFFERED && !(testMode && returnCode == SmsReturnCode.TEST_OK)) {
                    throw new SmsException(returnCode);
                }

            } finally {
                // Streams and socket are closed whether the exchange succeeded or threw.
                StreamUtil.close(writer);
                StreamUtil.close(reader);
                SocketUtil.close(socket);
            }
            // Null unless an id was parsed, which can only happen with receipt notification.
            return result;
        }
    }

    /**
     * @return true if the service is in test mode.
     */
    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Activate/desactivate test mode.<br>
     * The test mode enable to try this service without sending real messages...<br>
     * See also the method isSimulationMode and setSimulationMode for simulation in development phases (or tests
     * without 123-sms website is down ;-) !)<br>
     * By default, test mode is deactivated !
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * parse the parameters of the "recepit notification" facility. In order to use it, simply inject the map of
     * parameters passed through an HttpRequest to the url you expose to the gateway for receipt notification.
     * 
     * @param urlParameters see javax.servlet.ServletRequest.getParameterMap()
     * @return null if the parameters of the urlParameters doesn't contains the receipt notification data. Otherwise,
     *         the ReceiptNotification instance.
     */
    public static ReceiptNotification parseReceiptNotification(Map<String, String[]> urlParameters) {
        ReceiptNotification result = null;
        // The refenvoi parameter alone decides whether the request is a receipt notification.
        String id = getParameter(urlParameters, SMS_ID_PARAMETER);
        if (id != null) {
            String error = getParameter(urlParameters, ERROR_PARAMETER);
            String phoneNumber = getParameter(urlParameters, PHONE_NUMBER_PARAMETER);

            // A missing or non-numeric erreur parameter leaves the code at -1, because parseInt
            // throws on null too.
            int errorCode = UNKNOWN;
            try {
                errorCode = Integer.parseInt(error);
            } catch (NumberFormatException e) {
                logger.error("cannot parse error code " + error + " ?!", e);
            }

            result = new ReceiptNotification(id, errorCode, phoneNumber);
        }

        return result;
    }

    /**
     * parse the parameters of the "answer" facility. In order to use it, simply inject the map of parameters passed
     * through an HttpRequest to the url you expose to the gateway for receipt notification.
     * 
     * @param urlParameters see javax.servlet.ServletRequest.getParameterMap()
     * @return null if the parameters of the urlParameters doesn't contains the answer data. Otherwise, the Answer
     *         instance.
     */
    public static Answer parseAnswer(Map<String, String[]> urlParameters) {
        Answer result = null;
        // Answers are recognized by the numero and message parameters, not by gsm as receipt
        // notifications are.
        String phoneNumber = getParameter(urlParameters, PHONE_NUMBER_PARAMETER2);
        String message = getParameter(urlParameters, MESSAGE_PARAMETER);
        if (phoneNumber != null && message != null) {
            // Reverses the "***" encoding of line breaks used by send. A literal "***" in the text
            // also becomes a line break.
            result = new Answer(phoneNumber, message.replace("***", "\n"));
        }

        return result;
    }

    /**
     * return the value of a parameter. Return null if the parameter doesn't exists.
     * return the first value if parameter has multiple values.
     */
    private static String getParameter(Map<String, String[]> urlParameters, String key) {
        String result = null;
        if (urlParameters != null) {
            String[] temp = urlParameters.get(key);
            // An empty value array counts as a missing parameter.
            result = (temp != null && temp.length > 0) ? temp[0] : null;
        }
        return result;
    }

    public boolean isSimulationMode() {
        return simulationMode;
    }

    /**
     * Allows to simulate sms sending ;-)<br>
     * See also the method isTestMode and setTestMode
     * 
     * @param simulationMode true to simulate sms sending
     */
    public void setSimulationMode(boolean simulationMode) {
        this.simulationMode = simulationMode;
    }

    /**
     * Simulation mode
     */
    private String simulation(String phoneNumber, String message, boolean receiptNotification) throws SmsException, IOException {
        // One draw decides the outcome: above 0.95 a network failure, above 0.9 a gateway error,
        // otherwise success.
        double random = Math.random();
        logger.debug("Simulation mode: \"sending\" message to " + phoneNumber);
        // simulates technical failures
        if (random > .95) {
            throw new IOException("Simulation mode: cannot contact 123-sms site ?!");
        } else {
            // simulates delivery time and result
            try {
                // The pause imitates network delay, and an interrupt only ends it early.
                Thread.sleep(100);
            } catch (InterruptedException ignore) {}
            // simulates gateway errors, otherwise success
            if (random > .9) {
                throw new SmsException((random > .99) ? SmsReturnCode.NO_CREDIT : SmsReturnCode.BAD_TELEPONE);
            } else {
                // The current time in milliseconds is returned as the message id.
                return (receiptNotification ? String.valueOf(System.currentTimeMillis()) : null);
            }
        }
    }

    /**
     * A Java object to handle receipt notifications
     */
    public static class ReceiptNotification {

        /** identifier of the sms, injected by the gateway to the receipt notification */
        String id;
        /** the error code passed by the gateway to the receipt notification */
        int error;
        /** the phone number the message destined to */
        String phoneNumber;

        /**
         * create a receipt notification object
         */
        public ReceiptNotification(String id, int error, String phoneNumber) {
            this.id = id;
            this.error = error;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public String toString() {
            return super.toString() +
                    "[" +
                    "id=" + id +
                    ", error=" + error +
                    ", phoneNumber=" + phoneNumber
                    + ']';
        }

        public String getId() {
            return id;
        }

        public int getError() {
            return error;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    /**
     * A Java object to handle answers
     */
    public static class Answer {

        /** the phone number the message destined to */
        String phoneNumber;
        /** the message content */
        String message;

        /**
         * create an answer object
         */
        public Answer(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }

        @Override
        public String toString() {
            return super.toString() +
                    "[" +
                    "phoneNumber=" + phoneNumber +
                    ", message=" + message
                    + ']';
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getMessage() {
            return message;
        }
    }
}
