/*
 * Drives the FSP editor's own LTSA actions, namely parse, compile, compose, minimise, safety and
 * progress, on plain .lts files, and checks what each reports. output reads the compiler view's
 * text widget by reflection, and the other editor tests use it as their oracle too. Where a test
 * needs a particular composition, it sets editor.page.currentselection before compiling.
 */
package syrerix.editors;

import static org.junit.Assert.*;
import static syrerix.TestSupport.*;

import ic.doc.ltsa.lts.CompositeState;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.views.LTSACompilerView;
import syrerix.testrunner.InWorkbench;

/** The LTSA actions of the editor, with their output in the LTSA compiler view. */
@RunWith(InWorkbench.class)
public class CompilerViewTest {
	/**
	 * Holds a const, a range and a set beside two processes; SHOP is the only composition.
	 */
	static final String SHOP = "const N = 2\nrange R = 0..N\nset S = {order, pay}\n"
			+ "CUSTOMER = (order -> pay -> CUSTOMER).\n"
			+ "TILL = (order -> pay -> receipt -> TILL).\n"
			+ "||SHOP = (CUSTOMER || TILL).\n";

	@After
	public void close() {
		closeEditors();
	}

	/** The text the LTSA compiler view shows. */
	static String output() {
		return ui(() -> {
			// The view keeps its Text in a private field named text. Reflection reads that field
			// from the view found on the page by its id.
			Field text = LTSACompilerView.class.getDeclaredField("text");
			text.setAccessible(true);
			return ((Text) text.get(page().findView("syrerix.views.LTSACompilerView"))).getText();
		});
	}

	@Test
	public void parseListsTheCompositionsAndCompileHandsTheStateToTheEditor() {
		MultiPageEditor editor = open(file("shop.lts", SHOP));
		// doParse returns the compositions keyed by name, and the output reports Parsed.
		Hashtable compositions = ui(() -> editor.doParse(false));
		assertTrue(compositions.containsKey("SHOP"));
		assertTrue(output(), output().contains("Parsed"));

		// Selecting SHOP before compiling gives a state with one machine per composed process,
		// CUSTOMER and TILL.
		ui(() -> { editor.page.currentselection = "SHOP"; editor.doCompile(""); return null; });
		CompositeState state = ui(() -> editor.getCurrentState());
		assertEquals(2, state.machines.size());
		assertFalse(output().contains("ERROR"));
	}

	@Test
	public void aCompileErrorIsMarkedOnItsLine() throws Exception {
		// The second process, B, has an arrow with no target, and the compiler reports that error
		// on the file's second line.
		IFile file = file("broken.lts", "A = (a -> A).\nB = (b -> ).\n");
		MultiPageEditor editor = open(file);
		ui(() -> { editor.doCompile(""); return null; });
		assertTrue(output(), output().startsWith("ERROR line:2"));
		// Exactly one problem marker is set on the file itself (depth zero), and it carries that
		// line number.
		IMarker[] markers = ui(() -> file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO));
		assertEquals(1, markers.length);
		assertEquals(2, markers[0].getAttribute(IMarker.LINE_NUMBER, 0));

		// the next successful compile clears the marker
		file("broken.lts", "A = (a -> A).\nB = (b -> B).\n");
		// file rewrites broken.lts on disk. doRevertToSaved reloads the editor from it, so the
		// compile sees the corrected text.
		ui(() -> { editor.getLTSEditor().doRevertToSaved(); editor.doCompile(""); return null; });
		assertEquals(0, ui(() -> file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO)).length);
	}

	@Test
	public void composeMinimiseSafetyAndProgressReportOnTheCompiledModel() {
		// Both philosophers take their right fork first, so each can hold one fork while waiting
		// for the other, which gives the deadlock.
		MultiPageEditor editor = open(file("phil.lts",
				"PHIL = (right.get -> left.get -> eat -> left.put -> right.put -> PHIL).\n"
						+ "FORK = (get -> put -> FORK).\n"
						+ "||DINERS = (a:PHIL || b:PHIL || {a.left, b.right}::FORK || {b.left, a.right}::FORK).\n"));
		// the outline's selection names the composition to compile
		ui(() -> { editor.page.currentselection = "DINERS"; editor.doCompile(""); editor.doCompose(); return null; });
		assertNotNull(ui(() -> editor.getCurrentState().composition));
		assertTrue(output(), output().contains("-- States: 12 "));

		ui(() -> { editor.doMinimise(); return null; });
		assertTrue(output(), output().contains("Minimised States"));

		ui(() -> { editor.doAnalyse(); return null; });
		// Either philosopher may take a fork first, so both trace orders are accepted.
		assertTrue(output(), output().contains("Trace to DEADLOCK:\n\ta.right.get\n\tb.right.get\n")
				|| output().contains("Trace to DEADLOCK:\n\tb.right.get\n\ta.right.get\n"));

		// P can take b once and then stay in Q repeating c, so a never happens again: a progress
		// violation.
		MultiPageEditor loop = open(file("loop.lts", "P = (a -> P | b -> Q), Q = (c -> Q).\n"));
		ui(() -> { loop.doCompile(""); loop.doProgress(); return null; });
		assertTrue(output(), output().contains("Progress violation for actions"));
	}
}
