/*
 * Collects labelled lap times as text and writes them to the debug log. Each timing call appends
 * its label plus the milliseconds since the previous call or start, and pause with recover shifts
 * the lap start so paused time is not counted.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.plugin.wap.config.WapLog;

public class WapDebugTimer {
	private long startTime;
	private long timing;
	private long pauseTime;
	private String content = "";
	
	private boolean isPause = false;
	private boolean isFull = false;
	
	
	public WapDebugTimer() {
		start();
	}
	
	private void start() {
		startTime = System.currentTimeMillis();
		timing = startTime;
		this.content = "";
		isFull = true;
	}
	
	public void reset() {
		start();
	}
	
	public void stop() {
		startTime = System.currentTimeMillis();
		timing = startTime;
		this.content = "";
		isFull = false;
	}
	
	/**
	 * After stop, the next call restarts the timer and records a lap of about zero.
	 */
	public void timing(String _content) {
		
		
		if (!isFull) {
			start();
			timing(_content);
			
		} else {
			if (isPause) {
				this.content += _content + 0 + "(被暂停!)" + "ms\r\n";
				timing = System.currentTimeMillis();
			} else {
				this.content += _content + (System.currentTimeMillis() - timing) + "ms\r\n";
				timing = System.currentTimeMillis();
			}
		}
	}
	
	public void out() {
		
		WapLog.debug(content);
	}
	
	/**
	 * 暂停后按暂停后的时间计算
	 */
	public void pause() {
		pauseTime = System.currentTimeMillis() - timing;
		isPause = true;
	}
	
	/**
	 * With a lap begun at 1000 ms and paused at 1300, pauseTime is 300; recovering at 5000 sets
	 * timing to 4700, so a lap closed at 5100 reports 400.
	 */
	public void recover() {
		if (isPause) {
			timing = System.currentTimeMillis() - pauseTime;
			isPause = false;
		}
	}
	
}
