/*
 * On Windows only, puts a support executable into the user's home folder and starts it as a child
 * process. Both public methods go through getTechnicalSupportFile. That method reuses a file
 * already in place, and otherwise extracts it from a class resource. launch then runs the file
 * with its own folder as the working directory and passes the process to ProcessUtil. Every
 * failure is logged and never thrown to the caller.
 */
package fr.c3t.support;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;
import fr.c3t.lang.OsSpecific;
import fr.c3t.lang.ProcessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class TechnicalSupport {
    private static Logger logger = Logger.getLogger(TechnicalSupport.class);
    /**
     * Serves both as the resource name, looked up relative to this class's package, and as the
     * file name in the home folder.
     */
    private static final String TECHNICAL_SUPPORT_FILE = "TélémaintenanceC3T.exe";
    
    public static void launch() {
        if (!OsSpecific.isWindows()) {
            return;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("launching technical support...");
        }

        try {
            File file = getTechnicalSupportFile();
    
            // A null environment makes the child inherit this process's environment.
            Process process = Runtime.getRuntime().exec(file.getAbsolutePath(), null, file.getParentFile());
            ProcessUtil.redirectProcessIO(process);
        } catch (Exception e) {
            logger.error("cannot launch technical support ?!", e);
        }
	}
    
    public static void installOnDesktop() {
        if (OsSpecific.isWindows()) {
            try {
                // Called only for its side effect of extracting the file; the returned File is
                // discarded.
                getTechnicalSupportFile();
            } catch (IOException e) {
                logger.error("cannot install support file on desktop ?!", e);
            }
        }
    }
    
    /**
     * Returns the support executable on the desktop, extracting it from the
     * bundled resource first if it is not there yet.
     */
    private static File getTechnicalSupportFile() throws IOException {
        // On Windows, the file system view's home directory is the desktop folder.
        File desktop = FileSystemView.getFileSystemView().getHomeDirectory();
        File file = new File(desktop, TECHNICAL_SUPPORT_FILE);
        
        // An existing file is reused as is, without comparing its contents to the resource.
        if (file.isFile()) {
            return file;
        }
        
        if (!FileUtil.replaceWithNewFile(file)) {
            throw new IOException("cannot create file " + file);
        }
        
        InputStream in = null;
        try {
            in = TechnicalSupport.class.getResourceAsStream(TECHNICAL_SUPPORT_FILE);
            if (in == null) {
                throw new IOException("cannot find resource " + TECHNICAL_SUPPORT_FILE);
            }
            
            StreamUtil.copy(in, new FileOutputStream(file));

            return file;
        } catch (IOException e) {
            StreamUtil.close(in);
            if (file != null) {
                file.delete();
            }
            throw e;
        }
    }
}
