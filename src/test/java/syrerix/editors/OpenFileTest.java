package syrerix.editors;

import static org.junit.Assert.assertEquals;
import static syrerix.TestSupport.*;

import org.eclipse.core.resources.IFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.testrunner.InWorkbench;

@RunWith(InWorkbench.class)
public class OpenFileTest {
	@After
	public void close() {
		closeEditors();
	}

	@Test
	public void ltsFileOpensWithItsTextOnTheFspPage() {
		IFile file = file("shop.lts", "SHOP = (order -> pay -> SHOP).");
		MultiPageEditor editor = open(file);
		assertEquals("SHOP = (order -> pay -> SHOP).\n", ui(() -> editor.getLTS()));
		assertEquals("shop.lts", ui(() -> editor.getTitle()));
	}
}
