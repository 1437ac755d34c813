/*
 * Stand-in for the phone's Sx API (com.nokia.mid.sx.SxObject), which no registry serves. The app
 * sends its notification screen a duration in milliseconds (an SxInteger) and a text (an
 * SxString): the stand-in prints the text and shows it as a banner over the current screen for
 * that long.
 */
package com.nokia.mid.sx;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.EmulatorDisplay;

public class SxObject {

	private final String name;

	public SxObject(String name) {
		if (name == null) {
			throw new NullPointerException();
		}
		this.name = name;
	}

	public void send(String function, SxValue[] args) {
		StringBuffer text = new StringBuffer();
		int duration = 3000;
		for (int i = 0; args != null && i < args.length; i++) {
			if (args[i] instanceof SxInteger) {
				duration = ((SxInteger) args[i]).intValue();
			} else if (args[i] != null) {
				text.append(text.length() > 0 ? " " : "").append(args[i].text());
			}
		}
		System.out.println("[sx " + name + "] " + text);
		final EmulatorDisplay shownOn = EmulatorDisplay.get();
		if (shownOn != null) {
			final Banner banner = new Banner(text.toString(), shownOn);
			shownOn.addLayer(banner);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					shownOn.removeLayer(banner);
					timer.cancel();
				}
			}, Math.max(0, duration));
		}
	}

	/** The toast: its text in white on a dark band at the bottom of the screen. */
	private static final class Banner extends EmulatorDisplay.Layer {

		private final String text;

		private final EmulatorDisplay display;

		Banner(String text, EmulatorDisplay display) {
			this.text = text;
			this.display = display;
		}

		protected void paint(Graphics g) {
			if (display.getCurrent() == null) {
				return;
			}
			int width = display.getCurrent().getWidth();
			int height = display.getCurrent().getHeight();
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			java.util.Vector lines = new java.util.Vector();
			String rest = text;
			while (rest.length() > 0) {
				int end = rest.length();
				while (end > 1 && font.substringWidth(rest, 0, end) > width - 16) {
					int space = rest.lastIndexOf(' ', end - 1);
					end = space > 0 ? space : end - 1;
				}
				lines.addElement(rest.substring(0, end));
				rest = rest.substring(end).trim();
			}
			int bannerHeight = lines.size() * font.getHeight() + 12;
			g.setColor(0x202020);
			g.fillRect(0, height - bannerHeight, width, bannerHeight);
			g.setColor(0xFFFFFF);
			g.setFont(font);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 8, height - bannerHeight + 6 + i * font.getHeight(), Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}
}
