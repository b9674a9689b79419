// Stand-in for the installer's custom-code API: the installer is not to be had here.
package com.zerog.ia.api.pub;

/**
 * Thrown by an action to report a failed step to the installer.
 */
public class InstallException extends Exception {
}
