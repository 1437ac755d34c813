/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectUtils), which no registry serves:
 * only the members the app calls, on the emulator's MIDP images, fonts and graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	/**
	 * A mutable image filled with the colour. The emulator's mutable images are opaque, so the
	 * alpha part of the colour is dropped.
	 */
	public static Image createImage(int width, int height, int argbColor) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argbColor & 0xFFFFFF);
		g.fillRect(0, 0, width, height);
		return image;
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		return Image.createImage(imageData, imageOffset, imageLength);
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
					int argbColor) {
				fill(g, xPoints, xOffset, yPoints, yOffset, nPoints, argbColor);
			}
		};
	}

	/**
	 * A font of about the given pixel height: the emulator's fonts come in the three MIDP sizes,
	 * so the size whose height is nearest is taken.
	 */
	public static Font getFont(int face, int style, int height) {
		int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
		Font best = null;
		for (int i = 0; i < sizes.length; i++) {
			Font font = Font.getFont(face, style, sizes[i]);
			if (best == null || Math.abs(font.getHeight() - height) < Math.abs(best.getHeight() - height)) {
				best = font;
			}
		}
		return best;
	}

	/** Even-odd scanline fill of the polygon with horizontal lines. */
	private static void fill(Graphics g, int[] xs, int xOffset, int[] ys, int yOffset, int nPoints, int argbColor) {
		if (nPoints < 3) {
			return;
		}
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			top = Math.min(top, ys[yOffset + i]);
			bottom = Math.max(bottom, ys[yOffset + i]);
		}
		int color = g.getColor();
		g.setColor(argbColor & 0xFFFFFF);
		int[] crossings = new int[nPoints];
		for (int y = top; y <= bottom; y++) {
			double scan = y + 0.5;
			int count = 0;
			for (int i = 0; i < nPoints; i++) {
				int j = (i + 1) % nPoints;
				double x1 = xs[xOffset + i], y1 = ys[yOffset + i];
				double x2 = xs[xOffset + j], y2 = ys[yOffset + j];
				if ((y1 <= scan && y2 > scan) || (y2 <= scan && y1 > scan)) {
					crossings[count++] = (int) Math.round(x1 + (scan - y1) * (x2 - x1) / (y2 - y1));
				}
			}
			java.util.Arrays.sort(crossings, 0, count);
			for (int k = 0; k + 1 < count; k += 2) {
				if (crossings[k + 1] > crossings[k]) {
					g.drawLine(crossings[k], y, crossings[k + 1] - 1, y);
				}
			}
		}
		g.setColor(color);
	}
}
