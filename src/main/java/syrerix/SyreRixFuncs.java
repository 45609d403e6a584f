/*
 * Shows an information dialog with the given title and message, passing no parent shell.
 */
package syrerix;

import org.eclipse.jface.dialogs.MessageDialog;

public class SyreRixFuncs {

	void SyreRixFuncs() {
		
	}  
	
	public void showMessage(String title, String message) {
	    MessageDialog.openInformation(
	        null,
	        title,
	        message);
	}
	
	
}
