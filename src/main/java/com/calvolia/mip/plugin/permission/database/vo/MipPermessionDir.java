/*
 * Plain holder pairing a category id and a permission id with a list of directory strings; fields
 * start null and are set only through the setters.
 */
package com.calvolia.mip.plugin.permission.database.vo;

import java.util.ArrayList;

public class MipPermessionDir {

	private String cateid ;
	private String perid ;
	private ArrayList<String> dirlist ;
	public String getCateid() {
		return cateid;
	}
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
	public String getPerid() {
		return perid;
	}
	public void setPerid(String perid) {
		this.perid = perid;
	}
	public ArrayList<String> getDirlist() {
		return dirlist;
	}
	public void setDirlist(ArrayList<String> dirlist) {
		this.dirlist = dirlist;
	}
}
