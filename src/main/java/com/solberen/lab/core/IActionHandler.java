package com.solberen.lab.core;

/**
 * Receives actions raised by views and threads (an IME back press, a position change) so the
 * owner decides what to report.
 */
public interface IActionHandler {
	/**
	 * What data holds depends on action.
	 */
	void handleAction(int action, Object data, Object sender);
}
