/*
 * Caches one SWT Color per RGB so repeated lookups share one OS resource, and frees them all in a
 * single dispose call.
 */
package syrerix.editors;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colours of the FSP editor, made once per RGB and disposed with the plug-in.
 */
public class FSPColorProvider {
	public static final RGB COMMENT = new RGB(63, 127, 95);
	public static final RGB KEYWORD = new RGB(127, 0, 85);
	public static final RGB PROCESS = new RGB(0, 0, 192);
	public static final RGB DEFAULT = new RGB(0, 0, 0);

	private final HashMap colors = new HashMap();

	public Color getColor(RGB rgb) {
		Color color = (Color) colors.get(rgb);
		if (color == null) {
			// Display.getCurrent is only set on a UI thread, so the first request for a colour
			// must come from one.
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		for (Iterator i = colors.values().iterator(); i.hasNext();)
			((Color) i.next()).dispose();
		// Emptying the cache lets a later getColor build fresh colours instead of handing out
		// disposed ones.
		colors.clear();
	}
}
