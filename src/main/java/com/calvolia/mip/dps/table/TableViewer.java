/*
 * Turns the text children of an XML element into a grid of TableItem cells and paints it as rows
 * 20 pixels high. processData hands the element to a new thread, whose run calls setTableContent.
 * setTableContent runs the parse state machine, gathers per-column widths through OnItemGet and
 * OnLineGet, then sizes the table and sets isDataReady. Painting goes from prepaint through
 * drawRows, drawRow and drawRects to drawRect, reading the TableContent, ItemWidths, vectSpan and
 * freeze counts that the parse filled in.
 */
package com.calvolia.mip.dps.table;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import org.kxml.kdom.Element;

public class TableViewer implements Runnable {
	Image TableImage = null;
	private Vector TableContent = null;
	private int StartPositionX = 0;
	/**
	 * Starts one row above zero because drawRows adds 20 before drawing each row, so with no
	 * frozen rows row i is drawn at y = 20*i.
	 */
	private int StartPositionY = -20;
	int MaxWidth = 0;
	int MaxHeight = 0;
	int TableWidth = 0;
	int TableHeight = 0;
	public String Title = "";

	private String PromptString = "";
	private boolean isDataReady = false;
	private Element ele_table = null;

	/**
	 * 800x600 is only the size used before any data arrives; setTableContent replaces both values
	 * with the measured size. vectSpan must exist before the first parse, because OnItemGet reads
	 * it.
	 */
	public TableViewer() {
		TableWidth = 800;
		TableHeight = 600;
		vectSpan = new Vector();
	}

	public void paint(Graphics g) {
		prepaint(g);
	}

	int paintWidth = 0;
	int paintHeight = 0;
	public void  prepaint(Graphics g) {

		ComponentBase.setClip(0, 0, TableWidth + 1, TableHeight + 1, g);
		if (isDataReady) {
			g.setColor(Res.color_0);
			g.drawRect(0, 0, TableWidth, TableHeight);

			g.drawRect(0, 0, paintWidth, paintHeight);
			g.setColor(Res.color_255);

			g.fillRect(0, 0, paintWidth, paintHeight);

			//画表格项...

			int lines = TableContent.size();
			// drawRows starts at index freezeRows and the offset moves by the same amount, so each
			// drawn row keeps y = 20*index. For example, freezeRows 2 gives -20+40 = 20, and row 2
			// is drawn at 40.
			int tempOffsetY = StartPositionY + 20 * freezeRows;
			int paintLines = paintHeight / 20;

			int cols = 0;
			if (lines > 0) {
				// The column count comes from the first row and is used only for the blank filler
				// rows.
				Vector _temp = (Vector) TableContent.elementAt(0);
				cols = _temp.size();
			}

			if (lines > 0) {
				drawRows(g, freezeRows, lines, tempOffsetY);

			}
			// Filler rows appear only when paintHeight covers more than the parsed rows. After
			// setTableContent, paintHeight equals rows*20, so paintLines equals lines.
			if ((paintLines - lines) > 0) {

				tempOffsetY = lines * 20;
				for (int i = 0; i < paintLines - lines; i++) {
					tempOffsetY += 20;
					if (tempOffsetY >= 0)
						drawRow(g, StartPositionX, tempOffsetY, cols, null);
				}
			}
		}

		ComponentBase.restore(g);
	}

	/**
	 * pTop holds the previous row's y, and rows still above zero are skipped. Drawing returns
	 * after the first row whose bottom reaches TableHeight.
	 */
	private void drawRows(Graphics g, int pStart, int pEnd, int pTop) {
		for (int i = pStart; i < pEnd; i++) {
			pTop += 20;
			if (pTop >= 0) {

				Vector _temp = (Vector) TableContent.elementAt(i);
				drawRow(g, StartPositionX, pTop, _temp.size(), _temp);
				if (pTop + 20 >= TableHeight)
					return;

			}

		}

	}

	/**
	 * Non-frozen columns are drawn first, shifted right by temp. Frozen columns are then drawn
	 * from x=0 so they cover anything shifted under them, and a line at x=temp marks the boundary
	 * below the first row.
	 */
	private void drawRow(Graphics pG, int pOffSetX, int pOffSetY, int pRowSize,
			Vector pVect) {
		int start_x = pOffSetX + temp;

		//		画非冻结列
		drawRects(pG, freezeCols, pRowSize, start_x, pOffSetY, pRowSize, pVect);

		start_x = 0;

//		画冻结列
		drawRects(pG, 0, freezeCols, start_x, pOffSetY, pRowSize, pVect);

		//画分隔线
		pG.drawLine(temp, 20, temp, TableHeight);
	}

