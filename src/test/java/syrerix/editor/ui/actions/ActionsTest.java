/*
 * Drives the editor's action bar contributor and the Project Explorer context menu inside the
 * running workbench. The first test finds the LTSA menu among the contributor's menu items, checks
 * its submenu labels, runs the compile action and the global Delete handler, and reads the
 * editor's state and text. The second test selects a .bpel file and shows the explorer's context
 * menu from code, so it can read which items are enabled. close runs after each test, so every
 * test starts with no editors open.
 */
package syrerix.editor.ui.actions;

import static org.junit.Assert.*;
import static syrerix.TestSupport.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.editors.MultiPageEditor;
import syrerix.testrunner.InWorkbench;

/** The LTSA menu of the editor and the Project Explorer's actions. */
@RunWith(InWorkbench.class)
public class ActionsTest {
	@After
	public void close() {
		closeEditors();
	}

	static List<String> labels(MenuManager menu) {
		List<String> labels = new ArrayList<>();
		for (IContributionItem item : menu.getItems())
			if (item instanceof MenuManager)
				labels.add(((MenuManager) item).getMenuText());
		return labels;
	}

	@Test
	public void theLtsaMenuHoldsBuildCheckDrawSupportItsCompileCompilesTheEditorAndDeleteDeletesText() {
		MultiPageEditor editor = open(file("menu.lts", "P = (a -> P).\n"));
		LTSAEditorActionBarContributor contributor = ui(() -> (LTSAEditorActionBarContributor) editor.getEditorSite().getActionBarContributor());
		MenuManager ltsa = ui(() -> {
			for (IContributionItem item : contributor.getActionBars().getMenuManager().getItems()) {
				// Editor contributions can sit inside a SubContributionItem, which is unwrapped
				// here to reach the MenuManager itself.
				IContributionItem inner = item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
				if (inner instanceof MenuManager && "&LTSA".equals(((MenuManager) inner).getMenuText()))
					return (MenuManager) inner;
			}
			// If no LTSA menu exists, null is returned and the labels check fails with a
			// NullPointerException.
			return null;
		});
		assertEquals(List.of("&Build", "&Check", "&Draw", "&Support"), ui(() -> labels(ltsa)));
		assertEquals("&Help", ui(() -> contributor.supporthelpAction.getText()));

		ui(() -> { contributor.compileAction.run(); return null; });
		assertNotNull(ui(() -> editor.getCurrentState()));

		// the Delete key deletes in the editor's text
		ui(() -> {
			// The caret sits at offset 0 with an empty selection, so Delete removes the character
			// after it, "P". The expected text has one more trailing newline than the file, which
			// is how getLTS returns the editor's text.
			editor.getLTSEditor().selectAndReveal(0, 0);
			contributor.getActionBars().getGlobalActionHandler(ActionFactory.DELETE.getId()).run();
			return null;
		});
		assertEquals(" = (a -> P).\n\n", ui(() -> editor.getLTS()));
	}

	@Test
	public void theProjectExplorerEnablesTheLtsaActionsOfTheSelectedFiles() throws Exception {
		IFile bpel = file("menu.bpel", "<process name=\"p\"/>");
		CommonNavigator explorer = ui(() -> (CommonNavigator) page().showView("org.eclipse.ui.navigator.ProjectExplorer"));
		List<String> items = ui(() -> {
			explorer.selectReveal(new StructuredSelection(bpel));
			Menu menu = explorer.getCommonViewer().getControl().getMenu();
			// Sending SWT.Show makes the menu's listeners fill it and set enablement before the
			// items are read; SWT.Hide afterwards lets them undo it.
			menu.notifyListeners(SWT.Show, null);
			List<String> texts = new ArrayList<>();
			for (MenuItem item : menu.getItems())
				if (item.isEnabled())
					texts.add(item.getText());
			menu.notifyListeners(SWT.Hide, null);
			return texts;
		});
		for (String action : new String[] { "Open LTSA file", "LTSA BPEL Safety Check", "LTSA BPEL Progress Check", "LTSA BPEL Verification" })
			assertTrue(items.toString(), items.contains(action));
		// The MSC to BPEL4WS action must not be enabled when a .bpel file is selected.
		assertFalse(items.toString(), items.contains("LTSA MSC to BPEL4WS"));

		// the verification action, as written, reads the selected file and leaves the workspace as it was
		BPELVerificationActionDelegate verification = new BPELVerificationActionDelegate();
		// The delegate gets the explorer as its view part, and run is called with a null action.
		ui(() -> { verification.init(explorer); verification.run(null); return null; });
		assertTrue(bpel.exists());
	}
}
