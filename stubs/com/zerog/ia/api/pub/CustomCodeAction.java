// Stand-in for the installer's custom-code API: the installer is not to be had here.
package com.zerog.ia.api.pub;

/**
 * Base of an action that the installer calls while it installs or uninstalls.
 */
public abstract class CustomCodeAction {

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	// The text the installer shows while the action runs
	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
