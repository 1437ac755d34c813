/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.TextEditorListener), which no registry
 * serves.
 */
package com.nokia.mid.ui;

public interface TextEditorListener {

	int ACTION_CONTENT_CHANGE = 1;

	/** Told when the editor's content changed; actions is a mask of ACTION_* values. */
	void inputAction(TextEditor editor, int actions);
}
