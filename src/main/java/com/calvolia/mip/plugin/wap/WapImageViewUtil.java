/*
 * Prepares an image-viewer document for rendering. handleImageViewPage first adds paging
 * attributes and default sizes, then viewImage reads the do parameter as an action and writes
 * rotate, realWidth and realHeight on each image under the root. The width and height attributes
 * serve as the base size and the real ones as the displayed size. Sizes fall back to 240 by 320
 * wherever an attribute is missing or not a number.
 */
package com.calvolia.mip.plugin.wap;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class WapImageViewUtil {
	
	/**
	 * Action codes read from the do request parameter; 0 both restores the original view and is
	 * the default.
	 */
	public static final int ImageView_Zoom_Times_2 = 1;
	public static final int ImageView_Zoom_Times_1_5 = 2;
	public static final int ImageView_Rotate = 3;
	public static final int ImageView_Keep = 4;
	public static final int ImageView_Revert = 0;
	public static final int ImageView_DEFAULT = 0;
	
	/**
	 * 默认的显示模式
	 */
	public static final String ImageView_MODE_DEFAULT = "normal";
	
	/**
	 * docReturn must be non-null, because handleImageViewPage passes null through and the root is
	 * read right after. A missing, empty or non-numeric do parameter becomes action 0.
	 */
	public static Document viewImage(HttpServletRequest request, HttpServletResponse response, HttpSession session, Document docReturn) {
		
		docReturn = handleImageViewPage(request, docReturn);
		
		String nextDo = WapUtil.getRequestParameter(request, "do");
		
		if (StringUtils.isEmpty(nextDo))
			nextDo = null;
		
		int action = ImageView_DEFAULT;
		try {
			action = Integer.parseInt(nextDo);
		} catch (Exception e) {
			action = 0;
		}
		
		Element rootElement = docReturn.getRootElement();
		// The root's mode attribute matters only for action 4.
		String mode = rootElement.attributeValue("mode");
		
		if (StringUtils.isEmpty(mode))
			mode = ImageView_MODE_DEFAULT;
		
		// Only direct image children of the root are processed, the same set handleImageViewPage
		// counts as pages.
		List<Node> list = docReturn.getRootElement().elements("image");
		if (list != null && list.size() > 0) {
			for (Node node : list) {
				Element elemImage = (Element)node;
				if (elemImage == null)
					continue;
				// Zooming scales width and height, not the current realWidth and realHeight, so
				// repeated zooms do not compound: 240 by 320 gives 480 by 640 every time.
				if (action == ImageView_Zoom_Times_2) {
					
					String _variable = elemImage.attributeValue("rotate");
					if (StringUtils.isEmpty(_variable))
						_variable = "0";
					elemImage.addAttribute("rotate", _variable);
					
					_variable = elemImage.attributeValue("width");
					int width = 240;
					try {
						width = Integer.parseInt(_variable);
					} catch (Exception e) {
						width = 240;
					}
					
					_variable = elemImage.attributeValue("height");
					int height = 320;
					try {
						height = Integer.parseInt(_variable);
					} catch (Exception e) {
						height = 320;
					}
					elemImage.addAttribute("realWidth", String.valueOf(width * 2))
						.addAttribute("realHeight", String.valueOf(height * 2));
					_variable = null;
				}
				else if (action == ImageView_Zoom_Times_1_5) {
					String _variable = elemImage.attributeValue("rotate");
					if (StringUtils.isEmpty(_variable))
						_variable = "0";
					elemImage.addAttribute("rotate", _variable);
					
					_variable = elemImage.attributeValue("width");
					int width = 240;
					try {
						width = Integer.parseInt(_variable);
					} catch (Exception e) {
						width = 240;
					}
					
					_variable = elemImage.attributeValue("height");
					int height = 320;
					try {
						height = Integer.parseInt(_variable);
					} catch (Exception e) {
						height = 320;
					}
					// The regex strips the fraction from the scaled double, truncating it: 241
					// gives 361.5, written as 361, and 240 gives 360.0, written as 360.
					elemImage.addAttribute("realWidth", String.valueOf(width * 1.5).replaceAll("\\.\\d+", ""))
						.addAttribute("realHeight", String.valueOf(height * 1.5).replaceAll("\\.\\d+", ""));
					_variable = null;
				}
				else if (action == ImageView_Rotate) {
					String _variable = elemImage.attributeValue("rotate");
					if (StringUtils.isEmpty(_variable))
						_variable = "0";
					int rotate = 0;
					try {
						rotate = Integer.parseInt(_variable);
					} catch (Exception e) {
						rotate = 0;
					}
					//旋转控制在270
					if (rotate >= 270)
						rotate = 0;
					else 
						rotate += 90;
					elemImage.addAttribute("rotate", String.valueOf(rotate));
					
					// Rotation keeps the displayed size, filling in 240 by 320 only where
					// realWidth or realHeight is missing or not a number.
					_variable = elemImage.attributeValue("realWidth");
					int width = 240;
					try {
						width = Integer.parseInt(_variable);
					} catch (Exception e) {
						width = 240;
					}
					
					_variable = elemImage.attributeValue("realHeight");
					int height = 320;
					try {
						height = Integer.parseInt(_variable);
					} catch (Exception e) {
						height = 320;
					}
					elemImage.addAttribute("realWidth", String.valueOf(width))
						.addAttribute("realHeight", String.valueOf(height));
					_variable = null;
				}
				else if (action == ImageView_Keep) {
					// In normal mode the image is first reset to rotate 0 at its base size, so
					// keeping yields the original view; in any other mode the current rotation and
					// displayed size carry over.
					if (mode.equalsIgnoreCase("normal")) {
						elemImage.addAttribute("rotate", "0");
						elemImage.addAttribute("realWidth", elemImage.attributeValue("width"))
							.addAttribute("realHeight", elemImage.attributeValue("height"));
					}
					String _variable = elemImage.attributeValue("rotate");
					if (StringUtils.isEmpty(_variable))
						_variable = "0";
					int rotate = 0;
					try {
						rotate = Integer.parseInt(_variable);
					} catch (Exception e) {
						rotate = 0;
					}
					elemImage.addAttribute("rotate", String.valueOf(rotate));
					
					_variable = elemImage.attributeValue("realWidth");
					int width = 240;
					try {
						width = Integer.parseInt(_variable);
					} catch (Exception e) {
						width = 240;
					}
					
					_variable = elemImage.attributeValue("realHeight");
					int height = 320;
					try {
						height = Integer.parseInt(_variable);
					} catch (Exception e) {
						height = 320;
					}
					elemImage.addAttribute("realWidth", String.valueOf(width))
						.addAttribute("realHeight", String.valueOf(height));
					_variable = null;
				}
				else {
					// Action 0 and any unknown code restore rotation 0 at the base size, which
					// handleImageViewPage has already filled in where it was empty.
					elemImage.addAttribute("rotate", "0");
					elemImage.addAttribute("realWidth", elemImage.attributeValue("width"))
						.addAttribute("realHeight", elemImage.attributeValue("height"));
				}
				
			}
		}
		
		return docReturn;
	}
	
	
	
	
	
	
	/**
	 * Reads the page number from the page parameter, defaulting to 1 when it is missing or not a
	 * number. Each image child of the root counts as one page, with a minimum count of 1. Empty
	 * width and height attributes are filled with 240 and 320, and a null document is returned as
	 * null.
	 */
	public static Document handleImageViewPage(HttpServletRequest request, Document docReturn) {
		
		String strPageid = WapUtil.getRequestParameter(request, "page");
		if (StringUtils.isEmpty(strPageid))
			strPageid = "1";
		int pageid = 1;
		try {
			pageid = Integer.parseInt(strPageid);
		} catch (Exception e) {
			pageid = 1;
		}
		
		int pageCount = 1;
		
		
		
		
		if (docReturn != null) {
			List<Node> list = docReturn.getRootElement().elements("image");
			if (list != null && list.size() > 0) {
				pageCount = list.size();
				for (Node node : list) {
					Element ele = (Element)node;
					if (StringUtils.isEmpty(ele.attributeValue("width"))) {
						ele.addAttribute("width", String.valueOf(240));
					}
					if (StringUtils.isEmpty(ele.attributeValue("height"))) {
						ele.addAttribute("height", String.valueOf(320));
					}
				}
			}
			// pre is the page minus one but never below 1, and next is the page plus one but never
			// above the count: page 3 of 5 gives 2 and 4, and page 5 gives 4 and 5. The page
			// itself is not clamped, so page 9 of 5 gives pre 8 and next 5.
			int prePage = 1;
			if (pageid > 1) {
				prePage = pageid - 1;
			}
			int nexPage = pageCount;
			if (pageid < pageCount) {
				nexPage = pageid + 1;
			}
			//当前页
			docReturn.getRootElement().addAttribute("page", String.valueOf(pageid));
			//总页数
			docReturn.getRootElement().addAttribute("count", String.valueOf(pageCount));
			//前一页
			docReturn.getRootElement().addAttribute("pre", String.valueOf(prePage));
			//下一页
			docReturn.getRootElement().addAttribute("next", String.valueOf(nexPage));
		}
		
		return docReturn;
	}
}
