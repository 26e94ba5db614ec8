/*
 * These tests start RmiJobsServer in a second JVM that serves a temporary directory, wait until it
 * prints "ready", and then act as its RMI client over the loopback address. The static folder,
 * root and server process are shared by all tests. NAME_ASCENDING fixes the order, so later tests
 * rely on files that earlier ones leave behind, such as the remote "sub" directory. The z_ test
 * must run last because it stops the server. The test sequence covers registry lookup, the remote
 * file service, recursive transfers, the Swing chooser and tree model, pushed cache updates with
 * the call statistics dialog, and the application watcher.
 */
package fr.c3t.rmi;

import static fr.c3t.swing.SwingTestUtil.find;
import static fr.c3t.swing.SwingTestUtil.findAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import fr.c3t.io.remote.DownloadManager;
import fr.c3t.io.remote.LoadCancelledException;
import fr.c3t.io.remote.LoadingManagerListener;
import fr.c3t.io.remote.RemoteFile;
import fr.c3t.io.remote.RemoteFileAccess;
import fr.c3t.io.remote.RemoteFileAccessUtil;
import fr.c3t.io.remote.SerializableInputStream;
import fr.c3t.io.remote.UploadManager;
import fr.c3t.io.remote.gui.PropertiesDialog;
import fr.c3t.io.remote.gui.RemoteFileChooser;
import fr.c3t.io.remote.gui.RemoteFileLoadingWorker;
import fr.c3t.io.remote.gui.RemoteFileTreeModel;
import fr.c3t.io.StreamUtil;
import fr.c3t.sound.SoundUtil;

