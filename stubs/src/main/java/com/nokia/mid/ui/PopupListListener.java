/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.PopupListListener), which no registry
 * serves.
 */
package com.nokia.mid.ui;

public interface PopupListListener {

	void itemSelected(PopupList list, PopupListItem item);

	void listDismissed(PopupList list);
}
