// Stand-in for a third-party plug-in SDK's bridge, which can't be had; it does nothing.
package egzd.pz.bridge;

public class PluginBridge {
	public static void stop() {
	}
}
