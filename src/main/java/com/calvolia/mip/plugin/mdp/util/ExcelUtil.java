/*
 * Writes an XML table of tr and td elements to a one-sheet .xls file named xlsName under the
 * install directory's mdp/temp folder, using the JXL library. The String overload parses the XML
 * and hands the root element to the Element overload.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.mip.config.ServerConfig;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ExcelUtil {
	
	/**
	 * @Description: 将table的Xml内容转换为excel的内容
	 * @param table
	 * @param xlsName
	 */
	public static void TableToExcel(String table, String xlsName){
		Element elemTable=null;
		try {
			elemTable=DocumentHelper.parseText(table).getRootElement();
		} catch (DocumentException e) {
			// A parse error is printed and leaves elemTable null, so the other overload returns
			// without writing a file.
			e.printStackTrace();
		}
		TableToExcel(elemTable, xlsName);
	}
	
	/**
	 * @Description: 将xml的内容转换为xls文件内容
	 * @param elemTable
	 * @param xlsName
	 */
	public static void TableToExcel(Element elemTable, String xlsName){
		if (elemTable==null)
			return;
		try
		{
			WritableWorkbook book=Workbook.createWorkbook(new File(ServerConfig.installdir+"/mdp/temp/"+xlsName));//打开Excel文件
			WritableSheet sheet=book.createSheet("sheet1",0);//打开Sheet
			//循环Table中的每个Tr，获取该tr的内容
			List<Element> listTr=elemTable.selectNodes("/table/tr");
			int rows=0;
			for (Element elemTr:listTr)
			{
				//循环Tr中的每个Td，获取该TD的内容
				List<Element> listTd=elemTr.selectNodes("td");
				//初始化偏移量
				int cols=0;
				for (Element elemTd:listTd)
				{
					//写内容
					Label label=new Label(cols,rows,elemTd.getText());
					//写单元格
					sheet.addCell(label);
					cols+=1;
				}
				rows+=1;
			}
			//写文件
			book.write();
			//关闭文件
			book.close();
		}catch(Exception e){
			System.out.println(e);
		}
	}
}
