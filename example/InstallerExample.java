import com.ixberix.ia.discovery.DiscoveryPostInstallAction;
import com.ixberix.ia.discovery.DiscoveryPreInstallAction;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;

/**
 * Example start: plays the installer's part and runs both actions on one install folder.
 * Usage: InstallerExample INSTALL_DIR [LICENSE_KEY]
 */
public class InstallerExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: InstallerExample INSTALL_DIR [LICENSE_KEY]");
			System.exit(2);
		}
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", args[0]);

		run(new DiscoveryPreInstallAction(), ip);
		System.out.println("HOST_NM: " + ip.substitute("$HOST_NM$"));
		System.out.println("OLD_LIC_KEY_MSG: " + ip.substitute("$OLD_LIC_KEY_MSG$"));

		// An absent key is an empty input field
		ip.setVariable("LIC_KEY", args.length > 1 ? args[1] : "");
		run(new DiscoveryPostInstallAction(), ip);
	}

	private static void run(CustomCodeAction action, InstallerProxy ip) throws Exception {
		System.out.println("[" + action.getInstallStatusMessage() + "]");
		action.install(ip);
	}
}
