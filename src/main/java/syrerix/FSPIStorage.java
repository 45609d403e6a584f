/*
 * Wraps an in-memory string as an Eclipse IStorage so an editor can open text that has no
 * workspace resource; the null full path tells callers there is no location.
 */
package syrerix;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Read-only storage over a string, for editor inputs that have no workspace file.
 */
public class FSPIStorage extends PlatformObject implements IStorage {
	private final String contents;

	public FSPIStorage(String contents) {
		this.contents = contents;
	}

	public InputStream getContents() {
		// Each call returns a fresh stream over the string's bytes in the platform's default
		// charset.
		return new ByteArrayInputStream(contents.getBytes());
	}

	public String getStorageAsString() {
		return contents;
	}

	public IPath getFullPath() {
		return null;
	}

	public String getName() {
		return "new";
	}

	public boolean isReadOnly() {
		return false;
	}
}