/**
 * The RMI jobs between two programs: this JVM is the client, {@link RmiJobsServer} runs in a second JVM on
 * 127.0.0.1. Runs in its own surefire JVM (see pom.xml), with the flags README gives to RMI callers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RmiJobsTest {

	private static final InetAddress LOCALHOST = InetAddress.getLoopbackAddress();

	private static TemporaryFolder folder = new TemporaryFolder();
	private static File root;
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		folder.create();
		root = folder.newFolder("root");
		// Fixture: a 5-byte a.txt and a 10000-byte sub/b.txt. The later size checks add up from
		// these numbers.
		Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
		new File(root, "sub").mkdir();
		Files.write(new File(root, "sub/b.txt").toPath(), bytes(10000));

		// The policy file is passed as the URL string of the test resource.
		String policy = RmiJobsTest.class.getResource("/fr/c3t/rmi/rmi.policy").toString();
		// The child runs the same java binary and class path as this JVM. The last two arguments
		// are the server class and the root directory it serves.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Djava.security.policy=" + policy,
				"--add-exports", "java.rmi/sun.rmi.transport=ALL-UNNAMED",
				"--add-opens", "java.rmi/java.rmi.server=ALL-UNNAMED",
				"--add-opens", "java.rmi/sun.rmi.transport=ALL-UNNAMED",
				"-Djava.rmi.server.hostname=127.0.0.1", "-Dfr.c3t.rmi.RemoteRefWrapper.enableCache=true",
				"-Dfr.c3t.rmi.RemoteUpdateHandler.updateDelay=200",
				RmiJobsServer.class.getName(), root.getPath()));
		// Merging stderr into stdout lets one reader drain all of the child's output.
		server = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line;
		// Blocks until the server prints "ready". If the process ends first, readLine returns null
		// and the assertion below fails.
		while ((line = reader.readLine()) != null && !line.equals("ready")) {
		}
		assertEquals("ready", line);
		// Keeps draining the child's output so the server never blocks on a full pipe; the thread
		// ends when the stream closes.
		new Thread(() -> {
			try {
				while (reader.readLine() != null) {
				}
			} catch (IOException e) {
			}
		}).start();
	}

	@AfterClass
	public static void stopServer() {
		// By now the z_ test may already have ended the process; forcing it again covers the case
		// where it has not.
		server.destroyForcibly();
		folder.delete();
	}

	/**
	 * Deterministic content so transfers can be compared byte for byte; for example, i = 9 gives
	 * 279, stored as the byte 23.
	 */
	private static byte[] bytes(int n) {
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++) {
			bytes[i] = (byte) (i * 31);
		}
		return bytes;
	}

	/**
	 * Looks up the remote access again on every call instead of keeping a reference across tests.
	 */
	private static RemoteFile remoteRoot() throws Exception {
		return RemoteFileAccessUtil.getRemoteFileAccess(LOCALHOST).getRoot();
	}

	@Test
	public void a_registryIsFoundThroughItsPortServer() throws Exception {
		try {
			RegistryUtil.lookup("rmi://127.0.0.1/none");
			fail();
		} catch (NotBoundException e) {
		}
		assertNotNull(RegistryUtil.lookup("//127.0.0.1/counter"));
		assertTrue(Arrays.asList(RegistryUtil.getRegistry().list()).contains("counter"));
	}

	@Test
	public void b_remoteFileService() throws Exception {
		RemoteFile rootFile = remoteRoot();
		List<String> names = new ArrayList<String>();
		for (RemoteFile child : rootFile.getChildren()) {
			names.add(child.getName());
		}
		// The expected listing puts the directory "sub" before the file "a.txt".
		assertEquals(Arrays.asList("sub", "a.txt"), names);
		assertTrue(rootFile.exists("sub/b.txt"));

		// read through a stream exported by the server
		SerializableInputStream in = rootFile.getRemoteFile("a.txt").getFileInputStream();
		assertEquals("hello\n", StreamUtil.load(in));
		// After StreamUtil.load has read the exported stream to its end, the stream is closed, so
		// a further read must throw.
		try {
			in.read();
			fail();
		} catch (IOException e) {
			// closed stream
		}

		// gzip download and upload
		File local = folder.newFile("b.txt");
		rootFile.getRemoteFile("sub/b.txt").download(local, true);
		assertArrayEquals(bytes(10000), Files.readAllBytes(local.toPath()));
		RemoteFileAccessUtil.uploadFile(LOCALHOST, local, "sub/c.txt", true);
		assertArrayEquals(bytes(10000), Files.readAllBytes(new File(root, "sub/c.txt").toPath()));

		RemoteFile dir = rootFile.createDirectory("new");
		assertTrue(new File(root, "new").isDirectory());
		assertTrue(rootFile.getRemoteFile("sub/c.txt").renameFileTo("new/d.txt"));
		assertTrue(new File(root, "new/d.txt").isFile());
		// At this point the tree holds a.txt (5 bytes), sub/b.txt (10000) and new/d.txt (10000): 3
		// files and 20005 bytes.
		assertEquals(3, remoteRoot().getInfo().filesCount());
		assertEquals(20005, remoteRoot().getInfo().length());
		// Deleting "new" succeeds even though it still holds d.txt, while deleting the root
		// returns false and leaves a.txt in place.
		assertTrue(dir.delete());
		assertFalse(new File(root, "new").exists());
		assertFalse(rootFile.delete());
		assertTrue(new File(root, "a.txt").isFile());

		// WAV facts and meta data kept in the file
		File wav = new File(root, "s.wav");
		// 8000 Hz, 16-bit mono means 2 bytes per frame, so 16000 bytes are 8000 frames, or one
		// second; that is the 1000 ms checked below.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000),
				AudioFileFormat.Type.WAVE, wav);
		SoundUtil.saveMetaData(wav, Collections.singletonMap("author", "c3t"));
		RemoteFile remoteWav = remoteRoot().getRemoteFile("s.wav");
		assertEquals("c3t", remoteWav.getMetaDatas().get("author"));
		assertEquals(1000, remoteWav.getInfo().getSoundDuration());
	}

	@Test
	public void c_recursiveTransfersReportProgressAndCancel() throws Exception {
		File destination = folder.newFolder("down");
		final AtomicLong progress = new AtomicLong();
		LoadingManagerListener listener = new LoadingManagerListener() {
			public void loadingProgress(long loadedSize, String currentFilePath) {
				progress.set(loadedSize);
			}

			public boolean confirmOverwrite(String filePath) {
				return true;
			}
		};
		// Downloading the remote "sub" creates destination/sub/b.txt, and the listener's last
		// progress value is the cumulative 10000 bytes.
		DownloadManager download = new DownloadManager(remoteRoot().getRemoteFile("sub"), destination);
		download.setListener(listener);
		download.load();
		assertArrayEquals(bytes(10000), Files.readAllBytes(new File(destination, "sub/b.txt").toPath()));
		assertEquals(10000, progress.get());

		progress.set(0);
		// The parent of a.txt is the remote root, so the local "sub" is uploaded onto the remote
		// sub, and confirmOverwrite accepts replacing b.txt.
		UploadManager upload = new UploadManager(new File(destination, "sub"), remoteRoot().getRemoteFile("a.txt").getParent());
		upload.setListener(listener);
		upload.load();
		assertEquals(10000, progress.get());

		// The listener cancels on the first progress report. load must then throw
		// LoadCancelledException and leave no b.txt in the remote root.
		final UploadManager cancelled = new UploadManager(new File(destination, "sub/b.txt"), remoteRoot());
		cancelled.setListener(new LoadingManagerListener() {
			public void loadingProgress(long loadedSize, String currentFilePath) {
				cancelled.cancel();
			}

			public boolean confirmOverwrite(String filePath) {
				return true;
			}
		});
		try {
			cancelled.load();
			fail();
		} catch (LoadCancelledException e) {
		}
		assertFalse(new File(root, "b.txt").exists());
	}

	@Test
	public void d_remoteFileChooserAndTreeModel() throws Exception {
		final RemoteFile rootFile = remoteRoot();
		RemoteFileTreeModel model = new RemoteFileTreeModel(rootFile, null);
		RemoteFile sub = rootFile.getRemoteFile("sub");
		// b.txt is a grandchild of the root, not a child, so the index is -1.
		assertEquals(-1, model.getIndexOfChild(model.getRoot(), rootFile.getRemoteFile("sub/b.txt")));
		final List<TreeModelEvent> events = new ArrayList<TreeModelEvent>();
		model.addTreeModelListener(new TreeModelListener() {
			public void treeStructureChanged(TreeModelEvent e) {
				events.add(e);
			}

			public void treeNodesRemoved(TreeModelEvent e) {
			}

			public void treeNodesInserted(TreeModelEvent e) {
			}

			public void treeNodesChanged(TreeModelEvent e) {
			}
		});
		// Refreshing "sub" fires treeStructureChanged with the path root then sub, which is 2
		// elements.
		model.refresh(sub);
		assertEquals(2, events.get(0).getTreePath().getPathCount());

		final RemoteFile[] selected = new RemoteFile[1];
		// The chooser is built and queried on the event thread. check() is wrapped because the
		// Runnable cannot throw checked exceptions.
		SwingUtilities.invokeAndWait(() -> {
			RemoteFileChooser chooser = new RemoteFileChooser();
			chooser.setFileFilter(null);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setRoot(rootFile);
			chooser.setSelectedFile(rootFile.getRemoteFile("sub/b.txt"));
			try {
				chooser.check();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			selected[0] = chooser.getSelectedFile();
		});
		// The remote path may start with "/", so the leading slash is stripped before comparing.
		assertEquals("sub/b.txt", selected[0].getPath().replaceFirst("^/", ""));

		final List<String> texts = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// At this point the remote "sub" holds only b.txt, because c.txt was renamed away; the
			// dialog therefore reports 1 file and 0 folders.
			PropertiesDialog dialog = new PropertiesDialog((Frame) null, sub, false);
			for (JTextField field : findAll(dialog, JTextField.class)) {
				texts.add(field.getText());
			}
			dialog.dispose();
		});
		assertTrue(texts.toString(), texts.contains("1 Fichiers, 0 Dossiers"));

		// upload with a progress monitor, as the panel's upload action does
		File local = folder.newFile("e.txt");
		// An empty local file is uploaded into "sub" through the worker. get waits up to 10 s and
		// rethrows any failure of the upload.
		RemoteFileLoadingWorker worker = RemoteFileLoadingWorker.createUploadWorker(null, local, sub);
		worker.execute();
		worker.get(10, TimeUnit.SECONDS);
		assertTrue(new File(root, "sub/e.txt").isFile());
	}

	@Test
	public void e_clientCacheIsRefreshedByTheServer() throws Exception {
		RemoteUpdateListenerImpl.install(LOCALHOST);
		RmiJobsServer.Counter counter = (RmiJobsServer.Counter) RegistryUtil.lookup("rmi://127.0.0.1/counter");
		// The call count is read before two getValue calls and again after them; an unchanged
		// count shows the second read came from the client cache, not the server.
		int calls = counter.getValueCalls();
		assertEquals("v0", counter.getValue());
		assertEquals("v0", counter.getValue());
		assertEquals(calls, counter.getValueCalls());
		counter.bump();
		// reads counts every getValue call so far: the two above, the first loop check, and one
		// more per loop pass. The assertion after the loop adds one more, so the dialog should
		// show reads + 1.
		int reads = 3; // the pushed value comes asynchronously
		for (long end = System.currentTimeMillis() + 10000; !"v1".equals(counter.getValue())
				&& System.currentTimeMillis() < end; reads++) {
			Thread.sleep(100);
		}
		assertEquals("v1", counter.getValue());

		// the call statistics dialog (showDebugDialog is set for this JVM)
		final JDialog[] dialog = new JDialog[1];
		// Finds the dialog titled "Appels RMI" among the open windows and clicks "Actualiser" so
		// the table reflects the calls made above.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && "Appels RMI".equals(((JDialog) window).getTitle())) {
					dialog[0] = (JDialog) window;
				}
			}
			find(dialog[0], AbstractButton.class, "Actualiser").doClick();
		});
		final JTable table = find(dialog[0], JTable.class, null);
		final StringBuilder content = new StringBuilder();
		// The table is read on the event thread, one "name=col1/col2;" entry per row, for the
		// substring check below.
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				content.append(table.getValueAt(row, 0)).append('=').append(table.getValueAt(row, 1)).append('/')
						.append(table.getValueAt(row, 2)).append(';');
			}
		});
		assertTrue(content.toString(), content.toString().contains("getValue=" + (reads + 1) + "/0;"));
	}

	@Test
	public void z_watchedApplicationGoesDown() throws Exception {
		final CountDownLatch down = new CountDownLatch(1);
		// Only the "app1" notification releases the latch, so events for other names cannot end
		// the wait early.
		ApplicationWatcherListener listener = new ApplicationWatcherListener() {
			public void applicationDown(InetAddress hostAddress, String applicationName) {
				if ("app1".equals(applicationName)) {
					down.countDown();
				}
			}
		};
		// Watching a name the server registered returns true; the unknown "nope" returns false.
		assertTrue(ApplicationWatcher.watch("app1", LOCALHOST, listener));
		assertFalse(ApplicationWatcher.watch("nope", LOCALHOST, listener));
		// While the server is alive, no down event may arrive within one second.
		assertFalse(down.await(1, TimeUnit.SECONDS));
		// The "sub" reference is taken while the server is still reachable, so the download below
		// can fail on a dead remote.
		RemoteFile sub = remoteRoot().getRemoteFile("sub");
		// Closes the server's standard input and waits up to 10 s for the process to end; the
		// watcher then has up to 20 s to report it.
		server.getOutputStream().close();
		server.waitFor(10, TimeUnit.SECONDS);
		assertTrue(down.await(20, TimeUnit.SECONDS));

		// a directory that can no longer be listed is not downloaded as an empty one
		File destination = folder.newFolder("lost");
		try {
			// With the server gone, listing "sub" fails, and the download must surface that as an
			// IOException.
			new DownloadManager(sub, destination).load();
			fail();
		} catch (IOException e) {
		}
	}
}
