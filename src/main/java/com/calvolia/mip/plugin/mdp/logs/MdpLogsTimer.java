/*
 * A TimerTask that counts its runs in a static counter and prints a numbered message on each run
 * after the first.
 */
package com.calvolia.mip.plugin.mdp.logs;

import java.util.TimerTask;

/** 
 * MDP 用户日志轮训
 */
public class MdpLogsTimer extends TimerTask {
	private static int count = 0;

	@Override
	public void run() {
		// The first run only increments the counter, so the printed numbers start at 2.
		if (count == 0) {
			count = count + 1;
			return;
		}
		count = count + 1;
		System.out.println("第" + String.valueOf(count) + "次日志轮训...");
	}
}
