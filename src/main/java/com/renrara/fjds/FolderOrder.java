/*
 * Sort-order codes: the low three bits pick the sort key, and the top bit marks reversed order.
 */
package com.renrara.fjds;

public final class FolderOrder {
	public static final int ORDER_MASK = 0x7;
	public static final int INVERSE = 1 << 31;
	public static final int NAME = 0x01;
	public static final int SIZE = 0x02;
	public static final int TYPE = 0x03;
	public static final int TIME = 0x04;
}
