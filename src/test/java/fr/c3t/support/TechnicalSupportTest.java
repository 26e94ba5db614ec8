/*
 * On Linux, checks that the technical support action is disabled and that launching or installing
 * on the desktop creates no executable in the home directory.
 */
package fr.c3t.support;

import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import org.junit.Test;

public class TechnicalSupportTest {

	@Test
	public void onLinuxTheActionIsDisabledAndNothingIsLaunchedOrInstalled() {
		File file = new File(FileSystemView.getFileSystemView().getHomeDirectory(), "TélémaintenanceC3T.exe");
		boolean existed = file.exists();

		assertFalse(new TechnicalSupportAction().isEnabled());
		TechnicalSupport.launch();
		TechnicalSupport.installOnDesktop();

		// The check fails only if the file was absent before and exists now, so an already present
		// file does not fail the test.
		assertFalse(!existed && file.exists());
	}
}