	/**
	 * Returns at once. Until the thread finishes setTableContent, paint draws nothing.
	 */
	public void processData(Element pEle) {		
		ele_table = pEle;
		Thread _t = new Thread(this);
		_t.start();
		_t = null;
	}

	/**
	 * Column and row indices of the highlighted cell; -1 matches no cell.
	 */
	int table_x = -1;
	int table_y = -1;

	/**
	 * Parser states. LE has the same value as LS and CE the same as CS, so after a newline the
	 * machine is back in the line-start state.
	 */
	private static final int LS = 10;
	private static final int LAS = 11;
	private static final int LAC = 12;
	private static final int LAE = 13;

	private static final int CS = 20;
	private static final int CAS = 21;
	private static final int CAC = 22;
	private static final int CAE = 23;
	private static final int CC = 24;
	private static final int CE = 20;

	private static final int LE = 10;
	private static final int END = -1;

	/**
	 * pStartPos becomes each cell's right edge once its width is added, so a cell's left edge is
	 * pStartPos minus that width.
	 */
	private void drawRects(Graphics pG, int pStartCol, int pEndCol,
			int pStartPos, int pOffSetY, int pRowSize, Vector pVect) {
		int lastRectWidth;
		for (int i = pStartCol; i < pEndCol; i++) {
			pStartPos += ItemWidths[i];

			TableItem _ti = null;
			if (pVect == null) {
				_ti = new TableItem();
				_ti.coord_x = i;
				// Blank rows get their row index from y; for example, y 120 gives row 5.
				_ti.coord_y = pOffSetY / 20 - 1;
			} else {
				_ti = (TableItem) pVect.elementAt(i);
			}

			int pBackColor = 16777215;
			// A cell in a frozen row or frozen column gets the frozen background. The row index is
			// derived from y in the same way.
			if (((pOffSetY / 20 - 1 >= 0 && (pOffSetY / 20 - 1) < freezeRows) || (i >= 0 && i < freezeCols))) {
				pBackColor = 0x9AD4FF;

			}

			// Every cell whose span rectangle contains the selected cell is highlighted, so a
			// spanning cell lights up when any cell under it is selected.
			if (table_x >= _ti.coord_x
					&& table_x < _ti.coord_x + _ti.colSpan
					&& table_y >= _ti.coord_y
					&& table_y < _ti.coord_y + _ti.rowSpan) {
				pBackColor = 0xFF00;
			}

			lastRectWidth = ItemWidths[i];

			// A spanning cell is as wide as the columns it covers. In the last column it stretches
			// to TableWidth minus its left edge; for example, TableWidth 300 and left 250 give 50.
			if (_ti.colSpan != 1 || _ti.rowSpan != 1) {

				int cellWidth = 0;
				for (int j = 0; j < _ti.colSpan; j++) {
					cellWidth += ItemWidths[i + j];
				}
				lastRectWidth = cellWidth;
				if (i == pRowSize - 1) {
					lastRectWidth = TableWidth - pStartPos + ItemWidths[i];
				}

				drawRect(pG, _ti, pStartPos - ItemWidths[i], pOffSetY,
						lastRectWidth, 20 * _ti.rowSpan, pBackColor);
			} else {

				// Plain cells covered by an earlier span are not painted, so they do not overwrite
				// the span's block.
				if (!_ti.isSpaned) {
					if (i == pRowSize - 1) {
						lastRectWidth = TableWidth - pStartPos + ItemWidths[i];
					}
					drawRect(pG, _ti, pStartPos - ItemWidths[i], pOffSetY,
							lastRectWidth, 20, pBackColor);
				}
			}

			// Stops after the first cell whose right edge passes TableWidth.
			if (pStartPos > TableWidth)
				break;

		}

	}

	/**
	 * Only the left and top borders are drawn; the neighbouring cells supply the rest. Text starts
	 * 4 pixels below the top and is limited to the cell width.
	 */
	private void drawRect(Graphics g, TableItem pItem, int pLeft, int pTop,
			int pWidth, int pHeight, int pColor) {

		ComponentBase.setClip(pLeft, pTop, pWidth, pHeight, g);
		g.setColor(Res.getColor(pColor));
		g.fillRect(pLeft, pTop, pWidth, pHeight);
		g.setColor(Res.color_0);
		g.drawLine(pLeft, pTop + 1, pLeft, pTop + pHeight);
		g.drawLine(pLeft, pTop, pLeft + pWidth, pTop);

		pItem.paintString(g, pLeft, pTop + 4, pWidth);

		ComponentBase.restore(g);
	}

