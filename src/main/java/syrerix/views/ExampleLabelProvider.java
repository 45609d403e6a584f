/*
 * Supplies the text and check-box image of each table column for an ExampleTask.
 */
package syrerix.views;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import syrerix.syrerixPlugin;

/**
 * Columns of an LTSA table: kept (check box), description, owner.
 */
public class ExampleLabelProvider extends LabelProvider implements ITableLabelProvider {
	private Image checked, unchecked;

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex != 0)
			return null;
		if (checked == null) {
			// Both images are made on the first request and then shared by every row; they belong
			// to this provider and are freed in dispose.
			checked = syrerixPlugin.imageDescriptorFromPlugin("syrerix", "icons/checked.gif").createImage();
			unchecked = syrerixPlugin.imageDescriptorFromPlugin("syrerix", "icons/unchecked.gif").createImage();
		}
		return ((ExampleTask) element).isCompleted() ? checked : unchecked;
	}

	public String getColumnText(Object element, int columnIndex) {
		ExampleTask task = (ExampleTask) element;
		switch (columnIndex) {
		case 0:
			// The first column shows an "x" beside the image for a kept row and nothing otherwise.
			return task.isCompleted() ? "x" : "";
		case 1:
			return task.getDescription();
		case 2:
			return task.getOwner();
		default:
			return "";
		}
	}

	public void dispose() {
		if (checked != null) {
			checked.dispose();
			unchecked.dispose();
		}
	}
}
