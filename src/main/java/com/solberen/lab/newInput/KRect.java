/*
 * Plain rectangle of integer position and size, carried in KExtraData.
 */
package com.solberen.lab.newInput;

class KRect {
	public int x;
	public int y;
	public int width;
	public int height;
}
