/*
 * Runs the editor's &Animate toolbar action (through DrawViewTest.run) on compiled models and
 * reads the animator view's Swing content on the event thread. state lists the enabled, labelled
 * buttons in sorted order, followed by the trace text. click presses a named button, and reset
 * runs the view's toolbar action. close hides the view after each test, so every test starts with
 * it closed.
 */
package syrerix.views;

import static org.junit.Assert.assertEquals;
import static syrerix.TestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.editors.MultiPageEditor;
import syrerix.testrunner.InWorkbench;

@RunWith(InWorkbench.class)
public class AnimatorViewTest {
	static final String ID = "syrerix.views.LTSAAnimatorView";

	@After
	public void close() {
		closeEditors();
		hideView(ID);
	}

	@Test
	public void animateStepsThroughTheCompiledModelAndResetRestarts() throws Exception {
		MultiPageEditor editor = open(file("shop.lts", "SHOP = (order -> (pay -> SHOP | cancel -> SHOP)).\n"));
		// Compiling first gives Animate a model to step through.
		ui(() -> {
			editor.doCompile("");
			return null;
		});
		LTSAAnimatorView view = ui(() -> {
			DrawViewTest.run(editor, "&Animate");
			return (LTSAAnimatorView) page().findView(ID);
		});
		assertEquals("[order] ", state(view));
		click(view, "order");
		// Format example: after order the choices are pay and cancel, sorted to [cancel, pay],
		// then a space and the trace with one action per line.
		assertEquals("[cancel, pay] order\n", state(view));
		click(view, "pay");
		assertEquals("[order] order\npay\n", state(view));

		reset(view);
		// Reset returns to the start state with an empty trace.
		assertEquals("[order] ", state(view));

		// another model compiled with the view open is animated inside the view, not in a window of its own
		MultiPageEditor jam = open(file("jam.lts", "CLERK1 = (stamp.get -> pad.get -> work -> pad.put -> stamp.put -> CLERK1).\n"
				+ "CLERK2 = (pad.get -> stamp.get -> work -> stamp.put -> pad.put -> CLERK2).\nTOOL = (get -> put -> TOOL).\n"
				+ "||OFFICE = (a:CLERK1 || b:CLERK2 || {a,b}::stamp:TOOL || {a,b}::pad:TOOL).\n"));
		ui(() -> {
			jam.doCompile("");
			DrawViewTest.run(jam, "&Animate");
			return null;
		});
		// OFFICE starts with a.stamp.get and b.pad.get as its only choices, which shows the view
		// followed the newer compile.
		assertEquals("[a.stamp.get, b.pad.get] ", state(view));
		// The animator's window stands where the embedded composite's origin is on screen, so it
		// lives inside the view's embedded frame.
		assertEquals(ui(() -> embedded(page().getWorkbenchWindow().getShell()).toDisplay(0, 0)), onScreen(view));

		// opened over an editor with nothing compiled, the view has nothing to reset
		open(file("idle.lts", "I = (i -> I).\n"));
		hideView(ID);
		// The view is hidden and shown again so that it is created over the idle editor; pressing
		// Reset must then pass without error.
		reset(ui(() -> (LTSAAnimatorView) page().showView(ID)));

		// opened over another kind of editor, the view opens with nothing to animate
		ui(() -> IDE.openEditor(page(), file("notes.txt", "to do\n"), "org.eclipse.ui.DefaultTextEditor"));
		hideView(ID);
		reset(ui(() -> (LTSAAnimatorView) page().showView(ID)));
	}

	/** Presses the view's Reset button. */
	static void reset(LTSAAnimatorView view) {
		// Runs the action of every toolbar item, and each item must be an ActionContributionItem.
		ui(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
				((ActionContributionItem) item).getAction().run();
			return null;
		});
	}

	/** The embedded composite under c, which the animator view makes for its AWT frame. */
	static Composite embedded(Composite c) {
		// Searches depth-first in child order; the first EMBEDDED control found wins, and the
		// result is null when there is none.
		for (Control child : c.getChildren()) {
			if ((child.getStyle() & SWT.EMBEDDED) != 0)
				return (Composite) child;
			Composite e = child instanceof Composite ? embedded((Composite) child) : null;
			if (e != null)
				return e;
		}
		return null;
	}

	/** Where the window that shows the animator stands on the screen. */
	static Point onScreen(LTSAAnimatorView view) throws Exception {
		Point[] at = new Point[1];
		// Swing components are read on the event dispatch thread, and the one-element array
		// carries the result out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Point p = SwingUtilities.getWindowAncestor(view.animator.getRootPane()).getLocationOnScreen();
			at[0] = new Point(p.x, p.y);
		});
		return at[0];
	}

	/** The enabled action buttons of the animator (not the scroll bars' arrows), sorted, then the trace shown. */
	static String state(LTSAAnimatorView view) throws Exception {
		String[] state = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			List<String> enabled = new ArrayList<>();
			for (JButton b : buttons(view.animator.getRootPane(), new ArrayList<>()))
				if (b.isEnabled() && b.getText().length() > 0)
					enabled.add(b.getText());
			// sort(null) uses the labels' natural order.
			enabled.sort(null);
			state[0] = enabled + " " + text(view.animator.getRootPane()).getText();
		});
		return state[0];
	}

	static void click(LTSAAnimatorView view, String action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Every button with that exact label is clicked; doClick fires its listeners at once
			// on this thread.
			for (JButton b : buttons(view.animator.getRootPane(), new ArrayList<>()))
				if (b.getText().equals(action))
					b.doClick();
		});
	}

	/**
	 * Collects depth-first into found and returns it; the inside of a JButton is not searched.
	 */
	static List<JButton> buttons(Container c, List<JButton> found) {
		for (Component child : c.getComponents())
			if (child instanceof JButton)
				found.add((JButton) child);
			else if (child instanceof Container)
				buttons((Container) child, found);
		return found;
	}

	/**
	 * Gives the first JTextArea found depth-first, which holds the trace, or null if there is
	 * none.
	 */
	static JTextArea text(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea)
				return (JTextArea) child;
			JTextArea t = child instanceof Container ? text((Container) child) : null;
			if (t != null)
				return t;
		}
		return null;
	}
}
