package com.calvolia.mip.wireless.mms;

import java.io.File;

/**
 * 彩信的一帧：文本、图片、音频，各项都可以没有。
 * 接收的彩信(MessageNotificationBindingImpl)中文本留在txtFile文件里，发送的彩信用text。
 */
public class DHMMSubContent {
	/* 文本 */
	private String text;
	/* 图片文件 */
	private File img;
	/* 音频文件 */
	private File audio;
	/* 本帧的播放时长(毫秒) */
	private int time;
	/* 接收彩信时保存文本的文件 */
	private File txtFile;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public File getImg() {
		return img;
	}

	public void setImg(File img) {
		this.img = img;
	}

	public File getAudio() {
		return audio;
	}

	public void setAudio(File audio) {
		this.audio = audio;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public File getTxtFile() {
		return txtFile;
	}

	public void setTxtFile(File txtFile) {
		this.txtFile = txtFile;
	}
}
