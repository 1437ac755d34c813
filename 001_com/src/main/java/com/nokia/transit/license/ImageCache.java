/*
 * Loads images from the application's resources and keeps each decoded Image in a Hashtable keyed
 * by its path, so repeated requests for one path return the same object. getInstance creates the
 * single instance on first use, and loadImage decodes only on a cache miss. getPlaceIcon turns a
 * place's icon code into a path under /location/ and loads a fixed fallback icon when that fails.
 */
package com.nokia.transit.license;

import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static ImageCache instance;
	private static Hashtable cache;

	private ImageCache() {
		cache = new Hashtable();
	}

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public final Image loadImage(String filePath) {
		try {
			Image image = (Image) cache.get(filePath);
			if (image == null) {
				InputStream is = getClass().getResourceAsStream(filePath);
				image = Image.createImage(is);
				cache.put(filePath, image);
			}
			return image;
		} catch (IOException ioe) {
			throw new RuntimeException(ioe.getMessage());
		}
	}

	public final Image getPlaceIcon(Transfer transfer) {
		if (transfer == null) {
			throw new NullPointerException("A Place is needed.");
		}
		if (transfer.getIconCode() == null) {
			throw new NullPointerException("The icon for a place should not be null.");
		}
		try {
			// Only the first two characters of the code are used, so code 1234 loads
			// /location/12.png; shorter codes are used whole.
			String iconName = transfer.getIconCode().length() > 2 ? transfer.getIconCode().substring(0, 2)
					: transfer.getIconCode();
			return loadImage("/location/" + iconName + ".png");
		} catch (Exception e) {
			AsyncLogger.logDebug(e);
			return loadImage("/location/13.png");
		}
	}
}
