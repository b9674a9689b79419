/*
 * Runs before installation and sets two installer variables. HOST_NM holds the local host name, or
 * a placeholder if it cannot be resolved. OLD_LIC_KEY_MSG holds a message quoting a previously
 * stored key, or an empty string. The key is found by tokenizing the per-user Key file that the
 * post-install action appends to, using the same directory rules. Locating the file may create its
 * directory as a side effect.
 */
package com.ixberix.ia.discovery;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessControlException;

/**
 * Pre-install check: records the host name and a message about any license key already stored
 */
public class DiscoveryPreInstallAction extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		ip.setVariable("HOST_NM",getHostName());
		ip.setVariable("OLD_LIC_KEY_MSG",getOldKey());
	}
	public void uninstall(UninstallerProxy up) throws InstallException { }

	public String getInstallStatusMessage () {
		return "precheck"; 
	}
	public String getUninstallStatusMessage () {
		return "precheck"; 
	}

	private static  String getOldKey() {
		File licenseFile = getLicenseFile();
		if (licenseFile == null) return "";
		URL url = null;
		// A malformed URL leaves url null, which leads to the empty message below.
		try { url = licenseFile.toURL();} catch (MalformedURLException e) { };
		if (url == null) return "";
		String value = "";
		
		try {
			InputStream      in = url.openStream();

			try {
				Reader           reader    = new InputStreamReader(in );
				BufferedReader   buf       = new BufferedReader(reader);
				StreamTokenizer  stok      = new StreamTokenizer(buf);
				int ttype;
				stok.eolIsSignificant(false);
				stok.slashStarComments(true);
				stok.slashSlashComments(true);
				// Control characters and space count as whitespace, and letters, digits and hyphen
				// count as word characters, so d1a2-b3c4 arrives as one token while other
				// punctuation splits tokens.
				stok.whitespaceChars(0, ' ');
				stok.wordChars('a', 'z');
				stok.wordChars('A', 'Z');
				stok.wordChars('0', '9');
				stok.wordChars('-','-');
				while ((ttype = stok.nextToken()) != StreamTokenizer.TT_EOF) {

					// Tokens with no string value, such as single punctuation characters, are
					// passed over.
					if (stok.sval == null) continue;

					String tok_val = stok.sval.toUpperCase();
					// The first upper-cased word longer than seven characters that starts with D
					// counts as the key. For example, dx12-3456 becomes DX12-3456 (nine
					// characters) and matches; shorter words or other initials are skipped.
					if (tok_val.length() > 7 && tok_val.charAt(0) == 'D') {
						value = "An old license key was found on your computer: " + tok_val;
						value += ".  The first start of Discovery will verify whether this key is still valid. If you want to continue to use this key, leave the field below empty. ";
						break;
					}
				}
				buf.close();
				reader.close();
				return value;
			} catch (IOException e){
			}
		} catch (IOException e){
		}
		// Reached when opening or reading fails, returning whatever message was built, which stays
		// empty unless a match had already been found.
		return value;
		
	}
	
	private static String getLicenseDirectoryName() {
		String userHome = System.getProperty("user.home");
		if (userHome != null) {
			String os = System.getProperty("os.name");
			
			// This is a hidden directory. We use "." as a prefix except under windows where we don't
			String hidden_prefix = (os == null || os.indexOf("Windows") != -1) ? "" : ".";
			return  userHome + File.separator + hidden_prefix +"ILOG" + File.separator + "java" + File.separator + "discovery";
		}		
		return null;
	}
	
	private static File getLicenseFile() {
		try{
			String dirName = getLicenseDirectoryName();
			if (dirName == null) return null;
			File dir = new File(dirName);
			if (!dir.exists()) dir.mkdirs();
			if (!dir.exists()) return null;
			return new File(dir,"Key");
		} catch (AccessControlException e) {
			return null;
		}
	}
	private static String getHostName(){
		String host = "<no machine name>";
		try {
			// If the name cannot be resolved, the stack trace is printed and the placeholder is
			// kept.
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return host;
	}

}
