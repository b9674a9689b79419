// Stand-in for the installer's custom-code API: the installer is not to be had here.
package com.zerog.ia.api.pub;

import java.util.Hashtable;

/**
 * The installer's variables, as an action sees them.
 */
public class InstallerProxy {

	private Hashtable variables = new Hashtable();

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	/**
	 * Replaces every $NAME$ in the text by that variable's value. A variable never set
	 * gives the empty string.
	 */
	public String substitute(String text) {
		StringBuffer out = new StringBuffer();
		int from = 0;
		int start;
		int end;
		while ((start = text.indexOf('$', from)) != -1 && (end = text.indexOf('$', start + 1)) != -1) {
			Object value = variables.get(text.substring(start + 1, end));
			out.append(text.substring(from, start)).append(value == null ? "" : value.toString());
			from = end + 1;
		}
		return out.append(text.substring(from)).toString();
	}
}
