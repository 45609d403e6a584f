/*
 * Lets test code on the JUnit thread run workbench steps on the SWT UI thread. ui is the core
 * helper: it runs a Callable through Display.syncExec and rethrows whatever the Callable threw on
 * the caller's thread, and every other helper goes through it. dialog arms a timer before running
 * a step that opens a modal dialog, so the timer fires inside the dialog's nested event loop and
 * can answer it. awaitWorkbench must run first, because the other helpers use the first workbench
 * window.
 */
package syrerix;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;

import syrerix.editors.MultiPageEditor;

/**
 * What the tests do in the running workbench, each step in its UI thread as a user's would run.
 */
public class TestSupport {

	public static void awaitWorkbench() throws InterruptedException {
		// Makes up to 900 tries with 200 ms between them, so it waits about 180 seconds before
		// giving up.
		for (int i = 0; i < 900; i++) {
			if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0
					&& !ui(() -> PlatformUI.getWorkbench().isStarting()))
				return;
			Thread.sleep(200);
		}
		throw new IllegalStateException("no workbench window");
	}

	public static <T> T ui(Callable<T> step) {
		// Slot 0 holds the returned value and slot 1 any Throwable; an array is used because the
		// lambda can only capture effectively final locals.
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = step.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		// RuntimeExceptions and Errors are rethrown unchanged; a checked exception is wrapped in a
		// RuntimeException.
		if (result[1] instanceof RuntimeException)
			throw (RuntimeException) result[1];
		if (result[1] instanceof Error)
			throw (Error) result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		// The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller.
		return (T) result[0];
	}

	/** Runs the step and closes the message dialog it opens: that dialog's title, or null without one. */
	public static String dialog(Runnable step) {
		return dialog(MessageDialog.class, Shell::close, step);
	}

	/** Runs the step and answers the dialog of that type that it opens: that dialog's title, or null without one. */
	public static String dialog(Class<?> type, Consumer<Shell> answer, Runnable step) {
		return ui(() -> {
			String[] title = new String[1];
			// A JFace window stores itself as its shell's data, so this test finds the dialog of
			// the given class among all open shells.
			Runnable close = () -> {
				for (Shell shell : Display.getCurrent().getShells())
					if (type.isInstance(shell.getData())) {
						title[0] = shell.getText();
						answer.accept(shell);
					}
			};
			// Fires after 500 ms while step is blocked in the dialog's event loop; if step returns
			// first, timerExec with -1 cancels the pending timer.
			Display.getCurrent().timerExec(500, close);
			step.run();
			Display.getCurrent().timerExec(-1, close);
			// Null when no shell of that type was found while the step ran.
			return title[0];
		});
	}

	public static IWorkbenchPage page() {
		return ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage());
	}

	/** The file of that name in the project "shop", made with these contents. */
	public static IFile file(String name, String contents) {
		return ui(() -> {
			// The project is created and opened on first use; later calls reuse it and overwrite
			// any file of the same name.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shop");
			if (!project.exists())
				project.create(null);
			project.open(null);
			IFile file = project.getFile(name);
			if (file.exists())
				file.setContents(new ByteArrayInputStream(contents.getBytes()), true, false, null);
			else
				file.create(new ByteArrayInputStream(contents.getBytes()), true, null);
			return file;
		});
	}

	/** Opens the file in the LTSA editor, as a double-click in the Project Explorer does. */
	public static MultiPageEditor open(IFile file) {
		return ui(() -> (MultiPageEditor) IDE.openEditor(page(), file, "syrerix.editors.MultiPageEditor"));
	}

	/** Calls a protected page method of the editor (setActivePage shows a page as a click on its tab does). */
	public static Object part(MultiPageEditor editor, String name, Object... args) throws Exception {
		// Only methods declared by MultiPageEditorPart are searched, matched by name and argument
		// count but not by type, so of two overloads with the same count the first one reflection
		// returns is called.
		for (Method m : MultiPageEditorPart.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(editor, args);
			}
		throw new NoSuchMethodException(name);
	}

	public static void closeEditors() {
		// false closes dirty editors without asking to save them.
		ui(() -> page().closeAllEditors(false));
	}

	/** Closes the view of that id, if it is open. */
	public static void hideView(String id) {
		ui(() -> {
			IViewPart view = page().findView(id);
			if (view != null)
				page().hideView(view);
			return null;
		});
	}
}
