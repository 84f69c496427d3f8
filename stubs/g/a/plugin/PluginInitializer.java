// Stand-in for a third-party plug-in SDK's initializer, which can't be had; it does nothing.
package g.a.plugin;

import android.app.Activity;

public class PluginInitializer {
	public static void initialize(Activity activity) {
	}
}
