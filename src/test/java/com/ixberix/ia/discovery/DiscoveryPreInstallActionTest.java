/*
 * Checks the two variables the pre-install action sets: HOST_NM and OLD_LIC_KEY_MSG. For every
 * test, user.home points at a temporary folder, so the key file lookup sees only what that test
 * writes there. The real home is restored after each test.
 */
package com.ixberix.ia.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiscoveryPreInstallActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String home;
	private InstallerProxy ip = new InstallerProxy();

	@Before
	public void pointHomeAtTemp() {
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", home);
	}

	@Test
	public void recordsHostName() throws Exception {
		new DiscoveryPreInstallAction().install(ip);
		assertEquals(InetAddress.getLocalHost().getHostName(), ip.substitute("$HOST_NM$"));
	}

	@Test
	public void reportsStoredKeyUpperCased() throws Exception {
		File dir = new File(tmp.getRoot(), ".ILOG/java/discovery");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "Key"));
		// The expected message names d1234-abcd. So the commented line and the line that does not
		// start with a key are passed over, and the later d9999999 is not the key reported.
		w.write("// d0000000 in a comment\n12345678 dx\nd1234-abcd\nd9999999\n");
		w.close();
		new DiscoveryPreInstallAction().install(ip);
		String msg = ip.substitute("$OLD_LIC_KEY_MSG$");
		// A prefix match leaves room for further text after the key; msg is passed as the failure
		// message.
		assertTrue(msg, msg.startsWith("An old license key was found on your computer: D1234-ABCD."));
	}

	@Test
	public void noKeyFileGivesEmptyMessage() throws Exception {
		new DiscoveryPreInstallAction().install(ip);
		// With no Key file under the temporary home, the message must be the empty string.
		assertEquals("", ip.substitute("$OLD_LIC_KEY_MSG$"));
	}
}
