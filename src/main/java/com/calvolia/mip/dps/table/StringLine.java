/*
 * Draws one line of text built from a Vector of plain Strings, StringItems and TableImageItems.
 * add appends an item and resets Width from getLength. paint takes the absolute origin from the
 * parent chain, sets a clip and calls paintString. paintString draws the items left to right and
 * records each StringItem's left and width, which find later uses to map an x position back to an
 * item. Linked lines share a pressed state through the previous and next chains.
 */
package com.calvolia.mip.dps.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import sun.font.FontDesignMetrics;

/**
 * 字符串行这个组件主要用来显示一行字符,但是这一行字符可以由显示方式不同的多中字符串组成
 * 
 * 
 */
public class StringLine extends ComponentBase {
	/**
	 * ALIGN_LEFT=0
	 */
	public static final int ALIGN_LEFT = 0;

	/**
	 * ALIGN_RIGHT=1
	 */
	public static final int ALIGN_RIGHT = 1;

	/**
	 * ALIGN_CENTER=2
	 */
	public static final int ALIGN_CENTER = 2;

	/**
	 * 行的链接地址
	 */
	public String href = null;
	/**
	 * 行的链接地址，target: _blank / _self / _top
	 */
	public String target = null;
	
	/**
	 * 前一个被链接的StringLine对象
	 */
	protected StringLine previewLinkedStringLine = null;
	/**
	 * 后一个被链接的对象
	 */
	protected StringLine nextLinkedStringLine = null;

	/**
	 * 行对齐方式
	 */
	public int align = ALIGN_LEFT;
	


	/**
	 * 保存Item对象的集合
	 */
	public Vector StringItemList = null;

	/**
	 * 字体对象
	 */
	public Font font;

	/**
	 * 字体颜色
	 */
	public int color = 0;

	/**
	 * 构造函数
	 */
	public StringLine() {
		// The default height is 20. Font size 16 also sets the text baseline in paintString.
		Height = 20;
		
		font = new Font(null,Font.PLAIN,16);
	}

	/**
	 * 添加一定字符串或者item
	 * 
	 * @param obj
	 *            字符串或者item
	 */
	public void add(Object obj) {
		if (this.StringItemList == null)
			this.StringItemList = new Vector();
		this.StringItemList.addElement(obj);
		// Width is recomputed after every add, so it always covers every item added so far.
		this.Width = getLength();
	}

	/**
	 * 设置对齐方式
	 * 
	 * @param pAlign
	 */
	public void setAlign(String pAlign) {
		// A null value falls back to left alignment.
		if (pAlign == null) {
			this.align = ALIGN_LEFT;
			return;
		}
		if (pAlign.equals("center")) {
			this.align = ALIGN_CENTER;
		} else if (pAlign.endsWith("right")) {
			this.align = ALIGN_RIGHT;
		} else {
			this.align = ALIGN_LEFT;
		}
	}

	/**
	 * 返回该字符串总宽度
	 * 
	 * @return 长度
	 */
	public int getLength() {
		int _ret = 0;
		
		// With no items the width is 0.
		if (StringItemList == null)
			return 0;
		Object _obj;
		for (int i = 0; i < StringItemList.size(); i++) {
			_obj = StringItemList.elementAt(i);
			Font _tFont = null;
			String _text = null;

			// TableImageItem is tested before StringItem because a TableImageItem is also a
			// StringItem. In the other order, images would be measured as text. Example: a String
			// 40 px wide, then an image, then a StringItem 50 px wide gives 40 + 30 + 56 = 126.
			if (_obj instanceof String) {
				_text = (String) _obj;
				_tFont = this.font;
				FontDesignMetrics fm = FontDesignMetrics.getMetrics(_tFont);
				_ret += fm.stringWidth(_text);
			} else if (_obj instanceof TableImageItem) {
				_ret += 30;
			} else if (_obj instanceof StringItem) {
				StringItem _temp = (StringItem) _obj;
				_text = _temp.Value;
				_tFont = this.font;
				FontDesignMetrics fm = FontDesignMetrics.getMetrics(_tFont);
				// Each StringItem adds 6 px to its text width. Every item is measured in this
				// line's font, not the item's own font.
				_ret += fm.stringWidth(_text) + 6;
			}

		}

		return _ret;
	}

	boolean inied = false;

