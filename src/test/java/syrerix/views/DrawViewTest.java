/*
 * Compiles models, runs the editor's &Draw toolbar action and inspects the draw view. rows reads
 * the machine table beside the drawing, click selects a row, and tab opens one of the view's tabs
 * and returns its text. The table and canvas follow the latest compile and composition, and they
 * empty out for an editor with nothing compiled.
 */
package syrerix.views;

import static org.junit.Assert.assertEquals;
import static syrerix.TestSupport.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.editors.MultiPageEditor;
import syrerix.testrunner.InWorkbench;

@RunWith(InWorkbench.class)
public class DrawViewTest {
	static final String ID = "syrerix.views.LTSADrawView";

	@After
	public void close() {
		closeEditors();
		hideView(ID);
	}

	@Test
	public void drawActionListsTheMachinesAndShowsTheOneClicked() {
		MultiPageEditor editor = open(file("pair.lts", "A = (a -> b -> A).\nB = (b -> c -> B).\n||C = (A || B).\n"));
		ui(() -> {
			editor.doCompile("");
			return null;
		});
		LTSADrawView view = ui(() -> {
			run(editor, "&Draw");
			return (LTSADrawView) page().findView(ID);
		});
		// Compiling alone lists only the primitive processes, A and B with two states each.
		assertEquals(List.of("A 2", "B 2"), ui(() -> rows(view)));

		ui(() -> {
			// Composing adds ||C with 4 states: the state pairs of A and B reach (0,0), (1,0),
			// (0,1) and (1,1), since the shared b moves both machines. The canvas then shows C.
			editor.doCompose();
			return null;
		});
		assertEquals(List.of("A 2", "B 2", "||C 4"), ui(() -> rows(view)));
		assertEquals("C", ui(() -> view.drawCanvas.mach.getName()));

		ui(() -> click(view, 0));
		assertEquals("A", ui(() -> view.drawCanvas.mach.getName()));
		assertEquals("Process: \n\tA\nAlphabet: \n\t{ a, b } ", ui(() -> tab(view, 1)));
		assertEquals("Process: \n\tA\nTransitions: \n\tQ0\t= (a -> Q1),\n\tQ1\t= (b -> Q0).\n", ui(() -> tab(view, 2)));
	}

	@Test
	public void transitionsListChoicesErrorEndAndStop() {
		MultiPageEditor editor = open(file("ends.lts",
				"property P = (a -> b -> P).\nQ = (a -> (b -> END | c -> STOP) | d -> Q).\n||R = (P || Q).\n"));
		ui(() -> {
			// Compiles the composition named R; rows 0 and 1 are then P and Q.
			editor.doCompile("R");
			return null;
		});
		LTSADrawView view = ui(() -> {
			run(editor, "&Draw");
			return (LTSADrawView) page().findView(ID);
		});
		ui(() -> click(view, 0));
		// As a property, P sends to ERROR each action of its alphabet that it does not allow in a
		// state, such as b in Q0.
		assertEquals("Process: \n\tP\nTransitions: \n\tQ0\t= (a -> Q1\n\t\t  |b -> ERROR),\n\tQ1\t= (b -> Q0\n\t\t  |a -> ERROR).\n",
				ui(() -> tab(view, 2)));
		ui(() -> click(view, 1));
		// Q's END and STOP states are listed as the last entries.
		assertEquals("Process: \n\tQ\nTransitions: \n\tQ0\t= (a -> Q1\n\t\t  |d -> Q0),\n\tQ1\t= (b -> Q2\n\t\t  |c -> Q3),\n\tQ2\t= END,\n\tQ3\t= STOP.\n",
				ui(() -> tab(view, 2)));
	}

	@Test
	public void reloadingForAnotherModelForgetsTheMachinesOfTheLast() {
		MultiPageEditor pair = open(file("pair.lts", "A = (a -> b -> A).\nB = (b -> c -> B).\n||C = (A || B).\n"));
		LTSADrawView view = ui(() -> {
			pair.doCompile("");
			pair.doCompose();
			run(pair, "&Draw");
			return (LTSADrawView) page().findView(ID);
		});
		// Row 2 is ||C, selected before another model's compile replaces the view's contents.
		ui(() -> click(view, 2));
		MultiPageEditor one = open(file("one.lts", "S = (s -> S).\n"));
		ui(() -> {
			one.doCompile("");
			return null;
		});
		// The view shows the last compiled model S, not the machine clicked before.
		assertEquals("Process: \n\tS\nAlphabet: \n\t{ s } ", ui(() -> tab(view, 1)));

		// an editor with nothing compiled shows no machine
		open(file("idle.lts", "I = (i -> I).\n"));
		assertEquals(List.of(), ui(() -> rows(view)));
		assertEquals(null, ui(() -> view.drawCanvas.mach));
	}

	/** Runs the editor's toolbar action of that text. */
	static void run(MultiPageEditor editor, String text) {
		// Matches the full action text, including the & mnemonic, and runs every match.
		for (IContributionItem item : editor.getEditorSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
	}

	static Table table(LTSADrawView view) {
		// The LTSADrawTable is a child of drawCanvas's grandparent, beside the tab folder; the
		// result is null if it is absent.
		for (Control c : view.drawCanvas.getParent().getParent().getChildren())
			if (c instanceof LTSADrawTable)
				return ((LTSADrawTable) c).getViewer().getTable();
		return null;
	}

	/** Each row as its machine and state count. */
	static List<String> rows(LTSADrawView view) {
		List<String> rows = new ArrayList<>();
		// Column 1 holds the machine name and column 2 its state count.
		for (int i = 0; i < table(view).getItemCount(); i++)
			rows.add(table(view).getItem(i).getText(1) + " " + table(view).getItem(i).getText(2));
		return rows;
	}

	/** Selects that row as a mouse click does. */
	static Object click(LTSADrawView view, int row) {
		// setSelection alone sends no event, so the Selection event is sent with the row as its
		// item; returning null lets ui give back a value.
		Table table = table(view);
		table.setSelection(row);
		Event e = new Event();
		e.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, e);
		return null;
	}

	/** Shows that tab as a click on it does and returns its text. */
	static String tab(LTSADrawView view, int index) {
		// drawCanvas sits directly in the CTabFolder, and the chosen tab's control must be a
		// StyledText for the cast below.
		CTabFolder folder = (CTabFolder) view.drawCanvas.getParent();
		folder.setSelection(index);
		Event e = new Event();
		e.item = folder.getItem(index);
		folder.notifyListeners(SWT.Selection, e);
		return ((StyledText) folder.getItem(index).getControl()).getText();
	}
}
