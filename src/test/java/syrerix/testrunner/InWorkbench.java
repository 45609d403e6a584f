/*
 * start boots the Eclipse framework and workbench on a daemon thread, once per JVM, and caches the
 * syrerix bundle in the static plugin so that later test classes reuse it. The constructor then
 * has that bundle load the test class and wraps it in a BlockJUnit4ClassRunner, to which
 * getDescription and run delegate. start polls EclipseStarter's private context until the bundle
 * is at least resolved or three minutes pass. It then waits for the workbench through
 * TestSupport.awaitWorkbench.
 */
package syrerix.testrunner;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the Eclipse IDE: starts the workbench once (the start command's
 * runtime/framework.properties, bundles of target/runtime/bundles.txt, the plug-in from
 * target/classes, the tests as its fragment) and runs the fragment's copy of the test class, so
 * the test reaches the plug-in as the IDE loads it.
 */
public class InWorkbench extends Runner {
	private static Bundle plugin;
	private final Runner runner;

	public InWorkbench(Class<?> test) throws Exception {
		runner = new BlockJUnit4ClassRunner(start().loadClass(test.getName()));
	}

	private static synchronized Bundle start() throws Exception {
		if (plugin != null)
			return plugin;
		// basedir is the project directory when the build sets it, and the current directory
		// otherwise.
		File base = new File(System.getProperty("basedir", "."));
		// A fresh temporary directory per JVM gives the framework an empty configuration and
		// workspace.
		File tmp = Files.createTempDirectory("syrerix-test").toFile();
		String bundles = new String(Files.readAllBytes(new File(base, "target/runtime/bundles.txt").toPath())).trim();
		// the start command's framework properties, with the tests' bundles and packages added
		Properties framework = new Properties();
		try (FileReader in = new FileReader(new File(base, "runtime/framework.properties"))) {
			framework.load(in);
		}
		Map<String, String> p = new HashMap<>();
		for (String key : framework.stringPropertyNames())
			p.put(key, framework.getProperty(key));
		// bundles.txt was trimmed so that a trailing newline does not enter this comma-separated
		// list; reference:file: installs the two class directories in place.
		p.put("osgi.bundles", bundles + ",reference:file:" + new File(base, "target/classes").getAbsolutePath()
				+ ",reference:file:" + new File(base, "target/test-classes").getAbsolutePath());
		p.put("osgi.configuration.area", new File(tmp, "configuration").getAbsolutePath());
		p.put("osgi.instance.area", new File(tmp, "workspace").getAbsolutePath());
		// Bundle class loaders fall back to the application class loader, and the boot-delegated
		// packages come from it, so JUnit, Hamcrest and this runner are the same classes inside
		// and outside the framework.
		p.put("osgi.parentClassloader", "app");
		p.put("org.osgi.framework.bootdelegation", p.get("org.osgi.framework.bootdelegation") + ",org.junit,org.junit.*,org.hamcrest,org.hamcrest.*,junit.*,syrerix.testrunner");
		p.put("eclipse.consoleLog", "true");
		EclipseStarter.setInitialProperties(p);
		// EclipseStarter.run blocks until the workbench exits, so it runs on its own thread, a
		// daemon so that it does not keep the JVM alive after the tests.
		Thread ide = new Thread(() -> {
			try {
				EclipseStarter.run(new String[] { "-noSplash" }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "workbench");
		ide.setDaemon(true);
		ide.start();
		Field field = EclipseStarter.class.getDeclaredField("context");
		field.setAccessible(true);
		long deadline = System.currentTimeMillis() + 180000;
		while (plugin == null && System.currentTimeMillis() < deadline) {
			BundleContext context = (BundleContext) field.get(null);
			if (context != null)
				for (Bundle b : context.getBundles())
					if ("syrerix".equals(b.getSymbolicName()) && b.getState() >= Bundle.RESOLVED)
						plugin = b;
			Thread.sleep(200);
		}
		if (plugin == null)
			throw new IllegalStateException("the workbench did not start");
		plugin.loadClass("syrerix.TestSupport").getMethod("awaitWorkbench").invoke(null);
		return plugin;
	}

	public Description getDescription() {
		return runner.getDescription();
	}

	public void run(RunNotifier notifier) {
		runner.run(notifier);
	}
}
