package syrerix;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * A storage editor input based on a string. 
 * 
 */


public class FSPIStorageEditorInput extends PlatformObject implements IStorageEditorInput 
{
	/**
	 * Type label: "FSP" unless changed through setFileType.
	 */
	private String filetype;

	private String filename;

	private FSPIStorage storage;
	
	/*
	 * Creates a new editor input based on the given storage.
	 * @param storage the storage
	 */
	public FSPIStorageEditorInput(FSPIStorage storage) 
	{
		filetype = "FSP";

		// Starts empty. getName and getToolTipText take their text from the storage, not from this
		// field.
		filename = "";
		
		this.storage = storage;
	}
	
	/*
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() 
	{
		// Reported as existing unconditionally, since the content is held by the storage object
		// rather than a file.
		return true;
	}

	/**
	 * Returns the type of file.  Defaults to "FSP";
	 * 
	 * @return String indicating the type of file. 
	 */
	public String getFileType()
	{
		return filetype;
	}
	
	public void setFileType(String type)
	{
		filetype = type;
	}
	
	public String getFilename()
	{
		return filename;
	}
	
	public void setFilename(String name)
	{
		filename = name;
	}

	
	/*
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	
	/*
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		// Needs a non-null storage; the constructor stores whatever it is given without checking.
		return storage.getName();
	}
	
	/*
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// With no persistable element, the editor cannot be restored from this input later.
		return null;
	}
	
	/*
	 * @see org.eclipse.ui.IStorageEditorInput#getStorage()
	 */
	public IStorage getStorage() {
		return storage;
	}

	/**
	 * Returns the FSPIStorage object containing the string data.
	 * 
	 * @return String data stored in object.
	 */
	public FSPIStorage getFSPStorage()
	{
		return storage;
	}
	
	/*
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return "String-based file: " + storage.getName();
	}
 
}
