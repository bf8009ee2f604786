/*
 * Bit flags for the arcade controls, OR-ed into the single int mask sent to the core. The four
 * directions take the low four bits, START is 0x10, COIN is 0x20, and buttons A to F run from 0x40
 * to 0x800. R and L have no bits of their own: they are the pairs A+B (0xC0) and C+D (0x300). The
 * combined direction masks serve ArcadeMain's tests, and the two action values are a key event's
 * down/up argument.
 */
package com.norvarix.game.arcade;

public interface KeyCode {
	public static final int KEY_ACTION_DOWN = 1; 
	public static final int KEY_ACTION_UP = 0; 
	
	public static final int KEY_BUTTON_A = 0x40;
	public static final int KEY_BUTTON_B = 0x80;
	public static final int KEY_BUTTON_R = KEY_BUTTON_A | KEY_BUTTON_B;
	public static final int KEY_BUTTON_C = 0x0100;
	public static final int KEY_BUTTON_D = 0x0200;
	public static final int KEY_BUTTON_L = KEY_BUTTON_C | KEY_BUTTON_D;
	public static final int KEY_BUTTON_E = 0x400;
	public static final int KEY_BUTTON_F = 0x800;
	//System
	public static final int KEY_COIN = 0x20;
	public static final int KEY_START = 0x10;
	//Navigation
	public static final int KEY_UP = 0x01;
	public static final int KEY_DOWN = 0x02;
	public static final int KEY_UP_DOWN = KEY_UP | KEY_DOWN;
	public static final int KEY_LEFT = 0x04;
	public static final int KEY_RIGHT = 0x08;
	public static final int KEY_LEFT_RIGHT = KEY_LEFT | KEY_RIGHT;
	
	//special cases
	public static final int KEY_LR_UD = KEY_LEFT | KEY_RIGHT | KEY_UP | KEY_DOWN;
	
	public static final int KEY_UP_LEFT = KEY_UP | KEY_LEFT;
	public static final int KEY_UP_RIGHT = KEY_UP | KEY_RIGHT;
	public static final int KEY_DOWN_LEFT = KEY_DOWN | KEY_LEFT;
	public static final int KEY_DOWN_RIGHT = KEY_DOWN | KEY_RIGHT;
}