	public void setTableContent(Element pEle) {

		TableContent = new Vector();
		try {
			parse(pEle);
		} catch (Throwable ex) {
			ex.printStackTrace();
			System.gc();
			ItemWidths = new int[0];
		}
		MaxWidth = 0;
		MaxHeight = 0;
		if (ItemWidths == null)
			ItemWidths = new int[0];
		for (int i = 0; i < ItemWidths.length; i++)
			MaxWidth += ItemWidths[i];

		// This is always a multiple of 20, so only the width is rounded up, for example 135 to
		// 140.
		MaxHeight = TableContent.size() * 20;

		if (MaxHeight % 20 != 0) {
			MaxHeight = MaxHeight / 20 * 20 + 20;
		}

		if (MaxWidth % 20 != 0) {
			MaxWidth = MaxWidth / 20 * 20 + 20;
		}
		paintWidth = MaxWidth;
		paintHeight = MaxHeight;
		TableWidth = paintWidth;
		TableHeight = paintHeight;
		// Set after all sizes are final, because prepaint draws only once this flag is true.
		isDataReady = true;

	}

	// 当获得一个TableItem时
	// 在这里计算每一列的最大值
	public void OnItemGet(Vector pVector, TableItem pItem) {

		// The position is taken from the count of cells already in the row and the count of rows
		// already stored. isSpaned is checked before the item is registered, so a span never marks
		// itself.
		pItem.coord_x = pVector.size();
		pItem.coord_y = TableContent.size();
		pItem.isSpaned = InRowSpanRect(pItem);

		pVector.addElement(pItem);

		if (pItem.rowSpan > 1 || pItem.colSpan > 1) {
			vectSpan.addElement(pItem);
		}

		// Cells with colSpan above 1 count as width 0, so spanning text does not widen its first
		// column.
		int ItemWidth = 0;
		//不计算colspan的长度
		if (pItem.colSpan == 1)
			ItemWidth = pItem.getLength();

		// The width array starts with 20 columns and grows by 10 when a row has more cells.
		if (ItemWidths == null) {
			ItemWidths = new int[20];
			ItemIndex = 0;
		} else if (ItemIndex >= ItemWidths.length) {
			int[] _temp = new int[ItemWidths.length + 10];
			System.arraycopy(ItemWidths, 0, _temp, 0, ItemWidths.length);
			ItemWidths = null;
			ItemWidths = _temp;
			_temp = null;
		}
		// The stored width includes 10 of padding but is compared with the raw length. A length of
		// 50 stores 60; a later 55 leaves 60, and 65 stores 75.
		if (ItemWidth > ItemWidths[ItemIndex]) {
			ItemWidths[ItemIndex] = ItemWidth + 10;
		}
		ItemIndex++;

	}

	/**
	 * True when any span registered so far covers the item's column and row.
	 */
	private boolean InRowSpanRect(TableItem pItem) {
		TableItem ti;
		boolean isIn = false;
		for (int i = 0; i < vectSpan.size(); i++) {
			ti = (TableItem) vectSpan.elementAt(i);
			if (pItem.coord_x >= ti.coord_x
					&& pItem.coord_x < ti.coord_x + ti.colSpan
					&& pItem.coord_y >= ti.coord_y
					&& pItem.coord_y < ti.coord_y + ti.rowSpan) {
				isIn = true;
			}
		}
		return isIn;

	}

	// 当获得一行数据时
	public void OnLineGet(Vector pVector, Vector pAttribute) {

		// ItemIndex is reset so the next row's cells are measured from column 0.
		TableContent.addElement(pVector);
		ItemIndex = 0;
	}

	private int STATE_PARSE = LS;

	private TableItem tableItem = null;

	private int[] ItemWidths = null;
	private int ItemIndex = 0;


