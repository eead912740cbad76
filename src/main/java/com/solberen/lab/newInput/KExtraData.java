/*
 * Pairs the keyboard and android rectangles attached to input results.
 */
package com.solberen.lab.newInput;

class KExtraData {
	public KRect keyboard;
	public KRect android;
}
