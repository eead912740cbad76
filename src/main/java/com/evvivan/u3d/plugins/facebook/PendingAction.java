package com.evvivan.u3d.plugins.facebook;

/**
 * What the plugin does again once the user grants publish permission.
 */
enum PendingAction {
	/**
	 * The only action, and the only one permissionCallback acts on.
	 */
	POST_FEED
}
