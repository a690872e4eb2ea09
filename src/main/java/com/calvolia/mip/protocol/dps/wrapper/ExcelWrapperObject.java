/*
 * Reads the workbook with jxl and renders each cell of the chosen sheet as its displayed contents
 * in a bordered table; the workbook is closed afterwards whatever happens.
 */
package com.calvolia.mip.protocol.dps.wrapper;

import java.io.File;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.dom4j.Document;
import org.dom4j.Element;

import com.calvolia.mip.protocol.dps.exception.SFPException;

/**
 * One sheet of an Excel 97 workbook as an MSC table, headed by a link to each other sheet.
 */
public class ExcelWrapperObject extends SFPWrapperObject {

	private Document excelFormDocument;

	/**
	 * page picks the sheet (1 = first; out of range gives the nearest). action is the request's
	 * query (action and its parameters) that the sheet links repeat with another page.
	 */
	public ExcelWrapperObject(File xls, int page, String action) throws SFPException {
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(xls);
			Sheet[] sheets = wb.getSheets();
			if (sheets.length == 0)
				throw new SFPException("no sheet in " + xls.getName());
			// Clamps the page into 1 to the sheet count, then makes it 0-based: with 3 sheets,
			// page 7 gives index 2 and page 0 gives index 0.
			int index = Math.max(1, Math.min(page, sheets.length)) - 1;
			excelFormDocument = DocWrapperObject.createPage();
			Element body = excelFormDocument.getRootElement().element("body");
			// Dropping earlier page parameters keeps each link carrying exactly one page, instead
			// of adding another on every click.
			String query = action == null ? "" : action.replaceAll("&page=[^&]*", "");
			// A workbook with a single sheet gets no sheet bar at all.
			for (int i = 0; i < sheets.length && sheets.length > 1; i++) {
				if (i == index)
					body.addElement("span").addText("[" + sheets[i].getName() + "]");
				else
					body.addElement("a").addAttribute("href", "?action=" + query + "&page=" + (i + 1)).addText(sheets[i].getName());
				body.addText(" ");
			}
			Element table = body.addElement("table").addAttribute("border", "1");
			Sheet sheet = sheets[index];
			for (int r = 0; r < sheet.getRows(); r++) {
				Element tr = table.addElement("tr");
				Cell[] cells = sheet.getRow(r);
				// A row can return fewer cells than the sheet's column count, so the missing cells
				// are padded with empty td elements to keep the table rectangular.
				for (int c = 0; c < sheet.getColumns(); c++) {
					tr.addElement("td").addText(c < cells.length ? cells[c].getContents() : "");
				}
			}
		} catch (SFPException e) {
			throw e;
		} catch (Exception e) {
			throw new SFPException("cannot read workbook " + xls.getName() + ": " + e.getMessage(), e);
		} finally {
			if (wb != null)
				wb.close();
		}
	}

	public Document getExcelFormDocument() {
		return excelFormDocument;
	}
}
