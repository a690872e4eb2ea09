/*
 * Maps file extensions to MIME content types and back with fixed pairs for SMIL, audio, image and
 * plain-text types; both directions compare in lower case and return an empty string for anything
 * unlisted.
 */
package com.calvolia.mip.util;

public class DHContentTypeUtil {
	/**
	 * Expects the extension without a dot, in any case: "JPG" gives image/jpeg, while ".jpg" gives
	 * "". A null argument throws NullPointerException from toLowerCase.
	 */
	public static String findContentTypeByExtendName(String extendname){
		String contentType = "";
		if(extendname.toLowerCase().equals("smi"))
			contentType = "application/smil";
		else if(extendname.toLowerCase().equals("smil"))
			contentType = "application/smil";
		else if(extendname.toLowerCase().equals("wav"))
			contentType = "audio/x-wav";
		else if(extendname.toLowerCase().equals("mid"))
			contentType = "audio/midi";
		else if(extendname.toLowerCase().equals("midi"))
			contentType = "audio/midi";
		else if(extendname.toLowerCase().equals("gif"))
			contentType = "image/gif";
		else if(extendname.toLowerCase().equals("bmp"))
			contentType = "image/bmp";
		else if(extendname.toLowerCase().equals("jpeg"))
			contentType = "image/jpeg";
		else if(extendname.toLowerCase().equals("jpg"))
			contentType = "image/jpeg";
		else if(extendname.toLowerCase().equals("png"))
			contentType = "image/png";
		else if(extendname.toLowerCase().equals("txt"))
			contentType = "text/plain";
		return contentType;
	}
	/**
	 * The parameter holds a content type. Several extensions share one type, so a round trip can
	 * change the extension: "jpeg" goes to image/jpeg and back to "jpg", and "mid" to audio/midi
	 * and back to "midi".
	 */
	public static String findExtendNameByContentType(String extendname){
		String sdExt = "";
		if(extendname.toLowerCase().equals("application/smil"))
			sdExt = "smil";
		else if(extendname.toLowerCase().equals("audio/x-wav"))
			sdExt = "wav";
		else if(extendname.toLowerCase().equals("audio/midi"))
			sdExt = "midi";
		else if(extendname.toLowerCase().equals("audio/mid"))
			sdExt = "mid";
		else if(extendname.toLowerCase().equals("image/gif"))
			sdExt = "gif";
		else if(extendname.toLowerCase().equals("image/bmp"))
			sdExt = "bmp";
		else if(extendname.toLowerCase().equals("image/jpeg"))
			sdExt = "jpg";
		else if(extendname.toLowerCase().equals("image/png"))
			sdExt = "png";
		else if(extendname.toLowerCase().equals("text/plain"))
			sdExt = "txt";
		return sdExt;
	}
}
