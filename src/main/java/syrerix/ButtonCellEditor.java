/*
 * Supplies a table cell editor shown as a blue "Add Items" push button; activation, focus and
 * value setting do nothing, so the value stays false unless the field is changed directly.
 */
package syrerix;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ButtonCellEditor extends CellEditor {
	
	boolean value = false;

	/**
	 * NO_FOCUS is applied by both the parent-less and one-argument constructors.
	 */
	private static final int defaultStyle = SWT.NO_FOCUS;

	 public ButtonCellEditor() {
	    setStyle(defaultStyle);
	 }

	 public ButtonCellEditor(Composite parent) {
	    this(parent, defaultStyle);
	 }

	 public ButtonCellEditor(Composite parent, int style) {
	    super(parent, style);
	 }
	  
  
	 @Override
	 public void activate() {

		}
	 
	 @Override
	 protected Control createControl(Composite parent) {
		 Button t = new Button(parent, SWT.PUSH);
		 t.setText("Add Items");
		 t.setFocus();
		 t.setForeground(new Color(null,0,0,255));

		 return t;
	 }

	 @Override
	 protected Object doGetValue() {
		 // Boxes the field; since doSetValue ignores its argument, setting never changes this
		 // result.
		 return new Boolean(value);
	 }

	 @Override
	 protected void doSetFocus() {

	 }

	 @Override
	 protected void doSetValue(Object value) {

	 }
	 
 }
