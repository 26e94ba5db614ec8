package fr.c3t.sms;

/**
 * Return codes send by the 123-sms service
 */
public enum SmsReturnCode {

    /**
     * Values 80 to 92 are the numeric replies of the gateway. Each constant listed here also needs
     * a case in getReturnCodeByNumber.
     */
    SENT(80, "Le message a été envoyé."),
    DEFFERED(81, "Le message est enregistré pour un envoi en différé."),
    BAD_LOGIN(82, "Le login et/ou mot de passe n'est pas valide."),
    NO_CREDIT(83, "Vous devez créditer le compte."),
    BAD_TELEPONE(84, "Le numéro de gsm n'est pas valide."),
    BAD_DEFFERED_FORMAT(85, "Le format d'envoi en différé n'est pas valide."),
    EMPTY_CONTACT_GROUP(86, "Le groupe de contacts est vide."),
    EMPTY_MAIL(87, "La valeur email est vide."),
    EMPTY_PASSWORD(88, "La valeur pass est vide."),
    EMPTY_TELEPHONE(89, "La valeur numero est vide."),
    EMPTY_MESSAGE(90, "La valeur message est vide."),
    ALLREADY_SENT(91, "Le message a déjà été envoyé à ce numéro dans les 24 dernières heures."),
    TEST_OK(92, "Le test s'est correctement déroulé."),

    /**
     * Code 0 is also what send reports when no code could be parsed from the reply.
     */
    UNKNOWN(0, "Code inconnu.");

    /** the code number */
    private final int value;
    /** the meaning of the code (warning not translated in english ! ) */
    private final String description;

    SmsReturnCode(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * @return the code number
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the meaning of the code (warning: not translated in english ! )
     */
    public String getDescription() {
        return description;
    }

    /**
     * List of supported return codes by the 123-sms service
     */
    public static SmsReturnCode getReturnCodeByNumber(int number) {
        // Any number outside 80 to 92 maps to UNKNOWN, so a new constant without a case here is
        // never returned.
        switch (number) {
        case 80:
            return SENT;
        case 81:
            return DEFFERED;
        case 82:
            return BAD_LOGIN;
        case 83:
            return NO_CREDIT;
        case 84:
            return BAD_TELEPONE;
        case 85:
            return BAD_DEFFERED_FORMAT;
        case 86:
            return EMPTY_CONTACT_GROUP;
        case 87:
            return EMPTY_MAIL;
        case 88:
            return EMPTY_PASSWORD;
        case 89:
            return EMPTY_TELEPHONE;
        case 90:
            return EMPTY_MESSAGE;
        case 91:
            return ALLREADY_SENT;
        case 92:
            return TEST_OK;
        default:
            return UNKNOWN;
        }
    }
}
