/*
 * Keeps the one running instance in a static field for getDefault and creates the colour provider
 * on first use, disposing it when the bundle stops.
 */
package syrerix;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import syrerix.editors.FSPColorProvider;

/**
 * The plug-in's activator; holds the colour provider shared by the FSP editors.
 */
public class syrerixPlugin extends AbstractUIPlugin {

	private static syrerixPlugin plugin;

	private FSPColorProvider colorProvider;

	public syrerixPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		disposeColorProvider();
		// Cleared after the colours are freed, so getDefault returns null once the plug-in has
		// stopped.
		plugin = null;
		super.stop(context);
	}

	public static syrerixPlugin getDefault() {
		return plugin;
	}

	public FSPColorProvider getColorProvider() {
		if (colorProvider == null)
			colorProvider = new FSPColorProvider();
		return colorProvider;
	}

	public void disposeColorProvider() {
		if (colorProvider != null) {
			colorProvider.dispose();
			colorProvider = null;
		}
	}
}
