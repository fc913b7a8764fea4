/*
 * Sets or clears one bit of an int; for example, SetBit(1, 3) = 9 and ClearBit(9, 3) = 1.
 */
package jk.utils;

public class HexUtil {

	// 位从0编号
	public static int SetBit(int value, int bit) {
		return value | (1 << bit);
	}

	public static int ClearBit(int value, int bit) {
		return value & ~(1 << bit);
	}
}
