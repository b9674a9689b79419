/*
 * Runs the post-install action against a temporary install folder and a temporary home, then
 * checks what it left on disk. Each test builds the files it needs, calls install with a proxy
 * whose USER_INSTALL_DIR names the install folder, and asserts the files' content or permission
 * bits. The user.home property is redirected before each test and restored after it, so the key
 * file is only ever looked for under the temporary folder and later tests see the real home again.
 */
package com.ixberix.ia.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiscoveryPostInstallActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;
	private File installDir;
	private File keyFile;
	private InstallerProxy ip = new InstallerProxy();

	@Before
	public void setUp() throws Exception {
		home = System.getProperty("user.home");
		// The folder made here is tmp/home, which is why the key file path below is spelled from
		// the temporary root as home/.ILOG/....
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		keyFile = new File(tmp.getRoot(), "home/.ILOG/java/discovery/Key");
		installDir = tmp.newFolder("install");
		ip.setVariable("USER_INSTALL_DIR", installDir.getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", home);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	// File.canWrite is always true for root, so the owner's write bit is read instead
	private static boolean writable(File f) throws Exception {
		return Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OWNER_WRITE);
	}

	@Test
	public void appendsTypedKeyWithOneQuoteStrippedFromEachEnd() throws Exception {
		write(keyFile, "d0000000\n");
		// Traced: the input ""d1234567" loses one leading and one trailing quote, leaving
		// "d1234567, which is expected on its own line after the existing key.
		ip.setVariable("LIC_KEY", "\"\"d1234567\"");
		new DiscoveryPostInstallAction().install(ip);
		assertEquals("d0000000\n\"d1234567\n", read(keyFile));
	}

	@Test
	public void emptyKeyLeavesKeyFileAsItWas() throws Exception {
		write(keyFile, "d0000000\n");
		// No LIC_KEY is set, which this test treats as an empty key field.
		new DiscoveryPostInstallAction().install(ip);
		assertEquals("d0000000\n", read(keyFile));
	}

	@Test
	public void docAndDataSetsFilesBecomeReadOnly() throws Exception {
		File nested = new File(installDir, "doc/sub/b.txt");
		File data = new File(installDir, "dataSets/c.csv");
		File other = new File(installDir, "bin/run");
		write(nested, "b");
		write(data, "c");
		write(other, "r");
		new DiscoveryPostInstallAction().install(ip);
		assertFalse(writable(nested));
		assertFalse(writable(data));
		// Only files lose their write bit; the directory that holds them must stay writable.
		assertTrue(writable(nested.getParentFile()));
		// A file outside doc and dataSets must keep its write bit.
		assertTrue(writable(other));
	}

	@Test
	public void cleanupRunsWithInstallDirAndIsDeleted() throws Exception {
		File script = new File(installDir, "cleanup.sh");
		// The script writes its first argument into $1/ran, so that file shows which argument it
		// got; echo's newline is why the expected text ends in \n.
		write(script, "echo \"$1\" > \"$1/ran\"\n");
		new DiscoveryPostInstallAction().install(ip);
		assertEquals(installDir.getPath() + "\n", read(new File(installDir, "ran")));
		assertFalse(script.exists());
	}
}
