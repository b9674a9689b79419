// Stand-in for the installer's custom-code API: the installer is not to be had here.
package com.zerog.ia.api.pub;

/**
 * Handed to an action when it is uninstalled. Nothing of it is called here.
 */
public class UninstallerProxy {
}