	private void parse(Element pTable) {

		ItemWidths = null;;
		ItemIndex = 0; // 每行存放数据的索引,每接到一行数据后,这个索引就恢复为0
		STATE_PARSE = LS;
		if (TableContent == null)
			TableContent = new Vector();
		else {
			TableContent.removeAllElements();
		}
		Element table = pTable;

		StringBuffer sb = null;

		Vector LineAttribute = new Vector();
		Vector Line = new Vector();

		for (int i = 0; i < table.getChildCount(); i++) {
			Object _obj = table.getChild(i);
			if (_obj instanceof String) {
				String _temp = (String) _obj;

				// The first chunk's leading CRLF is dropped, whitespace-only chunks are skipped,
				// and '\r' is ignored everywhere.
				if (i == 0 && _temp.startsWith("\r\n")) {
					_temp = _temp.substring(2);
				}

				if (_temp.trim().equals(""))
					continue;
				for (int j = 0; j < _temp.length(); j++) {
					char iCh = _temp.charAt(j);
					if (iCh == '\r')
						continue;
					if (iCh == -1) {
						STATE_PARSE = END;
					}
					switch (STATE_PARSE) {
					// At line start, '@' begins bracketed line attributes and '|' opens the first
					// cell. Any other character is reported and ignored.
					case LS:
						switch (iCh) {
						case '@':
							STATE_PARSE = LAS;
							break;
						case '|':
							STATE_PARSE = CS;
							tableItem = new TableItem();
							break;
						default:
							ERRORxERROR(STATE_PARSE, iCh);
							break;
						}
						break;
					case LAS:
						switch (iCh) {
						case '[':
							STATE_PARSE = LAC;
							sb = new StringBuffer();
							break;
						default:
							ERRORxERROR(STATE_PARSE, iCh);
							break;
						}
						break;
					// Text up to ']' is stored as one line attribute, and further bracket groups
					// may follow.
					case LAC:
						switch (iCh) {
						case ']':
							STATE_PARSE = LAE;
							LineAttribute.addElement(sb.toString());
							sb = null;
							break;
						default:
							sb.append(iCh);
							break;
						}
						break;
					case LAE:
						switch (iCh) {
						case '[':
							STATE_PARSE = LAC;
							sb = new StringBuffer();
							break;
						case '|':
							STATE_PARSE = CS;
							tableItem = new TableItem();
							break;
						default:
							ERRORxERROR(STATE_PARSE, iCh);
							break;
						}
						break;
					// After '|', another '|' emits an empty cell, so "|a||b|\n" gives a, empty, b.
					// '@' begins cell attributes, '\n' closes the row, and any other character
					// starts content.
					case CS:
						switch (iCh) {
						case '|':
							STATE_PARSE = CS;
							OnItemGet(Line, new TableItem());
							break;
						case '@':
							STATE_PARSE = CAS;
							break;
						case '\n':
							STATE_PARSE = LE;
							OnLineGet(Line, LineAttribute);
							Line = new Vector();
							LineAttribute = new Vector();
							break;

						default:
							tableItem = new TableItem();
							sb = new StringBuffer();
							sb.append(iCh);
							STATE_PARSE = CC;
							break;
						}
						break;
					case CAS:
						switch (iCh) {
						case '[':
							STATE_PARSE = CAC;
							sb = new StringBuffer();
							break;
						default:
							ERRORxERROR(STATE_PARSE, iCh);
							break;
						}
						break;
					case CAC:
						switch (iCh) {
						case ']':
							STATE_PARSE = CAE;
							tableItem.setAttribute(sb.toString());
							sb = null;
							break;
						default:
							sb.append(iCh);
							break;
						}
						break;
					// After a cell attribute, '|' closes the cell with no text, and any other
					// character starts its content.
					case CAE:
						switch (iCh) {
						case '[':
							STATE_PARSE = CAC;
							sb = new StringBuffer();
							break;
						case '|':
							STATE_PARSE = CS;
							OnItemGet(Line, tableItem);
							tableItem = new TableItem();
							break;
						default:
							STATE_PARSE = CC;
							sb = new StringBuffer();
							sb.append(iCh);
							break;
						}
						break;
					// Content runs to the next '|', newlines included. Text containing '\n' is
					// split by Util.Token before it is added.
					case CC:
						switch (iCh) {
						case '|':
							STATE_PARSE = CS;
							String s = sb.toString();
							int ind = s.indexOf("\n");
							if (ind == -1) {
								tableItem.add(s);
							} else
								tableItem.add(Util.Token(s, "\n"));
							sb = null;
							OnItemGet(Line, tableItem);
							tableItem = new TableItem();
							break;
						default:
							sb.append(iCh);
							break;
						}
					}
				}
			} else if (_obj instanceof Element) {
				// An Element child adds its first child's text to the current cell as a
				// StringItem. It is ignored before any cell exists, and a failure to read it is
				// dropped.
				if (tableItem == null)
					continue;
				Element _ele = (Element) _obj;
				try {
					String _temp = (String) _ele.getChild(0);
					StringItem _si = new StringItem(_temp);
					tableItem.add(_si);

				} catch (Exception e) {
				}
			}
		}
		// The last row is flushed even without a trailing '\n'.
		if (Line != null && !Line.isEmpty()) {
			OnLineGet(Line, LineAttribute);
		}
	}

	/**
	 * Prints the state and the character code; for example, 'A' at line start gives "ERROR:10-65".
	 */
	public void ERRORxERROR(int CODE, int CODE2) {
		System.out.print("ERROR:");
		System.out.print(CODE);
		System.out.print('-');
		System.out.println(CODE2);
	}

	Vector vectSpan;
	int freezeRows = 0;
	int freezeCols = 0;
	int temp = 0;

	/**
	 * Runs on the thread started by processData, using the element stored there.
	 */
	public void run() {
		setTableContent(ele_table);
	}
}