	/**
	 * 将当前组件显示在界面上
	 * 
	 * @param g画笔
	 * @param pSpaceLeft
	 *            X坐标
	 * @param pTop
	 *            Y坐标
	 * @param pWidth
	 *            宽
	 */
	public void paintString(Graphics g, int pSpaceLeft, int pTop, int pWidth) {

		// _offset is the running x position, starting at the absolute left edge passed in by
		// paint.
		int _offset = pSpaceLeft;
		
		if (StringItemList == null)
			return;
		
		Object _obj;
		for (int i = 0; i < StringItemList.size(); i++) {
			_obj = StringItemList.elementAt(i);
			Font _tFont = null;
			String _text = null;
			int _color = 0;
			if (_obj instanceof String) {
				_text = (String) _obj;

				_tFont = this.font;

				// Plain Strings are always drawn in black.
				_color = 0x000000;

			} 
			else if (_obj instanceof TableImageItem) {
				// An image takes the fixed 30 px that getLength counts for it; its URL is not drawn.
				((TableImageItem) _obj).left = _offset - this.Left;
				((TableImageItem) _obj).width = 30;
				_offset += 30;
				continue;
			}
			else if (_obj instanceof StringItem) {
				StringItem _temp = (StringItem) _obj;
				_text = _temp.Value;
				_tFont = this.font;

				_color = _temp.Color;
				
				if(_temp.href!=null){
					// A run with an href is drawn in 0xff0000, whatever its Color is.
					_color=0xff0000;
				}

				// 超链接对应的文本实际位置和长度值
				_temp.left = _offset - this.Left;
				// left is stored as _offset minus this.Left, and that is the coordinate find
				// compares against. Until paintString has run, left and width stay 0.
				_temp.width = Res.StringWidth(_tFont, _text);
			}
			g.setFont(_tFont);
			g.setColor(new Color(_color));
			
			//左边空出2个像素点
			g.drawString(_text, _offset+2, _tFont.getSize() + pTop-2);
			// The advance uses the plain text width without the 6 px getLength adds, so drawn text
			// ends short of Width.
			_offset += Res.StringWidth(_tFont, _text);
		}
	}
	
	/**
	 * 根据指定位置查找并返回其所指向的StringItem
	 * @param pPosition -pPostion位置,非左边起第几个
	 * @return 当前查找到的StringItem
	 */
	public StringItem find(int pPosition){
		if (this.StringItemList == null)
			return null;
		
		Object _obj;
		for (int i = 0; i < StringItemList.size(); i++) {
			_obj = StringItemList.elementAt(i);
			if (_obj instanceof StringItem) {
				StringItem si = (StringItem)_obj;
				// The match range excludes the left edge and includes the right. With left 10 and
				// width 20, positions 11 to 30 match. An item of width 0 never matches. The first
				// matching item wins.
				if (pPosition > si.left && pPosition <= si.left + si.width){
					return si;
				}
			}
		}
		return null;
		
	}
	public void paint(Graphics g) {
		
		
		int left = this._getPaintLeft();
		int top = this._getPaintTop();

		// 设置当前绘图区域
		setClip(left, top, this.Width + 5, this.Height, g);
		// The clip set just before this call is 5 px wider than Width, so the last glyph is not
		// cut off.
		paintString(g, left, top, this.Width);
		// restore must follow every setClip so that the clip stack stays balanced.
		restore(g);
	}

	protected boolean isLink = false;
	protected boolean isPressed = false;

	public void pointerPressed(int x, int y) {
		// A press has an effect only on a line marked as a link.
		if (this.isLink) {
			this.isPressed = true;
			processPress();
		}
	}

	/**
	 * This marks every line reached through the previous chain and then the next chain as pressed.
	 * The line itself was already set by its caller.
	 */
	private void processPress() {
 		StringLine _pL = this.previewLinkedStringLine;
 		while(_pL != null) {
 			_pL.isPressed = true;
			_pL = _pL.previewLinkedStringLine;
		}

		_pL = this.nextLinkedStringLine;
		while(_pL != null) {
 			_pL.isPressed = true;
			_pL = _pL.nextLinkedStringLine;
		}
	}
	
	private void processRelease() {
 		StringLine _pL = this.previewLinkedStringLine;
 		while(_pL != null) {
 			_pL.isPressed = false;
			_pL = _pL.previewLinkedStringLine;
		}

		_pL = this.nextLinkedStringLine;
		while(_pL != null) {
 			_pL.isPressed = false;
			_pL = _pL.nextLinkedStringLine;
		}
	}

	public void pointerReleased(int x, int y) {
		// The line's own flag is cleared even when it is not a link.
		this.isPressed = false;
		if (this.isLink) {
			processRelease();
		}
	}
	
	/**
	 * 获取组件宽度
	 */
	public int getWidth() {
		// A negative Width makes getWidth recompute it from the items.
		if(this.Width<0){
			this.Width = getLength();
		}
		return this.Width;
	}
	
	/**
	 * 获取组件高度
	 */
	public int getHeight() {
		return this.Height;
	}

}
