/*
 * Rewrites a dom4j page document before it is sent to a WAP client. resolve is the entry point: it
 * picks a chain of handlers by the object's MscType, stores a clone of the result back into the
 * WapObject, and calls itself again while WapUtil.isNeedHandle reports more work. Form pages pass
 * through onload scripts, date/time, fileset icons, login attributes, tree numbering, link actions
 * and a version-specific widget conversion; server messages are run as scripts and then resolved
 * as new content. The session carries state between requests: "TREE" holds the numbered tree that
 * handleTreeNode later extends, and "imageView" keeps the converted image view page. The other
 * public methods are separate passes over a finished document.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.plugin.wap.object.MscType;
import com.calvolia.mip.plugin.wap.object.WapObject;
import com.calvolia.mip.plugin.wap.object.WapScript;
import com.calvolia.mip.plugin.wap.object.WapServerMsg;
import com.calvolia.mip.plugin.wap.util.WapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class  WapResolveUtil {	
	/**
	 * The type and docReturn arguments are overwritten at once from obj, so callers' values for
	 * them are ignored. isFirst limits image view and table conversion to the first pass over a
	 * content, so the recursive passes started below do not convert the same document twice.
	 */
	public static Document resolve(WapObject obj,HttpServletRequest request,HttpServletResponse response,HttpSession session,
								 	MscType type,Document docReturn,boolean isFirst){
		docReturn = obj.getWapContent();
		type = obj.getObjectType();
		
		if(type == MscType.Form)
		{
			docReturn=handleOnload(request,response,session,docReturn);
			docReturn=handleDateTime(docReturn);
			docReturn=handleFileset(docReturn);
			docReturn=handleLogin(docReturn,session);
			docReturn = handleTree(request,response,session,docReturn);
			docReturn = handleA(request,response,session,docReturn);
			// WML 1.1 output gets radio and checkbox inputs turned into select lists, WAP 2.0
			// output gets listbox rendering, and any other version gets neither.
			if(obj.getVersion()=="wap11")
				docReturn=handleRadioOrCheckboxForWML(docReturn);
			
			if(obj.getVersion()=="wap20")
				docReturn = handleListBox(request,response,session,docReturn);
		} 
		else if(type == MscType.ServerMsg){	
				// obj is replaced by the WapServerMsg, so the storing and recursion that follow
				// act on the new object and its type, not the original one.
				obj = handleServerMsg(docReturn,obj.getAppid());	
				docReturn = WapScriptUtil.handleScript(obj,response,request,session,docReturn);
			if(docReturn != null){
				obj.putWapContent((Document)docReturn.clone());
				// The script's output is resolved as a fresh first pass, so an image view or table
				// it produces is still converted.
				docReturn = resolve(obj,request,response,session,type,docReturn,true);
			}
		}else if(type == MscType.ImageView){
			if(isFirst){
				docReturn = handleImageView(docReturn,request);
				// Storing a clone keeps the session copy unchanged by the later passes that edit
				// docReturn.
				session.setAttribute("imageView",(Document)docReturn.clone());
			}
		}else if(type == MscType.Table){
			if(isFirst){
				docReturn = WapTableUtil.transferMscTableToWapTable(docReturn);
			}
		}else if(type == MscType.TreeNode){
			docReturn = handleTreeNode(request,response,session,docReturn);
		}
		
		// A clone is stored so the object's content does not change when the returned document is
		// edited further.
		if(docReturn != null)
			obj.putWapContent((Document)docReturn.clone());
		
		// Recursion ends only when isNeedHandle turns false; these passes run with isFirst false.
		if(WapUtil.isNeedHandle(docReturn,null)){
			docReturn = resolve(obj,request,response,session,type,docReturn,false);
		}
		
		return docReturn;
	}
	
	/**
	 * Replaces each checkbox with a two-option select and each radio group with one select whose
	 * options are the group's radios, then removes the inputs. A group ends where the next radio
	 * in document order has a different name, so radios of one group must be adjacent.
	 */
	public static Document handleRadioOrCheckboxForWML(Document doc){
		if(doc !=null){
			Hashtable ht =new Hashtable();
			// Both lists are taken before any edit, so removing inputs later does not change them.
			List<Element> listRadio = doc.getRootElement().selectNodes("//input[@type='radio']");
			List<Element> listCheckbox = doc.getRootElement().selectNodes("//input[@type='checkbox']");
			if(listCheckbox !=null){
				for(int i=0;i<listCheckbox.size();i++){

					Element elemCheckbox =listCheckbox.get(i);
					String checkName = elemCheckbox.attributeValue("name");
					String checkValue=elemCheckbox.attributeValue("value");	
					String checkCaption=elemCheckbox.attributeValue("caption");	

					if(checkCaption==null)
						checkCaption="";
					
					boolean selected=false;
					// Only the literal value "true" counts as checked.
					if(elemCheckbox.attributeValue("checked")!=null&&"true".equals(elemCheckbox.attributeValue("checked")))
						selected = true;
					Element elemSelect = DocumentHelper.createElement("select");
					elemSelect.addAttribute("name", checkName);
					elemSelect.addAttribute("caption", checkCaption);
					// The select is placed as a direct child of body, or of the root without a
					// body; when the checkbox is nested deeper, indexOf gives -1 and the select is
					// built but not attached to the document.
					Element elemBbody = (Element)doc.selectSingleNode("//body");
					if(elemBbody == null) {
						elemBbody = doc.getRootElement();
					}
					List elements = elemBbody.content();
	
					int index = elements.indexOf(listCheckbox.get(i));
					if(index > -1) {
						elements.add(index,elemSelect);
						elemBbody.setContent(elements);
					}
					
					Element elemOption = elemSelect.addElement("option");
					Element elemOption1 = elemSelect.addElement("option");
					
					// A checked checkbox with a value puts its value option first so the select
					// starts on it; otherwise the empty option leads. Example: checked="true"
					// value="7" gives options "7" then "".
					if(!StringUtils.isEmpty(checkValue)&&selected){
						elemOption.addAttribute("value", checkValue);
						elemOption.setText("是");
						elemOption1.addAttribute("value", "");
						elemOption1.setText("否");												
					}else{
						elemOption.addAttribute("value", "");
						elemOption.setText("否");	
						elemOption1.addAttribute("value", checkValue);
						elemOption1.setText("是");							
					}

					// Removal comes after the insert at the checkbox's index, so the select takes
					// the checkbox's place.
					elemCheckbox.getParent().remove(listCheckbox.get(i));

 				}
			}
			
			if(listRadio !=null){
				// size mirrors listTemp's size; the inner loop below runs exactly once, so both
				// branches simply append the radio.
				int size=0;
				List<Element> listTemp = new ArrayList<Element>();
				for(int i=0;i<listRadio.size();i++){
					Element elemRadio =listRadio.get(i);
					String radioName = elemRadio.attributeValue("name");
					String radioValue=elemRadio.attributeValue("value");	
					String radioCaption=elemRadio.attributeValue("caption");	
					if(radioCaption==null)
							radioCaption="";
					// A checked radio creates its group's select at once with its own option first
					// and records the name in ht, so the group's other radios are appended to that
					// select. Example: a1 unchecked, a2 checked, b1 unchecked: a1 is queued, a2
					// creates select "a", the flush at the group end appends a1 to it; b1 is
					// queued and then creates select "b" with a blank option first.
					if(elemRadio.attributeValue("checked")!=null&&"true".equals(elemRadio.attributeValue("checked"))){
					
						Element elemSelect = DocumentHelper.createElement("select");
						
						elemSelect.addAttribute("name", radioName);
						Element elemBbody = (Element)doc.selectSingleNode("//body");
						if(elemBbody == null) {
							elemBbody = doc.getRootElement();
						}
						List elements = elemBbody.content();
						// The select is inserted before the first radio of that name found in
						// body's direct content.
						List listRadioByName=doc.selectNodes("//input[@type='radio' or @type='Radio' and @name='"+radioName+"']");		
						int index = elements.indexOf(listRadioByName.get(0));
						
	
						if(index > -1) {
							elements.add(index,elemSelect);
							elemBbody.setContent(elements);
						}
	
						Element elemOption = elemSelect.addElement("option");
	
						if(StringUtils.isNotEmpty(radioValue))
							elemOption.addAttribute("value", radioValue);
						elemOption.setText(radioCaption);	
						ht.put(radioName,radioName);
						elemRadio.getParent().remove(elemRadio);
					}else{
						// Unchecked radios wait in listTemp until their group ends.
						if(size!=0){
							for(int w=size;w<size+1;w++){
								listTemp.add(w,elemRadio);
							}
						}else{
							listTemp.add(0,elemRadio);
						}
						size=listTemp.size();	
					}
					// last radio of a group: turn the collected unchecked radios into options
					if( i+1==listRadio.size()||!listRadio.get(i+1).attributeValue("name").equals(radioName)){

						for(int j=0;j<listTemp.size();j++){
							Element elemRadio1 =listTemp.get(j);
							String radioName1 = elemRadio1.attributeValue("name");
							String radioValue1=elemRadio1.attributeValue("value");
							String radioCaption1=elemRadio1.attributeValue("caption");	
							if(radioCaption1==null)
								radioCaption1="";
							
							// With no checked radio in the group, the first queued radio creates
							// the select with a leading blank option; its name goes into ht, so
							// the rest of the queue takes the else branch.
							if(!ht.containsKey(radioName1)){							
								Element elemSelect = DocumentHelper.createElement("select");
								elemSelect.addAttribute("name", radioName1);
								Element elemBbody = (Element)doc.selectSingleNode("//body");
								if(elemBbody == null) {
									elemBbody = doc.getRootElement();
								}
								List elements = elemBbody.content();
								List listRadioByName=doc.selectNodes("//input[@type='radio' or @type='Radio' and @name='"+radioName1+"']");		
								int index = elements.indexOf(listRadioByName.get(0));
								
			
								if(index > -1) {
									elements.add(index,elemSelect);
									elemBbody.setContent(elements);
								}		
								
								Element elemOptionNull = elemSelect.addElement("option");
								Element elemOption = elemSelect.addElement("option");
								
								if(StringUtils.isNotEmpty(radioValue1)){
									elemOptionNull.setText("");									
									elemOption.addAttribute("value", radioValue1);
								}
								elemOption.setText(radioCaption1);	
								elemRadio1.getParent().remove(elemRadio1);
								ht.put(radioName1,radioName1);
								size=0;
							}else{
								// The select is found by name anywhere in the document; a radio
								// without a value gets the value "1".
								Element elemSelect =(Element)doc.selectSingleNode("//select[@name='"+(String)radioName1+"']");
								if(elemSelect !=null){
									Element elemOption = elemSelect.addElement("option");
									if(StringUtils.isEmpty(radioValue1))
										elemOption.addAttribute("value", "1");
									else
										elemOption.addAttribute("value", radioValue1);
									elemOption.setText(radioCaption1);		
									elemRadio1.getParent().remove(elemRadio1);
									size=0;
								}
							}
							// After the last queued radio the queue is emptied for the next group.
							if(j==listTemp.size()-1){
								listTemp=null;
								listTemp= new ArrayList<Element> ();
							}
						}
					}
				}
				return doc;
			}	
		}	
		return doc;
	}	
	
	/**
	 * Reads the onload attribute of a body directly under the msc root, wraps it in a script
	 * element and, when WapScript reports the script complete, runs its action list through
	 * WapScriptUtil.executeScript, whose returned document replaces docReturn. A missing or empty
	 * onload, or an incomplete script, returns the document unchanged.
	 */
	public static Document handleOnload(HttpServletRequest request,
			HttpServletResponse response,HttpSession session,Document docReturn) {
		Element elemBody = (Element) docReturn.getRootElement()
				.selectSingleNode("/msc/body");
		if (elemBody != null) {
			if (elemBody.attributeValue("onload") != null) {
				String onload = elemBody.attributeValue("onload");
				if (StringUtils.isNotEmpty(onload)) {
					Element elemScript = DocumentHelper.createElement("script");
					elemScript.setText(onload.trim());
					WapScript script = new WapScript(
							elemScript.createCopy());
					if (script != null) {
						if (script.isFull()) {
							List<String> nextAction = script.getWapScript();
							docReturn = WapScriptUtil.executeScript(nextAction,request,response,session,docReturn);
							nextAction = null;
						}
						script = null;
					}
					elemScript = null;
					script = null;
				}
				onload = null;
			}
		}

		elemBody = null;
		
		return docReturn;
	}
	
	/**
	 * For each a element with an onclick, the text after the first colon is parsed as a script
	 * and, when complete, its string form is written to the action attribute. Without a colon,
	 * indexOf gives -1 and the whole text is used; "javascript:go()" becomes "go()".
	 */
	public static Document handleA(HttpServletRequest request,
			HttpServletResponse response,HttpSession session,Document docReturn){
		List<Element> elemAs = docReturn.getRootElement().selectNodes("//a");
		Element elemA = null;
		if(elemAs != null && elemAs.size() > 0){
			for(int i = 0;i < elemAs.size();i++){
				elemA = elemAs.get(i);
				if(elemA != null && elemA.attributeValue("onclick") != null){
					String onclick = elemA.attributeValue("onclick");
					if(StringUtils.isNotEmpty(onclick))
					{
						onclick = onclick.substring(onclick.indexOf(":") + 1);
						Element elemScript = DocumentHelper.createElement("script");
						elemScript.setText(onclick.trim());
						WapScript script = new WapScript(elemScript.createCopy());
						if (script != null) {
							if (script.isFull()) {
								elemA.addAttribute("action", script.getWapScriptAsString(new StringBuffer()));
							}
							script = null;
						}
						elemScript = null;
					}
					onclick = null;
				}
			}
		}

		elemAs = null;
		
		return docReturn;
	}
	
	/**
	 * The incoming document holds the child treeitems loaded for one node. They are copied into
	 * the tree stored in the session under "TREE", below the treeitem whose nid matches the
	 * tree_nid request parameter. The return value is always that session tree, or null when none
	 * is stored; the incoming document itself is never returned.
	 */
	public static Document handleTreeNode(HttpServletRequest request,
			HttpServletResponse response,HttpSession session,Document docReturn){
		// The incoming children are read before docReturn is replaced by the session tree.
		List<Element> listTreeItem  = docReturn.getRootElement().elements();
		// Edits below act on the object held in the session itself, so they persist even on paths
		// that return without calling handleTree.
		docReturn=(Document)session.getAttribute("TREE");
		if(docReturn!=null){
			String nid = WapUtil.getRequestParameter(request, "tree_nid");

			// a quote would break out of the XPath literal
			if(StringUtils.isNotEmpty(nid) && nid.indexOf('\'') < 0){

				Node node = docReturn.selectSingleNode("//treeitem[@nid = '"+nid+"']");
	
				if(node != null){
					Element elem = (Element)node;

					List<Element> listTreeItem_old = elem.elements();
	
					// Removing index 0 listSize times empties the node, since dom4j's elements()
					// list is backed by the element.
					if(listTreeItem_old != null&&listTreeItem_old.size()>0){
						int listSize = listTreeItem_old.size();
						for(int i = 0 ;i < listSize ;i ++)
							listTreeItem_old.remove(0);
					}
					// The url is kept under childurl_bak while childurl is removed from the node.
					if(elem.attributeValue("childurl")!=null) {
						elem.addAttribute("childurl_bak", elem.attributeValue("childurl"));
						elem.remove(elem.attribute("childurl"));
					}
					if(listTreeItem != null&&listTreeItem.size()>0){
							for(Element elemTreeItem : listTreeItem){
							if(elemTreeItem != null && elemTreeItem.getName().equals("treeitem")){
								elem.add(elemTreeItem.createCopy());
							}
						}
						// handleTree renumbers every treeitem, as the added items shift document
						// order, and stores a fresh clone as "TREE".
						docReturn = handleTree(request,response,session,docReturn);
						return docReturn;
					}
	
				}
			}
		}
		return docReturn;
	}

	/**
	 * For each listbox, builds a div through WapListBoxUtil and appends a copy of the result
	 * inside a new new_listbox child of that listbox. Returns the same document, edited in place.
	 */
	public static Document handleListBox(HttpServletRequest request,
			HttpServletResponse response,HttpSession session,Document docReturn){		
		if(docReturn!=null){
			List listBox = docReturn.getRootElement().selectNodes("//listbox");
			
			if(listBox!=null&&listBox.size()>0){
				Element elemResult = DocumentHelper.createElement("listboxs");
				Element elemListBox=null;
				Element elem=null;
				for(int i=0;i<listBox.size();i++){
					elemListBox = (Element)listBox.get(i);
					if(elemListBox!=null){
						elemResult=elemResult.addElement("div");
						
						// Only visible="false" hides the div; any other value or no attribute
						// leaves it shown at full width.
						if(elemListBox.attributeValue("visible")!=null&&"false".equals(elemListBox.attributeValue("visible"))){
							elemResult.addAttribute("style", "width:100%;display:none;");
						}else{
							elemResult.addAttribute("style", "width:100%");
						}
						elemResult =WapListBoxUtil.HandleListBox(elemListBox.createCopy(),elemResult,session);
						// getUniquePath gives an indexed path, so this finds this listbox itself.
						elem=(Element)docReturn.getRootElement().selectSingleNode(elemListBox.getUniquePath());
						if(elem!=null){
							Element new_listbox=elem.addElement("new_listbox");
							// A copy is added so the built element is not attached in two places.
							new_listbox.add(elemResult.createCopy());		
						}
					}
				}
				return docReturn;
			}		
		}
		return docReturn;
	}

		
	/**
	 * A missing or empty handle attribute on the root counts as "true"; only "true", in any case,
	 * enables the pass. Each tree or combotree directly under /msc/body gets its items numbered,
	 * and a clone of the whole document is stored as "TREE" for handleTreeNode.
	 */
	public static Document handleTree(HttpServletRequest request,
			HttpServletResponse response,HttpSession session,Document docReturn) {
		
		if(docReturn != null){
			String needHandle = docReturn.getRootElement().attributeValue("handle");
			if (StringUtils.isEmpty(needHandle))
			{
				needHandle = "true";
			}
			if("true".equalsIgnoreCase(needHandle)) {
			
				List<Element> listTree = docReturn.selectNodes("/msc/body/child::*[name() = 'tree' or name()='combotree']");

				for(Element elemTree : listTree){
					if(elemTree != null){
						// The "//treeitem" query inside addNidForTree starts at the document root,
						// so each call numbers all treeitems of the document, and several trees
						// give the same numbering.
						elemTree = addNidForTree(elemTree);
						session.setAttribute("TREE", docReturn.clone());
					}
				}

				return docReturn;
			}
		}
		return docReturn;
	}

	/**
	 * When the msc root has isLogin="true", sets needRnd="true" once the session's errorCount
	 * reaches WapConstants.WAP_LOGIN_ERRORCOUNT; equality already triggers it. If the page has any
	 * login element, the application attributes from WapAppUtil.getGlobal are copied onto the
	 * root.
	 */
	public static Document  handleLogin(Document docMsc,HttpSession session) {		
		if(docMsc!=null&&docMsc.getRootElement().getName().equals("msc")){
			if(docMsc.getRootElement().attributeValue("isLogin")!=null){
					String isLogin = docMsc.getRootElement().attributeValue("isLogin");
					if(StringUtils.isNotEmpty(isLogin) && "true".equals(isLogin)){
						// errorCount must be stored as a String; a missing, empty or unparsable
						// value counts as zero.
						String strCount = (String)session.getAttribute("errorCount");
						int count = 0;
						if(StringUtils.isNotEmpty(strCount))
						{
							try
							{
								count = Integer.parseInt(strCount);
							}
							catch(Exception e)
							{
								count = 0;
							}
						}
						if(count >= WapConstants.WAP_LOGIN_ERRORCOUNT)
							docMsc.getRootElement().addAttribute("needRnd","true");
						strCount = null;
					}
					isLogin = null;
			}
			List<Node> listLogin = docMsc.selectNodes("//login");		
			if(listLogin!= null && listLogin.size() > 0){
				Element elemRoot = docMsc.getRootElement();
				String appid = elemRoot.attributeValue("appid");
				if(StringUtils.isNotEmpty(appid)){
					Element elemGlobal =WapAppUtil.getGlobal(appid);
					if(elemGlobal!=null){
						// An attribute missing on the global element is passed as null, which
						// dom4j treats as removing that attribute from the root.
						elemRoot.addAttribute("appver", elemGlobal.attributeValue("appver"))
								.addAttribute("appname", elemGlobal.attributeValue("appname"))
								.addAttribute("customername", elemGlobal.attributeValue("customername"))
								.addAttribute("partnerid", elemGlobal.attributeValue("partnerid"))
								.addAttribute("partnername", elemGlobal.attributeValue("partnername"));
						elemGlobal = null;
					}
				}
				appid = null;
				elemRoot = null;
			}
			listLogin = null;
	}
	return docMsc;
	
	}	
	
	/**
	 * Delegates entirely to WapDateTimeUtil.
	 */
	public static Document  handleDateTime(Document docMsc) {
			docMsc=WapDateTimeUtil.handleDateTime(docMsc);
			return docMsc;
	}

	/**
	 * Gives every child element of each fileset an icon attribute of "/wap/images/" plus an image
	 * name chosen from its filetype attribute. Documents whose root is not msc are returned
	 * unchanged.
	 */
	public static Document handleFileset(Document docMsc) {

		if(docMsc != null && docMsc.getRootElement().getName().equals("msc")){
			
			List<Node> listFileSet = docMsc.selectNodes("//fileset");		
			
			Element elemFileSet = null;
			Element elemFileItem = null;
			
			if(listFileSet != null && listFileSet.size() > 0){
				
				List<Node> listFileItem = null;
				
				// fileType is set only when an item has a filetype attribute, so an item without
				// one takes the type of the item before it; the first such item gets the unknown
				// icon.
				String fileType = null;
				String fileIcon = null;
				
				for(Node node : listFileSet){

					elemFileSet = (Element)node;
					
					if(elemFileSet != null){
						
						listFileItem = elemFileSet.elements();
						
						if(listFileItem != null && listFileItem.size() > 0){
							
							for(Node node2 : listFileItem){

								elemFileItem = (Element)node2;
								
								if(elemFileItem != null){
								
									// Resetting the prefix per item keeps the icon names from
									// piling up.
									fileIcon = "/wap/images/";
									
									if(elemFileItem.attributeValue("filetype") != null)
										fileType = elemFileItem.attributeValue("filetype");
									
									fileIcon += genFileIconByFileType(fileType);
									
									elemFileItem.addAttribute("icon", fileIcon);
								}
								elemFileItem = null;
								node2 = null;
							}
						}
					}
					listFileItem = null;
					elemFileSet = null;
					node = null;
				}
				fileIcon = null;
				fileType = null;
				listFileItem = null;
			}
			elemFileItem = null;
			elemFileSet = null;
			listFileSet = null;
		}
		return docMsc;
	}
	
   /**
    * Passes URL-bearing attributes through WapUtils.encodeChinese with UTF-8 and writes the
    * results back. The first query covers href of links, inputs, images, items, options and
    * listitems, the msc action, img and image src and item childurl; the second covers href and
    * value of inputs inside object and href of submit and button inputs.
    */
   public static Document handleChineseInHref(Document doc){
   	if(doc != null){
   		List list = doc.selectNodes("(//*[name()='a' or name()='input' or name()='img' or name()='item' or name()='option' or name()='listitem']/@href) | (//*[name()='msc']/@action) | (//*[name()='img' or name()='image']/@src) | (//*[name()='item']/@childurl)");
		Iterator iter = list.iterator();
		while(iter.hasNext())
		{
		  Attribute attribute = (Attribute) iter.next();
		  String serverurl = attribute.getValue();
		  
		  serverurl = WapUtils.encodeChinese(serverurl, "utf-8");

		  attribute.setValue(serverurl);
		} 

		list = doc.selectNodes("//object/input/@href | //object/input/@value  | //input[@type='submit' or @type='button']/@href");
		Iterator iter1 = list.iterator();
		while(iter1.hasNext())
		{
		  Attribute attribute = (Attribute) iter1.next();
		  String serverurl = attribute.getValue();
		  
		  serverurl = WapUtils.encodeChinese(serverurl, "utf-8");

		  attribute.setValue(serverurl);
		}
		
		list = null;
   		return doc;
   	}
   	
   	return doc;
   }
   

   /**
    * Appends "__" plus a random number from WapUtil.getRandom to the names of text, password,
    * radio and checkbox inputs, textareas and selects. A postfield with a matching original name
    * gets the same suffix and a value of "$" plus its new name. Example: input "user" drawing 42
    * becomes "user__42", and postfield "user" becomes name "user__42" with value "$user__42".
    */
   public static Document addRandomNumToParams(Document docMsc) {
		HashMap<String,String> hm = new HashMap<String,String>();
		List list = docMsc.selectNodes("//input[@type='text' or @type='password' or @type='radio' or @type='checkbox']");
		Element elemInput = null;
		Random rnd = new Random();
		int rndInt=0;
		for(int i = 0;i < list.size();i ++)
		{
			elemInput = (Element)list.get(i);
			rndInt = WapUtil.getRandom(rnd, 1000L);
			
			// Fields sharing a name each get their own suffix, but the map keeps only the last
			// one, so a postfield follows the last field of that name.
			hm.put(elemInput.attributeValue("name"), rndInt + "");
			
			elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + rndInt);
		}

		list = docMsc.selectNodes("//textarea");
		for(int i = 0;i < list.size();i ++)
		{
			elemInput = (Element)list.get(i);
			rndInt = WapUtil.getRandom(rnd, 1000L);
			
			hm.put(elemInput.attributeValue("name"), rndInt + "");
			
			elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + rndInt);
		}
		
		list = docMsc.selectNodes("//select");
		for(int i = 0;i < list.size();i ++)
		{
			elemInput = (Element)list.get(i);
			rndInt = WapUtil.getRandom(rnd, 1000L);
			
			hm.put(elemInput.attributeValue("name"), rndInt + "");

			elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + rndInt);
		}
		
		list = docMsc.selectNodes("//postfield");
		for(int i = 0;i < list.size();i ++)
		{
			elemInput = (Element)list.get(i);

			if(hm.get(elemInput.attributeValue("name")) != null)
			{
				elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + hm.get(elemInput.attributeValue("name")));
				// The value is built after the rename above, so it reads the suffixed name.
				elemInput.addAttribute("value", "$" + elemInput.attributeValue("name"));
			}
		}

		return docMsc;
   }
	
   /**
    * Passes form action, a and go href and option onpick through HttpServletResponse.encodeURL,
    * which may add the session id when the client does not use cookies.
    */
   public static Document handleWapUrl(Document docOut, HttpServletResponse response)
   {
		List list = docOut.selectNodes("//*[name()='form']/@action");
		Attribute attribute = null;
		Iterator iter = list.iterator();
		while(iter.hasNext())
		{
		  attribute = (Attribute) iter.next();
		  attribute.setValue(response.encodeURL(attribute.getValue()));
		}
		
		list = docOut.selectNodes("//*[name()='a' or name()='go']/@href");
		iter = list.iterator();
		while(iter.hasNext())
		{
		  attribute = (Attribute) iter.next();
		  attribute.setValue(response.encodeURL(attribute.getValue()));
		}
		
		list = docOut.selectNodes("//*[name()='option']/@onpick");
		iter = list.iterator();
		while(iter.hasNext())
		{
		  attribute = (Attribute) iter.next();
		  attribute.setValue(response.encodeURL(attribute.getValue()));
		}
		
		return docOut;
   }
   
	public static Document handleImageView(Document docReturn,HttpServletRequest request) {

		docReturn = WapImageViewUtil.handleImageViewPage(request, docReturn);
		
		return docReturn;
	}
	
	/**
	 * resolve replaces its incoming object with this WapServerMsg before running the message's
	 * script.
	 */
	public static WapObject handleServerMsg(Document docMsc,String appid){
		return new WapServerMsg(docMsc,appid);	
	}
	
	/**
	 * Chooses the icon by a case-insensitive suffix test, first match wins, so "a.PPTX" gives
	 * ppt.png, and any type ending in "et" gives xls.png. Only the exact word "directory", in any
	 * case, gives folder.png; null, empty or unmatched types give unknow.png.
	 */
	private static String genFileIconByFileType(String filename) {
		
		if(StringUtils.isEmpty(filename))
			return "unknow.png";
		
		if(filename.toLowerCase().endsWith("doc"))
			return "doc.png";
		if(filename.toLowerCase().endsWith("docx"))
			return "doc.png";	
		if(filename.toLowerCase().endsWith("wps"))
			return "doc.png";
		if(filename.toLowerCase().endsWith("rtf"))
			return "doc.png";
		
		if(filename.toLowerCase().endsWith("txt"))
			return "txt.png";
		if(filename.toLowerCase().endsWith("ini"))
			return "txt.png";
		if(filename.toLowerCase().endsWith("des"))
			return "txt.png";	
		if(filename.toLowerCase().endsWith("htm"))
			return "html.png";
		if(filename.toLowerCase().endsWith("html"))
			return "html.png";
		if(filename.toLowerCase().endsWith("vcf"))
			return "txt.png";
		if(filename.toLowerCase().endsWith("csv"))
			return "txt.png";
		if(filename.toLowerCase().endsWith("log"))
			return "txt.png";
		if(filename.toLowerCase().endsWith("xml"))
			return "xml.png";
		
		if(filename.toLowerCase().endsWith("pdf"))
			return "pdf.png";
		
		if(filename.toLowerCase().endsWith("ppt"))
			return "ppt.png";
		if(filename.toLowerCase().endsWith("dps"))
			return "ppt.png";
		if(filename.toLowerCase().endsWith("pptx"))
			return "ppt.png";	
		if(filename.toLowerCase().endsWith("pps"))
			return "ppt.png";
		
		if(filename.toLowerCase().endsWith("xls"))
			return "xls.png";
		if(filename.toLowerCase().endsWith("xlsx"))
			return "xls.png";	
		if(filename.toLowerCase().endsWith("et"))
			return "xls.png";			

		if(filename.toLowerCase().endsWith("png"))
			return "pic.png";
		if(filename.toLowerCase().endsWith("gif"))
			return "pic.png";
		if(filename.toLowerCase().endsWith("tif"))
			return "pic.png";	
		if(filename.toLowerCase().endsWith("tiff"))
			return "pic.png";
		if(filename.toLowerCase().endsWith("jpg"))
			return "pic.png";
		if(filename.toLowerCase().endsWith("jpeg"))
			return "pic.png";		
		if(filename.toLowerCase().endsWith("gif"))
			return "pic.png";
		if(filename.toLowerCase().endsWith("bmp"))
			return "pic.png";	
			
		if(filename.toLowerCase().endsWith("zip"))
			return "rar.png";
		if(filename.toLowerCase().endsWith("rar"))
			return "rar.png";
		if(filename.toLowerCase().endsWith("jar"))
			return "rar.png";
		if(filename.toLowerCase().endsWith("war"))
			return "rar.png";	
		
		if(filename.equalsIgnoreCase("directory"))
			return "folder.png";		
		
		return "unknow.png";
	}
	
	/**
	 * Sets nid to 0, 1, 2 and so on in document order; handleTreeNode looks nodes up by this
	 * value.
	 */
	private static Element addNidForTree(Element elemTree){
		List<Element> list = elemTree.selectNodes("//treeitem");
		int index = 0;
		for(Element elem : list){
			elem.addAttribute("nid",index+ "");
			index++;
		}
		return elemTree;
	}
}
