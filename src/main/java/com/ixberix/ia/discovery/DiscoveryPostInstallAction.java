/*
 * Runs after the files are installed. install strips surrounding quotes from the substituted
 * license key and appends the key to a Key file in a per-user directory. It then marks each
 * regular file under the doc and dataSets folders of the install directory read-only. On
 * non-Windows systems it runs cleanup.sh with the install directory as its argument, and on every
 * system it then deletes that script. Each step swallows its own failures, so the install carries
 * on; uninstall does nothing.
 */
package com.ixberix.ia.discovery;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessControlException;

/**
 * Stores the license key, makes the installed documentation and data sets
 * read-only and runs the cleanup script.
 *
 */
public class DiscoveryPostInstallAction extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {

		String key = ip.substitute("$LIC_KEY$");
		// Quotes are removed one end at a time, so "ABC" becomes ABC, and a value quoted on one
		// side only loses just that quote.
		if (key.startsWith("\"")) key = key.substring(1);
		if (key.endsWith("\"")) key = key.substring(0, key.length()-1);
		storeKey(key);

		String installDir = ip.substitute("$USER_INSTALL_DIR$");
		setFilesReadOnly(installDir);

	    callCleanup(installDir);
	}
	public void uninstall(UninstallerProxy up) throws InstallException { }

	public String getInstallStatusMessage () {
		return "licence key file"; 
	}
	public String getUninstallStatusMessage () {
		return "license key file"; 
	}

	private static void storeKey(String key) {

		if (key == null) return;
		if (key.length() == 0) return;
		
		File licenseFile = getLicenseFile();
		if (licenseFile == null) return;
		try {
			// The true argument opens the file in append mode, so repeated installs add another
			// line instead of replacing earlier keys.
			FileOutputStream out = new FileOutputStream(licenseFile.getPath(),true);
			PrintWriter writer = new PrintWriter(out);
			writer.println(key);
			writer.close();
		} catch (IOException e){
			return;
	    }
	}
	
	private static String getLicenseDirectoryName() {
		String userHome = System.getProperty("user.home");
		if (userHome != null) {
			String os = System.getProperty("os.name");
			
			// This is a hidden directory. We use "." as a prefix except under windows where we don't
			String hidden_prefix = (os == null || os.indexOf("Windows") != -1) ? "" : ".";
			// The path is user.home, then the vendor folder (dot-prefixed unless os.name contains
			// Windows or is unset), then java and discovery.
			return  userHome + File.separator + hidden_prefix +"ILOG" + File.separator + "java" + File.separator + "discovery";
		}		
		return null;
	}
	
	private static File getLicenseFile() {
		try{
			String dirName = getLicenseDirectoryName();
			if (dirName == null) return null;
			File dir = new File(dirName);
			// mkdirs can fail without throwing, so existence is checked again; an
			// AccessControlException from property reads or file checks also yields null.
			if (!dir.exists()) dir.mkdirs();
			if (!dir.exists()) return null;
			return new File(dir,"Key");
		} catch (AccessControlException e) {
			return null;
		}
	}

	private static void setFilesReadOnly(String installDir) {
		makeReadOnlyRecursively(new File(installDir + File.separator + "doc"));
		makeReadOnlyRecursively(new File(installDir + File.separator + "dataSets"));
	}
	
	private static void makeReadOnlyRecursively(File dir) {
		File[] contents = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory
		if (contents == null) return;
		for ( int i = 0; i < contents.length ; i++ ) {
			// Directories are recursed into but are not made read-only themselves, so files can
			// still be added to them.
			if (contents[i].isDirectory()) {
				makeReadOnlyRecursively(contents[i]);
			} else {
				contents[i].setReadOnly();
			}
		}
	}
	
	private static void callCleanup(String installDir) {
		// Call the cleanup script on non-Windows systems
		String os = System.getProperty("os.name");
		
		if (os != null && os.indexOf("Windows") == -1) {

			try {
				// waitFor blocks the installer until the script ends; its exit status and output
				// are not read, and any exception is ignored.
				Process p = Runtime.getRuntime().exec(new String[] {"sh", installDir + File.separator + "cleanup.sh", installDir});
				p.waitFor();
			} catch (Exception e) { }	
		}
		// The final thing: delete the script itself (linux and windows users)
		File f = new File(installDir + File.separator + "cleanup.sh");
		f.delete();
	}

}
