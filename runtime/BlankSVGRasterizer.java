// Stand-in for SWT's SVG rasterizer fragment (org.eclipse.swt.svg), which is not published for the
// SWT version the runtime uses: run.sh builds it into the SWT fragment that provides the SVG image
// capability. SVG icons of the platform come out as blank images of their size, so that the
// widgets that show them (view tabs, toolbars) still paint.
package org.eclipse.swt.internal.image;

import java.io.InputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Answers every rasterizer request with an image of the wanted size: 32-bit direct RGB pixels plus
 * one alpha byte per pixel, all zero, so it draws as fully transparent; both entry points build it
 * through blank.
 */
public class BlankSVGRasterizer implements SVGRasterizer {
	public ImageData rasterizeSVG(InputStream stream, int zoom) {
		// Integer arithmetic on a 16-pixel base: zoom 150 gives 16*150/100 = 24, and zoom 0 gives
		// 0, which blank raises to 1.
		return blank(16 * zoom / 100, 16 * zoom / 100);
	}

	public ImageData rasterizeSVG(InputStream stream, int width, int height) {
		return blank(width, height);
	}

	private static ImageData blank(int width, int height) {
		ImageData data = new ImageData(Math.max(1, width), Math.max(1, height), 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[data.width * data.height];
		return data;
	}
}
