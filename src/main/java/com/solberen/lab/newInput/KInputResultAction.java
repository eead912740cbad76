/*
 * Integer action codes carried in KInputResult.action and reported to the host as JSON. KInputView
 * sends AC_IME_DONE and AC_INPUT_DONE. The host must match these exact values.
 */
package com.solberen.lab.newInput;

class KInputResultAction {
	public static final int AC_IME_BACKPRESS			= 0;		// IME BACK键.
	public static final int AC_IME_DONE					= 1;		// 键盘UI Done按下.
	public static final int AC_POSITION_CHANGED			= 2;		// 输入框位置变化.
	public static final int AC_TOUCH_OUT				= 3;		// 透明区域被按下.
	public static final int AC_KEYBOARD_WILL_SHOW		= 4;		// 键盘即将显示.
	public static final int AC_KEYBOARD_WILL_HIDE		= 5;		// 键盘即将隐藏.
	public static final int AC_KEYBOARD_DID_SHOW		= 6;		// 键盘已经显示.
	public static final int AC_KEYBOARD_DID_HIDE		= 7;		// 键盘已经影藏.
	public static final int AC_INPUT_DONE				= 8;		// 返回输入框最后一次的值.
}
