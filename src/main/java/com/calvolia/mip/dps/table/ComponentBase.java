package com.calvolia.mip.dps.table;

import java.awt.Graphics;
import java.util.Stack;

/**
 * Base of every drawable table element. Left and Top are relative to the parent, and paint is the
 * only method a subclass must supply.
 */
public abstract class ComponentBase
{
/**
 * 保存剪切范围的栈
 */
private static Stack _clipStack = new Stack();

/**
 * set clip (x,y,w,h)
 */
public static void setClip(int x, int y, int w, int h, Graphics g) {
}

/**
 * restore clip to last clip
 */
public static void restore(Graphics g) {
}

/**
 * A null parent marks a root, where the absolute-coordinate walk stops.
 */
protected ComponentBase parent = null;

/**
 * 获取在Graphics对象绘图X初始坐标左上角坐标
 * 
 * @return
 */
public final int _getPaintLeft() {
	// The absolute X sums Left plus OffsetX at each level up the parent chain, but a root adds
	// only Left, so a root's OffsetX is never used. Example: root Left 10, child Left 5 with
	// OffsetX 3 gives 18. A cycle in the parent links would recurse without end.
	if (parent == null)
		return this.getLeft();
	else
		return this.getLeft() + this.getOffsetX() + parent._getPaintLeft();
}

/**
 * 获取在Graphics对象绘图Y初始坐标左上角坐标
 * 
 * @return
 */
public final int _getPaintTop() {

	// Same walk for Y. Example: root Top 4, child Top 20 with OffsetY -6 gives 18.
	if (parent == null)
		return this.getTop();
	else
		return this.getTop() + this.getOffsetY() + parent._getPaintTop();
}

public ComponentBase getParent() {
	return parent;
}

public void setParent(ComponentBase pParent) {
	this.parent = pParent;
}
public boolean cookies = false;
/**
 * 组件是否可用
 * 
 * @return
 */
public boolean isEnable() {
	return Enable;
}

/**
 * 组件是否获得焦点
 */
protected boolean OnFocus = false;

public boolean isHasFocus() {
	return OnFocus;
}

public void setFocus(boolean pFocus) {
	this.OnFocus = pFocus;
}

/**
 * 组件是否只读
 */
public boolean isReadOnly = false;

/**
 * 组件左边
 */
protected int Left = 0;

/**
 * 组件顶边
 */
protected int Top = 0;

/**
 * 组件高度
 */
protected int Height = 0;

/**
 * 组件宽度
 */
protected int Width = 0;

/**
 * 组件是显示
 */
protected boolean Visible = true;

/**
 * 组件可用
 */
protected boolean Enable = true;

/**
 * 构造函数
 */
public ComponentBase() {
	super();
}

/**
 * 获得组件左边坐标
 * @return 坐标值
 */
public int getLeft() {
	return Left;
}

/**
 * 获得组件高度
 * @return 组件
 */
public int getHeight() {
	return Height;
}

/**
 * 获得组件的宽度
 * @return 宽度
 */
public int getWidth() {
	return Width;
}

/**
 * 组件是否可见
 * @return 是/否
 */
public boolean isVisible() {
	return Visible;
}

/**
 * 设置组件是否可用
 * @param pEnable 是/否
 */
public void setEnable(boolean pEnable) {
	this.Enable = pEnable;
}

/**
 * 设置组件坐标 X
 * @param pLeft X y
 */
public void setLeft(int pLeft) {
	this.Left = pLeft;
}

/**
 * 设置组件坐标高度
 * @param pHeight y 高度
 */
public void setHeight(int pHeight) {
	this.Height = pHeight;
}

/**
 * 设置组件宽度
 * @param pWidth X 宽度
 */
public void setWidth(int pWidth) {
	this.Width = pWidth;
}

/**
 * 设置是否可见
 * 
 * @param pVisible
 */
public void setVisible(boolean pVisible) {
	Visible = pVisible;
}

/**
 * 获得组件顶边坐标
 * @return 坐标值
 */
public int getTop() {
	return Top;
}

/**
 * 设置组件坐标 Y
 * @param pTop Y
 */
public void setTop(int pTop) {
	this.Top = pTop;
}

/**
 * 鼠标按下时的动作
 * 
 * @param x
 * @param y
 */
public void OnClick(int x, int y) {

}
/**
 * 鼠标按下事件
 * @param x x坐标
 * @param y y坐标
 */
public void pointerPressed(int x, int y)
{
}

/**
 * 鼠标抬起事件
 * @param x x坐标
 * @param y y坐标
 */
public void pointerReleased(int x, int y)
{
}

/**
 * 鼠标拖动事件
 * @param x x坐标
 * @param y y坐标
 */
public void pointerDragged(int x, int y)
{
}
/**
 * 键盘按下时动作
 * @param pKey
 */
public void OnkeyPress(int pKey)
{
}

/**
 * 键盘抬起时动作
 * 
 * @param pKey
 */
public void OnkeyRelease(int pKey) {
}

/**
 * 释放资源
 */
public void dispose() {
}

/**
 * 丢弃资源
 */
public void superRelease() {
}

/**
 * 获得焦点时要作的事清
 */
public void OnGotFocus() {
}

/**
 * 失去焦点时要当的事情
 */
public void OnLostFocus() {
}

/**
 * 将对象绘制到界面上
 * 
 * @param g
 */
public abstract void paint(Graphics g);

/**
 * 各个组件 当前的拖动点X位置
 */
protected int pX = -1;
/**
 * 各个组件 当前的拖动点Y位置
 */
protected int pY = -1;

/**
 * 设置组件的拖动点
 * 
 * @param x
 * @param y
 */
protected void setPoiontXY(int x, int y) {
	// pX and pY stay at -1 until this is called, so -1 means no drag point has been set.
	this.pX = x;
	this.pY = y;
}
/**
 * 获取组件拖动点X坐标
 * @return x
 */
public int getPointX()
{
	return this.pX;
}
/**
 * 获取组件拖动点Y坐标
 * @return y坐标
 */
public int getPointY()
{
	return this.pY;
}
/**
 * 组件按下标记
 */
protected boolean Pressed = false;

/**
 * 设置组件按下标注
 * 
 * @param pPressed 是/否
 */
public void setIsPressedFlag(boolean pPressed) {
	this.Pressed = pPressed;
}

/**
 * 组件是否按下 ,区别于pressed()方法,这里只设置标记
 * 
 * @return 是/否
 */
public boolean IsPressed() {
	return this.Pressed;
}

/**
 * 层坐标偏移 X
 */
protected int OffsetX = 0;

/**
 * 设置层坐标偏移 X
 * 
 * @param pOffset
 *            x
 */
public void setOffsetX(int pOffset) {
	this.OffsetX = pOffset;
}

/**
 * 获取层坐标偏移 X
 * 
 * @return x
 */
public int getOffsetX() {
	return this.OffsetX;
}

/**
 * 图层坐标偏移Y
 */
protected int OffsetY = 0;

/**
 * 设置图层坐标偏移Y
 * 
 * @param pOffset
 *            PY
 */
public void setOffsetY(int pOffset) {
	this.OffsetY = pOffset;
}

/**
 * 获得图层坐标偏移Y
 * @return y
 */
public int getOffsetY() {
	return this.OffsetY;
}

/**
 * Set name.
 * @param pName 名称
 */
public void setName(String pName) {
	this.Name = pName;
}

/**
 * 设置值
 * @param pValue 值
 */
public void setValue(Object pValue)
{
}

/**
 * 对象名称 
 */
protected String Name = null;

static String valueName = "Value";

/**
 * 返回名称
 * 
 * @return
 */
public String getName() {
	return this.Name;
}
/**
 * 返回值
 * @return 值
 */
public Object getValue()
{
	// The base class holds no value: this always returns null, and setValue stores nothing.
	return null;
}
/**
 * 剪贴板
 */
public static String Clipboard = "";

/**
 * 组件的属性是否能在触发回调
 */
protected boolean booAutoCallback = true;
public int iEvent = -100;
}
