/*
 * Action that starts the remote support tool through TechnicalSupport.launch. It is enabled only
 * on Windows, matching launch, which returns at once on any other system.
 */
package fr.c3t.support;

import fr.c3t.icon.IconDatabase;
import fr.c3t.lang.OsSpecific;
import fr.c3t.swing.AbstractC3tAction;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

public class TechnicalSupportAction extends AbstractC3tAction {
	public TechnicalSupportAction() {
		super("Support Technique Norvia", IconDatabase.SUPPORT_16, IconDatabase.SUPPORT_24, "Bureau à distance du support technique Norvia");
        
        setEnabled(OsSpecific.isWindows());
	}

	protected void doActionPerformed(ActionEvent e) throws RemoteException {
        TechnicalSupport.launch();
	}
}
