package com.calvolia.mip.dps.table;

import java.util.Stack;

/**
 * 矩形类,用于剪切范围Graphics显示剪切,实现Graphics递归剪切功能
 * 
 * 
 */
public class Rect {
	/**
	 * Package-private so detectRect and the pool can rewrite them without setters.
	 */
	int clip_x = 0;
	int clip_y = 0;
	int clip_w = 0;
	int clip_h = 0;
	
	/**
	 * 构造函数
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	private Rect(int x, int y, int w, int h)
	{
		this.clip_x = x;
		this.clip_y = y;
		this.clip_w = w;
		this.clip_h = h;
	}

	/**
	 * this private stack for get a rectangle object from the pool,for random
	 * new rectangle object
	 */
	private static Stack objStack = new Stack();

	/**
	 * 获取一个可供使用的范围的对象
	 * @param x x坐标
	 * @param y y坐标
	 * @param w 宽度
	 * @param h 高度
	 * @return 范围对象
	 */
	public static final Rect getARect(int x, int y, int w, int h) {
		// A pooled instance has all four fields overwritten, so no stale values leak out. The lock
		// covers a pop racing with a push from another thread.
		synchronized (objStack) {
			Rect ret = null;
			if (objStack.isEmpty()) {
				ret = new Rect(x,y,w,h);
			} else {
				// get from object stack without new.
				ret = (Rect) objStack.pop();
				ret.clip_x = x;
				ret.clip_y = y;
				ret.clip_w = w;
				ret.clip_h = h;
			}
			return ret;
		}
	}

	/**
	 * 将范围对象归还到对象堆
	 * @param pRect 将要归还的范围矩形 
	 */
	public static final void ReturnBack(Rect pRect) {
		synchronized (objStack) {
			// The pool never shrinks and does not check for duplicates, so a Rect pushed twice is
			// handed out twice.
			objStack.push(pRect);
		}
	}

	/**
	 * 根据(x,y,w,h)算公式计算出新的剪切范围,取（x,y,w,h)较小范围	
	 * @param r1 范围
	 * @param r2 范围
	 * @return 范围
	 */
	public static Rect detectRect(Rect r1, Rect r2) {
		//控制在x轴上r1要在r2的左边
		if (r1.clip_x > r2.clip_x) {
			// Swap so r1 starts no further right than r2. The result's x is then r2's x, the
			// larger left edge.
			Rect r = null;
			r = r1;
			r1 = r2;
			r2 = r;
		}
		int x1 = r1.clip_x;
		int y1 = r1.clip_y;
		int h1 = r1.clip_h;
		int w1 = r1.clip_w;
		int x2 = r2.clip_x;
		int y2 = r2.clip_y;
		int h2 = r2.clip_h;
		int w2 = r2.clip_w;
		// m is how far r1 reaches past r2's right edge, clamped at 0, so w is the smaller right
		// edge minus x2. Example: r1 x 0 w 100, r2 x 30 w 50 gives m 20 and w 50. Disjoint ranges
		// give a negative w.
		int m = (x1 + w1) - (x2 + w2);
		if (m < 0) {
			m = 0;
		}
		int w = (x1 + w1) - x2 - m;
		int n = (y1 + h1) - (y2 + h2);
		if (n < 0) {
			n = 0;
		}
		if (y1 > y2) {
			y2 = y1;
		}
		// n was taken before y2 was raised, so it compares the true bottoms. Example: r1 y 0 h
		// 100, r2 y 20 h 50 gives n 30 and h 50.
		int h = (y1 + h1) - y2 - n;
		int x = x2;
		int o = (y1 + h1) - (y2 + h2);
		if (y1 > y2) {
			m = h1 - h2;
		}
		// This reduces to y2, which by now is the larger of the two tops.
		int y = ((y1 + h1) - o) - h2;
		// The result comes from the pool and can be handed back with ReturnBack.
		return Rect.getARect(x,y,w,h);
	}
}
