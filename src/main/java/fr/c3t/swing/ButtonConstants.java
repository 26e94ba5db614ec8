package fr.c3t.swing;

/**
 * Button ids are distinct powers of two, so several can be OR-ed into one int mask and tested bit
 * by bit, for example OK_BUTTON | CANCEL_BUTTON = 3. A new id must take the next free bit, 16384.
 * The action commands are separate strings. IMPORT_ACTION_COMMAND is "importation", not "import",
 * so listeners should compare against the constant rather than a literal.
 */
public final class ButtonConstants {

	/** ok button */
	public static final int OK_BUTTON = 1;

	/** cancel button */
	public static final int CANCEL_BUTTON = 2;

	/** apply button */
	public static final int APPLY_BUTTON = 4;

	/** help button */
	public static final int HELP_BUTTON = 8;

	/** new button */
	public static final int NEW_BUTTON = 16;

	/** edit button */
	public static final int EDIT_BUTTON = 32;

	/** delete button */
	public static final int DELETE_BUTTON = 64;

	/** previous button */
	public static final int PREVIOUS_BUTTON = 128;

	/** next button */
	public static final int NEXT_BUTTON = 256;

	/** finish button */
	public static final int FINISH_BUTTON = 512;

	/** restore button */
	public static final int RESTORE_BUTTON = 1024;

	/** duplicate button */
	public static final int DUPLICATE_BUTTON = 2048;

	/** import button */
	public static final int IMPORT_BUTTON = 4096;

	/** export button */
	public static final int EXPORT_BUTTON = 8192;

	// **********************Les actions correspondant aux boutons

	/** action command ok */
	public static final String OK_ACTION_COMMAND = "ok";

	/** action command cancel */
	public static final String CANCEL_ACTION_COMMAND = "cancel";

	/** action command apply */
	public static final String APPLY_ACTION_COMMAND = "apply";

	/** action command help */
	public static final String HELP_ACTION_COMMAND = "help";

	/** action command create */
	public static final String NEW_ACTION_COMMAND = "create";

	/** action command edit */
	public static final String EDIT_ACTION_COMMAND = "edit";

	/** action command delete */
	public static final String DELETE_ACTION_COMMAND = "delete";

	/** action command next */
	public static final String NEXT_ACTION_COMMAND = "next";

	/** action command previous */
	public static final String PREVIOUS_ACTION_COMMAND = "previous";

	/** action command restore */
	public static final String RESTORE_ACTION_COMMAND = "restore";

	/** action command duplicate */
	public static final String DUPLICATE_ACTION_COMMAND = "duplicate";

	/** action command import */
	public static final String IMPORT_ACTION_COMMAND = "importation";

	/** action command export */
	public static final String EXPORT_ACTION_COMMAND = "export";

	/**
	 * Constructeur.
	 */
	private ButtonConstants() {
	}
}
