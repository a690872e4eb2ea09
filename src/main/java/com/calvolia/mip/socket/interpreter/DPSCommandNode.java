/*
 * Serves file-viewing requests for a client session: it turns a requested file into something the
 * client can show and replies through handle.SocketSend with a DataPackageOut that carries the
 * request's transaction id and command type. The five-argument viewSFP routes by general file
 * type. It extracts archive entries first and re-detects their type, sends images to viewImg or as
 * raw files, and wraps SFPDelegator results as MSC XML titled by addTitleIntoXML. Image paths size
 * their output through handleImageWidthAndHeight, which combines client screen size, request
 * parameters and the scale field. viewLocalSFP stages a local file under the web root, replies
 * with a script that opens it, and registers a name in the static viewlocalList that a class-wide
 * timer removes about 120 seconds later.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.util.MD5Helper;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.protocol.dps.SFPDelegator;
import com.calvolia.mip.protocol.dps.config.DpsConfig;
import com.calvolia.mip.protocol.dps.exception.SFPException;
import com.calvolia.mip.protocol.dps.image.ImageEdge;
import com.calvolia.mip.protocol.dps.office.Doc;
import com.calvolia.mip.protocol.dps.office.OOoConnection;
import com.calvolia.mip.protocol.dps.office.PDF;
import com.calvolia.mip.protocol.dps.special.SpecialUtils;
import com.calvolia.mip.protocol.dps.wrapper.CompressedFileWrapper;
import com.calvolia.mip.protocol.dps.wrapper.DocWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.ExcelWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.ImageWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.PPTWrapperObject;
import com.calvolia.mip.protocol.dps.wrapper.SFPWrapperObject;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sf.cindy.Session;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Request values are read from the inherited dp, replies go out through handle and session, and
 * outputType is passed to MSCServerMsgFactory and compared with Constants.OUTPUT_TYPE_MSC3. The
 * instance fields below are per-node state, while the view-local registry and its timer are static
 * and shared by all nodes.
 */
public class DPSCommandNode extends CommandNode {


    /**
     * Written only by setLocation and read only by getLocation; the view methods take location as
     * a parameter that shadows this field.
     */
    private String location;
    /**
     * Like location, only the accessor pair touches it; the view methods' filename parameters
     * shadow it.
     */
    private String filename;
    /**
     * Read by viewppm(String,String,int), which passes it on to the four-argument viewppm; the
     * other view methods take a screenWidth parameter instead.
     */
    private int screenWidth;
    /**
     * Multiplier on the screen-based image box in handleImageWidthAndHeight. The six-argument
     * viewSFP sets it. While it still equals 1, handleImageWidthAndHeight may replace it with the
     * request's dh_scale, and that value then stays on this node for later calls.
     */
    private float scale = 1;
    
    /**
     * Request key for a multiplier on the image's own width; it overrides the width part of
     * dh_image_scale.
     */
    private static final String DH_IMAGE_WIDTH = "dh_imagewidth_scale";
    /**
     * Request key for a multiplier on the image's own height; it overrides the height part of
     * dh_image_scale.
     */
    private static final String DH_IMAGE_HEIGHT = "dh_imageheight_scale";
    /**
     * Request key for one multiplier applied to both of the image's own dimensions.
     */
    private static final String DH_IMAGE_SCALE = "dh_image_scale";
    /**
     * Request key for a multiplier on the screen-based box, read only while the scale field is
     * still 1.
     */
    private static final String DH_SCALE = "dh_scale";
    /**
     * Request key; when true, the 35-unit reduction of the screen width is skipped.
     */
    private static final String DH_NO_SCROLL = "dh_no_scroll";
    /**
     * Request key; when true for general type 4, viewSFP sends the stored file itself as a file
     * reference, with no resizing.
     */
    private static final String DH_IMAGE_DIRECT = "dh_image_direct";
    /**
     * Request key; when true for general type 4, viewSFP skips viewImg and lets
     * SFPDelegator.viewSFP handle the file like the other types.
     */
    private static final String DH_IMAGE_VIEW = "dh_image_view";

    /**
     * One timer thread for the whole class, created when the class loads; the no-argument Timer
     * constructor makes it a non-daemon thread, and the static block schedules the sweep on it.
     */
    private final static Timer localTimeer = new Timer();   
    /**
     * Maps an expiry time in epoch seconds to the names registered for that second. Both
     * view-local methods write keys 120 seconds ahead, and the timer reads every key up to the
     * current second.
     */
    private final static ConcurrentHashMap<Long, List<String>> viewlocalMap = new ConcurrentHashMap<Long, List<String>>();
    /**
     * Names currently registered as viewable local files. newViewLocalSFP adds the hashed file
     * name, and oldViewLocalSFP adds the user id joined with a generated code. The set is public;
     * within this class it is filled by those two methods and emptied by LocalTimerTask.
     */
    public final static CopyOnWriteArraySet<String> viewlocalList = new CopyOnWriteArraySet<String>();
    static {
    	// The first sweep runs one second after class load and then every second. schedule uses
    	// fixed delay, so the run times can drift, which the key-up-to-now check tolerates.
    	localTimeer.schedule(new LocalTimerTask(), 1000, 1000);
    }
    // Every second, drops the local-view entries whose expiry second has come.
    private static class LocalTimerTask extends TimerTask{
		@Override
		public void run() {
			// The catch keeps exceptions inside the task. An exception escaping a TimerTask's run
			// ends the Timer's thread, and every later sweep would stop.
			try{
			long current = System.currentTimeMillis()/1000;
			// Every key up to the current second is examined, so a second skipped by the timer
			// still expires. Keys are whole epoch seconds, as written by the view-local methods.
			for(Long key : viewlocalMap.keySet()){
				if(key <= current){
					// remove returns null when the key is already gone, and the null check keeps
					// removeAll from receiving null. The ConcurrentHashMap key view lets this loop
					// remove entries while iterating without a ConcurrentModificationException.
					List<String> expired = viewlocalMap.remove(key);
					if(expired!=null)viewlocalList.removeAll(expired);
				}
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
    } 

    /**
     * Hands the request package, network handle and session to CommandNode; the methods here use
     * them as dp, handle and session.
     */
    public DPSCommandNode(DataPackage dp, INetworkHandle handle, Session session) {
        super(dp, handle, session);
    }


    /**
     * The body is empty, so execute does nothing; the viewing work runs only when one of the
     * public view methods is called.
     */
    @Override
    public void execute() {
	}

	/**
	 * The general type is detected from the file name alone. A blank title falls back to the file
	 * name before the five-argument overload runs.
	 */
	public void viewSFP(String location, String filename, String title,int screenWidth) {
		int filetypes=FiletypeDetector.getGneralFileType(filename);
		title = StringUtils.isBlank(title) ? filename : title;
		viewSFP(location, filename, title, screenWidth, filetypes);
	}

    /**
     * Stores scale on the node before delegating, so handleImageWidthAndHeight uses it. Any value
     * other than 1 also stops dh_scale in the request from replacing it.
     */
    public void viewSFP(String location, String filename,
			String title, int screenWidth, int filetype, float scale) {
    	this.scale = scale;
		title = StringUtils.isBlank(title) ? filename : title;
		viewSFP(location, filename, title, screenWidth, filetype);
	}

	/**
	 * Writes a display title into the wrapped document and returns the document as UTF-8 bytes. A
	 * non-blank innerpath in the request overrides the given title with its last path segment:
	 * "docs\a\b.doc\" becomes "docs/a/b.doc" and then the title "b.doc". An innerpath of just "/"
	 * trims to an empty title.
	 */
	private byte[] addTitleIntoXML(Document doc, String title) throws UnsupportedEncodingException {
    	String innerpath=dp.getContentString("innerpath");
    	if(!StringUtils.isBlank(innerpath)){
    		innerpath=innerpath.replace("\\", "/");
    		if(innerpath.endsWith("/"))innerpath=innerpath.substring(0,innerpath.length()-1);
    		if(innerpath.indexOf("/")!=-1)
    			title=innerpath.substring(innerpath.lastIndexOf("/")+1);
    		else
    			title=innerpath;
    	}
    	// Any head/title element anywhere in the document gets the text; a document without one is
    	// left unchanged at this step.
    	Element e = (Element)doc.selectSingleNode("//head/title");
    	if(e != null)
    		e.setText(title);
        // At most one root attribute changes: title when it is present, otherwise caption. Neither
        // is created when both are absent.
        Attribute attr = doc.getRootElement().attribute("title");
        if(attr == null){
        	attr = doc.getRootElement().attribute("caption");
        }
        if(attr != null){
        	attr.setValue(title);
        }
        // UTF-8 is a charset every Java platform must support, so the declared exception is not
        // expected here.
        return doc.asXML().getBytes("utf-8");
    }

    /**
     * Opens a file from the server's own storage on the client. Only the MSC3 output type is
     * served; other types get a failure message. The staging folder is WWWROOT/tmp/<uid>/ rather
     * than the install-dir tmp folder used by the other view methods, and the reply scripts point
     * the client at the staged copy by URL.
     */
    public void viewLocalSFP(File localfile) {
	ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
	DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
	String cz=dp.getContentString("cz");
	boolean showclose = dp.getContentBoolean("showclose");
	// The path is passed as a StringBuffer because the helpers append the per-file folder or file
	// name to it in place, so its content after the call differs from its content here.
	StringBuffer tmpPath = new StringBuffer(ServerConfig.WWWROOT).append(
		File.separatorChar).append("tmp").append(File.separatorChar)
		.append(ci.getUid()).append(File.separatorChar);
	if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
		try{
			// DpsConfig.isOld selects the staging scheme. The old scheme opens a JSP viewer with a
			// generated code; the new one opens the staged file directly under a hashed folder.
			if(DpsConfig.isOld()){
				oldViewLocalSFP(localfile, tmpPath, ci, cz, showclose);
			}else{
				newViewLocalSFP(localfile, tmpPath, ci,cz);
			}
		}catch (Exception e) {
			e.printStackTrace();
			dpo.setCommandType(dp.getCommandType());
		    MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
		    returnMsg.set_isactionsucces(false);
		    returnMsg.set_show_msg(true);
		    returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_1")+e.getMessage());
		    dpo.setMscObject(returnMsg);
		    handle.SocketSend(session, dpo);
		}
	} else {
	    dpo.setCommandType(dp.getCommandType());
	    MSCServerMsg returnMsg = new MSCServerMsg();
	    returnMsg.set_isactionsucces(false);
	    returnMsg.set_show_msg(true);
	    returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_21"));
	    dpo.setMscObject(returnMsg);
	    handle.SocketSend(session, dpo);
	}
    }

    /**
     * Main entry for viewing a stored file. tmpPath is the per-user work folder under installdir,
     * created on demand. An archive entry of type 9 is extracted and re-typed before dispatch, so
     * the branches below see the extracted file's type. Each branch sends at most one reply and
     * then returns.
     */
    public void viewSFP(String location, String filename, String title,int screenWidth,int filetype){
    	  ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
            
          String tmpPath = ServerConfig.installdir +
                  File.separatorChar + "tmp" + File.separatorChar + ci.getUid() +
                  File.separatorChar;
          
          File tmpFile = new File(tmpPath);
          if(!tmpFile.exists())
              tmpFile.mkdirs();

          SFPWrapperObject sfpObject = null;
          
          // Page numbering starts at 1; a page value of 0 in the request leaves page 1.
          int ipage = 1;
          if(dp.getContentInt("page") !=0){
              ipage = dp.getContentInt("page");
          }

          boolean isInnerZip = false;
          String innerpath = null;
          // Builds the action string forwarded to SFPDelegator. Every other request key is
          // appended as &key=value, with the value passed through HttpHelper.mscEncode, so action
          // "list" plus sort=name gives "list&sort=<encoded name>". innerpath, filename, action
          // and serveraction are skipped so they are not repeated. The key order follows the
          // content map's iteration order.
          String action = dp.getContentString("action");
          Iterator it =dp.getContent().keySet().iterator();
          while(it.hasNext()){
        	  String key = (String)it.next();
        	  if(key.equals("innerpath")||key.equals("filename")||key.equals("action")||key.equals("serveraction"))continue;
        	  String value = dp.getContentString(key);
        	  action = action + "&" + key +"=" +HttpHelper.mscEncode(value);
          }
          // Type 9 is handled as an archive. An innerpath ending in "/" names a folder and stays
          // set, so the SFPDelegator call below lists it; a missing innerpath becomes "/". Any
          // other innerpath names one entry to extract.
          if(filetype==9){
        	  innerpath = dp.getContentString("innerpath");
        	  if(innerpath==null||innerpath.trim().length()<=0)innerpath="/";
        	  if(!innerpath.endsWith("/")){
        		  try{
        		  // Set before extraction and left true on success. An extracted entry of type 2
        		  // therefore goes to the general branch below with the plain screenWidth, not to
        		  // the type-2 path.
        		  isInnerZip = true;
        		  // The entry path, resolved against tmpPath, must stay inside tmpPath. For
        		  // example, "../other/x.doc" leaves it and is refused with an IOException that
        		  // the catch below reports.
        		  if(!isInsideFolder(tmpPath, innerpath)){
        			  throw new IOException("Invalid entry path: " + innerpath);
        		  }
            	  String newFilename = SFPDelegator.extractFileFromCompressedFile(location,filename,innerpath,tmpPath);
                  newFilename = StringHelper.replace(newFilename, "\\", "/");
                  newFilename = newFilename.replaceAll("/[/]+", "/");
                  int lastSplashIndex = newFilename.lastIndexOf('/');
                  filename = newFilename.substring(lastSplashIndex+1);
                  location = newFilename.substring(0,lastSplashIndex+1);
                  
                  filetype = FiletypeDetector.getGneralFileType(filename);
                  // Cleared so the extracted file is viewed as an ordinary file, not as an archive
                  // folder.
                  innerpath = null;
        		  }catch (Exception e) {
        			  e.printStackTrace();
        			  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        			  dpo.setCommandType(dp.getCommandType());
        			  MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
        			  returnMsg.set_isactionsucces(false);
        			  returnMsg.set_show_msg(true);
        			  returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_1")+e.getMessage());
        			  dpo.setMscObject(returnMsg);
        			  handle.SocketSend(session, dpo);
        			return;
        		  }
        	  }
          }
          else if(filetype==FiletypeDetector.FILETYPE_SFP_UNKNOWN){
	        	// A file of unknown type whose lower-cased name ends in ".part" becomes type 18
	        	// when the last segment of its location has general type 3. For example, location
	        	// "/data/report.xls" with filename "0001.part" is checked as "report.xls".
	        	// Backslashes in location are turned into slashes first, and location keeps that
	        	// form for the calls below.
	        	if(filename.toLowerCase().matches(".*\\.part")){
	        		int index=filename.indexOf(".part");
	        		location = StringHelper.replace(location, "\\", "/");
	        		index=location.lastIndexOf('/');
	        		String ExcelFilename = location.substring(index+1);
	        		if(3==FiletypeDetector.getGneralFileType(ExcelFilename)){
	        			filetype=18;
	        		}
	        	} 
        	  
          }
          
          // With dh_image_direct, a type-4 file is sent as stored. Store type 1 points the reply
          // at location plus separator plus filename, and the header says image/jpg whatever the
          // file's real format.
          if(filetype == 4 && dp.getContentBoolean(DH_IMAGE_DIRECT)){
        	  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        	  dpo.setCommandType(dp.getCommandType());
        	  dpo.header.put("Content-Type", "image/jpg");
  		      dpo.setStoreType(1);
  		      dpo.setStorePositon(location + File.separator + filename);
  		      handle.SocketSend(session, dpo);
  		      return;
          }else if(filetype == 4 && !dp.getContentBoolean(DH_IMAGE_VIEW)){
        	  viewImg(location, filename, title);
        	  return;
          }else if(filetype == 2 && !isInnerZip){
              try {
                  sfpObject = SFPDelegator.viewSFP(location,filename,tmpPath,ipage,filetype,screenWidth+20,null,null,outputType);
              } catch (SFPException e) {
            	  e.printStackTrace();
            	  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
            	  dpo.setCommandType(dp.getCommandType());
            	  MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
            	  returnMsg.set_isactionsucces(false);
            	  returnMsg.set_show_msg(true);
            	  returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_2")+e.getMessage());
            	  dpo.setMscObject(returnMsg);
            	  handle.SocketSend(session, dpo);
            	  return;
              }
              if (sfpObject !=null && sfpObject instanceof PPTWrapperObject) {
            	  PPTWrapperObject pptObject = (PPTWrapperObject)sfpObject;
            	  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
                  dpo.setCommandType(dp.getCommandType());
                  dpo.header.put("Content-Type","application/vnd.dh-msc");
                  MSCBinaryObject b = new MSCBinaryObject();
                  Document doc = pptObject.getDocumentPPtStruct();
                  addHeightAndWidth(doc);
        		  try {
            		  b.setBinary(addTitleIntoXML(doc, title));
        		  } catch (UnsupportedEncodingException e) {
        		  }
                  dpo.setMscObject(b);
                  handle.SocketSend(session, dpo);
            	  return;
              }
        	  
          }else{ 
        	  // Every other case goes through SFPDelegator with the forwarded action and
        	  // innerpath, including extracted archive entries, archive folders and dh_image_view
        	  // images. The result's type decides the reply.
        	  try {
                  sfpObject = SFPDelegator.viewSFP(location,filename,tmpPath,ipage,filetype,screenWidth,innerpath,action,outputType);
              } catch (SFPException e) {
                  e.printStackTrace();
                  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
                  dpo.setCommandType(dp.getCommandType());
                  MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
                  returnMsg.set_isactionsucces(false);
                  returnMsg.set_show_msg(true);
                  returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_3")+e.getMessage());
                  dpo.setMscObject(returnMsg);
                  handle.SocketSend(session, dpo);
                  return;
              }
              
              // A null result is reported with message miplib_DPSCommandNode_4.
              if(sfpObject ==null){
                  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
                  dpo.setCommandType(dp.getCommandType());
                  MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
                  returnMsg.set_isactionsucces(false);
                  returnMsg.set_show_msg(true);
                  returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_4"));
                  dpo.setMscObject(returnMsg);
                  handle.SocketSend(session, dpo);
                  return;
              }else if (sfpObject instanceof DocWrapperObject) {
            	  DocWrapperObject docObject = (DocWrapperObject)sfpObject;
        		  
        		  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
            	  dpo.setCommandType(dp.getCommandType());
            	  dpo.header.put("Content-Type","application/vnd.dh-msc");
            	  // The page count travels in the Content-Disposition header as maxpage, for
            	  // example "Attachment;maxpage=5".
            	  dpo.header.put("Content-Disposition","Attachment;maxpage="+docObject.getMaxPage());
            	  MSCBinaryObject b = new MSCBinaryObject();
            	  Document doc = docObject.getDoc();
            	  // For MSC3, a pager bar is appended to the document's /msc/body, or to the root
            	  // element when there is no body.
            	  if(outputType.equals(Constants.OUTPUT_TYPE_MSC3)){
            		  Element elemBody = (Element) doc.selectSingleNode("/msc/body");
            		  if(elemBody == null){
            			  elemBody = doc.getRootElement();
            		  }
            		  
            		// Base query for the pager links. location and filename are joined without URL
            		// encoding, and page links add "&page=N".
            		StringBuffer sbQry = new StringBuffer("?action=viewfile&filepath=");
            		sbQry.append(location).append(File.separatorChar).append(filename);
            		String QRY = sbQry.toString();
  
            		  int pageid = ipage;
            		  int maxpage = docObject.getMaxPage(); 
            		  // The pager holds both a link and a plain span for each of first, previous,
            		  // next and last, and the code below removes one of each pair, so a step that
            		  // is not possible shows as plain text. The labels come from MipUi, so a
            		  // label that is not valid XML text makes parseText fail, and the page is
            		  // then sent without a pager.
            		  String pageInfo = new StringBuilder("<msc><span dock='bottom' id='containall' align='right' width='100%'><span id='info' color='#ff0000'> [")
            				  				.append(pageid)
            				  				.append( "/" )
            				  				.append( maxpage )
            				  				.append( "] </span> <a id='firstPage'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_5") )
            				  				.append( "</a><span id='firstPage_span'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_5") )
            				  				.append( "</span><a id='prevPage'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_6") )
            				  				.append( "</a><span id='prevPage_span'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_6") )
            				  				.append( "</span><a id='nextPage'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_7") )
            				  				.append( "</a><span id='nextPage_span'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_7") )
            				  				.append( "</span><a id='endPage'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_19") )
            				  				.append( "</a><span id='endPage_span'>" )
            				  				.append( MipUi.get("miplib_DPSCommandNode_19") )
            				  				.append( "</span></span></msc>" )
            				  				.toString();
            		  try {
            			  Document docPageInfo = DocumentHelper.parseText(pageInfo);
            			  int prevPage = 1;
            			  int nextPage = 1;
            			  int endPage = 1;
            			  
            			  // On page 3 of 5, previous is 2, next is 4 and last is 5. On page 1,
            			  // next is 2 and last is maxpage. At or past maxpage, previous points to
            			  // maxpage minus 1. A one-page document gets no next or last link because
            			  // pageid is not below endPage.
            			  if( pageid <= 1 ){
            				  prevPage = 1;
            				  nextPage = 2;
            				  endPage = maxpage;
            					  
            			  }else if( pageid >= maxpage ){
            				  prevPage = maxpage - 1;
            				  nextPage = maxpage;
            				  endPage = maxpage;
            			  }else{
            				  prevPage = pageid - 1;
            				  nextPage = pageid + 1;
            				  endPage = maxpage;
            			  }
            			  
            			  Element containall = (Element) docPageInfo.selectSingleNode("//span[@id='containall']");
            			  
            			  // Past the first page, first and previous become links and their spans
            			  // are removed. On page 1 the links are removed and the spans stay as
            			  // text.
            			  if( pageid > 1 ){
            				  Element elemFirstPage = (Element) docPageInfo.selectSingleNode("//a[@id='firstPage']");
            				  elemFirstPage.addAttribute("href", QRY);
            				  Element elemPrevPage = (Element) docPageInfo.selectSingleNode("//a[@id='prevPage']");
            				  elemPrevPage.addAttribute("href", new StringBuilder(QRY).append("&page=").append(prevPage).toString());
            				  
            				  Element elemFirstPage_span = (Element) docPageInfo.selectSingleNode("//span[@id='firstPage_span']");
            				  Element elemPrevPage_span = (Element) docPageInfo.selectSingleNode("//span[@id='prevPage_span']");
            				  containall.remove(elemFirstPage_span);
            				  containall.remove(elemPrevPage_span);
            				  
            			  }else{
            				  Element elemFirstPage_span = (Element) docPageInfo.selectSingleNode("//a[@id='firstPage']");
            				  Element elemPrevPage_span = (Element) docPageInfo.selectSingleNode("//a[@id='prevPage']");
            				  containall.remove(elemFirstPage_span);
            				  containall.remove(elemPrevPage_span);
            			  }
            			  
            			  // Before the last page, next and last become links. On or after it, only
            			  // their text spans remain.
            			  if( pageid < endPage ){
            				  Element elemNextPage = (Element) docPageInfo.selectSingleNode("//a[@id='nextPage']");
            				  elemNextPage.addAttribute("href", new StringBuilder(QRY).append("&page=").append(nextPage).toString());
            				  Element elemEndPage = (Element) docPageInfo.selectSingleNode("//a[@id='endPage']");
            				  elemEndPage.addAttribute("href", new StringBuilder(QRY).append("&page=").append(endPage).toString());
            				  
            				  Element elemNextPage_span = (Element) docPageInfo.selectSingleNode("//span[@id='nextPage_span']");
            				  Element elemEndPage_span = (Element) docPageInfo.selectSingleNode("//span[@id='endPage_span']");
            				  containall.remove(elemNextPage_span);
            				  containall.remove(elemEndPage_span);       				  
            				  
            			  }else{
            				  Element elemNextPage_span = (Element) docPageInfo.selectSingleNode("//a[@id='nextPage']");
            				  Element elemEndPage_span = (Element) docPageInfo.selectSingleNode("//a[@id='endPage']");
            				  containall.remove(elemNextPage_span);
            				  containall.remove(elemEndPage_span);  
            			  }
            			  
            			  // appendContent adds copies of the children of the pager's msc root, so
            			  // only the containall span lands in the body.
            			  elemBody.appendContent(docPageInfo.getRootElement());
            		  } catch (DocumentException e) {
            			  // On a parse failure only the pager is lost; the document is still sent
            			  // below.
            			  e.printStackTrace();
            		  }
            	  }

        		  try {
            		  b.setBinary(addTitleIntoXML(doc, title));
        		  } catch (UnsupportedEncodingException e) {
        		  }
            	  dpo.setMscObject(b);
            	  handle.SocketSend(session, dpo);
            	  return;
              } else if (sfpObject !=null && sfpObject instanceof PPTWrapperObject) {
            	  // Same reply as the type-2 path above, for PPT results reached through the
            	  // general call.
            	  PPTWrapperObject pptObject = (PPTWrapperObject)sfpObject;
            	  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
                  dpo.setCommandType(dp.getCommandType());
                  dpo.header.put("Content-Type","application/vnd.dh-msc");
                  MSCBinaryObject b = new MSCBinaryObject();
                  Document doc = pptObject.getDocumentPPtStruct();
                  addHeightAndWidth(doc);
        		  try {
            		  b.setBinary(addTitleIntoXML(doc, title));
        		  } catch (UnsupportedEncodingException e) {
        		  }
                  dpo.setMscObject(b);
                  handle.SocketSend(session, dpo);
            	  return;
              } else if (sfpObject !=null && sfpObject instanceof ExcelWrapperObject) {
                  ExcelWrapperObject excelObject = (ExcelWrapperObject)sfpObject;
                  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
                  dpo.setCommandType(dp.getCommandType());
                  dpo.header.put("Content-Type","application/vnd.dh-msc");
                  MSCBinaryObject b = new MSCBinaryObject();
                  try {
            		  // The Excel form document is sent with its title; the log line serializes it
            		  // a second time for debug output.
            		  b.setBinary(addTitleIntoXML(excelObject.getExcelFormDocument(),title));
            		  log.debug(excelObject.getExcelFormDocument().asXML());
                  } catch (UnsupportedEncodingException e) {
                  }
                  dpo.setMscObject(b);
                  handle.SocketSend(session, dpo);
                  return;
              } else if (sfpObject !=null && sfpObject instanceof CompressedFileWrapper) {
                  CompressedFileWrapper compressedObject = (CompressedFileWrapper)sfpObject;
                  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
                  dpo.setCommandType(dp.getCommandType());
                  MSCBinaryObject b = new MSCBinaryObject();
                  try {
            		  b.setBinary(addTitleIntoXML(compressedObject.getEntityDocument(),title));
                  } catch (UnsupportedEncodingException e) {
                  }
                  dpo.setMscObject(b);
                  handle.SocketSend(session, dpo);
                  return;
              }
          }
    }

	/**
	 * Renders one PDF page to an image file through SFPDelegator.viewImgFromPdf, optionally trims
	 * its margin, and then views that image through the four-argument viewppm with the node's
	 * screenWidth field. A rendering failure is sent back with the exception's own message and no
	 * prefix.
	 */
	public void viewppm(String pdfpath,String jpgName,int page) {
			ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
            
			   String jpgFilePath;
			try {
				 jpgFilePath = SFPDelegator.viewImgFromPdf(pdfpath,jpgName,page);
			} catch (SFPException e1) {
				  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				  dpo.setCommandType(dp.getCommandType());
				  MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				  returnMsg.set_isactionsucces(false);
				  returnMsg.set_show_msg(true);
				  returnMsg.set_msg( e1.getMessage());
				  dpo.setMscObject(returnMsg);
				  handle.SocketSend(session, dpo);
				return;
			}
			  // A non-empty pdfcutmargin setting makes PDF.cutJPGMargin produce a trimmed image,
			  // whose path replaces the rendered one.
			  if(!DpsConfig.getPdfcutmargin().equals("")){
			    	  jpgFilePath=PDF.cutJPGMargin(jpgFilePath,DpsConfig.getPdfcutmargin());
			    }
			  File jgpFile = new File(jpgFilePath);
	          String location =jgpFile.getParentFile().getAbsolutePath();
	          
	          // Backslashes become slashes so that the name after the last separator is found in
	          // either path style. The type is then detected from that name.
	          String imgFilePath = StringHelper.replace(jgpFile.getAbsolutePath(), "\\", "/");
	          String filename =imgFilePath.substring(imgFilePath.lastIndexOf("/")+1);
        	  int filetype = FiletypeDetector.getGneralFileType(filename);
        	  viewppm(location,filename,screenWidth,filetype);
	}    

    /**
     * Computes the display size through handleImageWidthAndHeight, reads force and rotate from the
     * request, and renders with viewImg2_Pdf for general type 4 only. A sizing failure, such as a
     * forced view more than 2.25 times the screen, is sent back as a failure message.
     */
    @Deprecated
    public void viewppm(String location, String filename,int screenWidth,int filetype){
    	  ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
            
          String tmpPath = ServerConfig.installdir +
                  File.separatorChar + "tmp" + File.separatorChar + ci.getUid() +
                  File.separatorChar;
          
          File tmpFile = new File(tmpPath);
          if(!tmpFile.exists())
              tmpFile.mkdirs();
          int width = 0;
          int height=0;
          boolean force=false;
          int rotate = 0;
          String strRotate;
          if(dp.getContentString("width") !=null){
              width = dp.getContentInt("width");
          }
          if(dp.getContentString("height") !=null){
              height = dp.getContentInt("height");
          }
          if(dp.getContentString("force") !=null){
              force = dp.getContentBoolean("force");
          }
          
          strRotate = dp.getContentString("rotate");
          rotate = dp.getContentInt("rotate");
          
          if(width==0){
        	  width=200;
          }
          	width=(int)(width*1.3);
        	height=(int)(height*1.3);
        double[] d = null;
        try {
			d = handleImageWidthAndHeight(ci,location+File.separatorChar+filename, tmpPath);
		} catch (SFPException e1) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg( e1.getMessage());
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
        log.debug(d[0]+","+d[1]);

          if(filetype==4){
              // The box is cast to int, so fractions are dropped; for example, 427.5 becomes 427.
              viewImg2_Pdf(location, filename, tmpPath,(int)d[0],(int)d[1],force,rotate);
          }
    }
    
    /**
     * Asks SFPDelegator.viewImage for a resized and rotated copy in tmpPath. For an
     * ImageWrapperObject result, it replies with a reference to that file (store type 1) labelled
     * image/jpg. A failure is reported with the miplib_DPSCommandNode_8 prefix.
     */
    public void viewImg2_Pdf(String location, String filename, String tmpPath,int width,int height,boolean force,int rotate) {
        ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
        SFPWrapperObject sfpObject = null;
        Object object=null;
        try {
            object = SFPDelegator.viewImage(location,filename,tmpPath,width,height,force,rotate);
        } catch (SFPException e1) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
          dpo.setCommandType(dp.getCommandType());
          MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
          returnMsg.set_isactionsucces(false);
          returnMsg.set_show_msg(true);
          returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_8")+e1.getMessage());
          dpo.setMscObject(returnMsg);
          handle.SocketSend(session, dpo);
          return;
        }
            if (object instanceof ImageWrapperObject) {
              ImageWrapperObject imageObject = (ImageWrapperObject)object;
        	  log.debug( MipUi.get("miplib_DPSCommandNode_9")+imageObject.getLocation());
        	  
        	  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        	  dpo.setCommandType(dp.getCommandType());
        	  dpo.header.put("Content-Type", "image/jpg");
  		      dpo.setStoreType(1);
  		      dpo.setStorePositon(imageObject.getLocation());
  		      handle.SocketSend(session, dpo);
  		      return;
        }
          }

    /**
     * Views an image resized to the box from handleImageWidthAndHeight. rotate defaults to 0 when
     * absent, and the viewImage call passes an extra argument, 14, beyond what viewImg2_Pdf
     * passes.
     */
    public void viewImg(String location, String filename, String title) {
        ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
        
        int width = 0;
        boolean force=false;
        int rotate = 0;
        
        if(dp.getContentString("width") !=null){
            width = dp.getContentInt("width");
        }
        if(dp.getContentString("force") !=null){
            force = dp.getContentBoolean("force");
        }
        if(dp.getContentString("rotate") !=null){
            rotate = dp.getContentInt("rotate");
        }
        // adaptive turns on force even when the request says false, matching the adaptive handling
        // in handleImageWidthAndHeight.
        if(dp.getContentBoolean("adaptive")){
        	force=true;
        }
        if(width==0){
			width = (int) Constants.getClientWidth(null,ci.getLoginType());
        }
        
        // Same per-user work folder under installdir as viewSFP, created when missing.
        String tmpPath = ServerConfig.installdir +
                File.separatorChar + "tmp" + File.separatorChar + ci.getUid() +
                File.separatorChar;
        
        File tmpFile = new File(tmpPath);
        if(!tmpFile.exists())
            tmpFile.mkdirs();
        String filePath=location+File.separatorChar+filename;
		double[] d = null;
        try {
			d = handleImageWidthAndHeight(ci,filePath, tmpPath);
		} catch (SFPException e1) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg( e1.getMessage());
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
        log.debug(d[0]+","+d[1]);
        
        SFPWrapperObject sfpObject = null;
        Object object=null;
        try {
            object = SFPDelegator.viewImage(location,filename,tmpPath,(int)d[0],(int)d[1],force,rotate,14);
        } catch (SFPException e1) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
          dpo.setCommandType(dp.getCommandType());
          MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
          returnMsg.set_isactionsucces(false);
          returnMsg.set_show_msg(true);
          returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_10")+e1.getMessage());
          dpo.setMscObject(returnMsg);
          handle.SocketSend(session, dpo);
          return;
        }
        // A null result ends the call without a reply.
        if(object ==null){
            return;
        }else if (object instanceof ImageWrapperObject) {
              ImageWrapperObject imageObject = (ImageWrapperObject)object;
        	  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        	  dpo.setCommandType(dp.getCommandType());
        	  dpo.header.put("Content-Type", "image/jpg");
  		      dpo.setStoreType(1);
  		      dpo.setStorePositon(imageObject.getLocation());
  		      handle.SocketSend(session, dpo);
  		      return;
              
        }
          
    }
    
    /**
     * Reads width, height, force and rotate from the request and renders with viewImg2_Tif for
     * general type 4. Unlike viewppm, it passes on the request values scaled by 1.3 rather than
     * handleImageWidthAndHeight's box.
     */
    public void viewSFP_Tif(String location, String filename,int screenWidth,int filetype){
    	  ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
            
          String tmpPath = ServerConfig.installdir +
                  File.separatorChar + "tmp" + File.separatorChar + ci.getUid() +
                  File.separatorChar;
          
          File tmpFile = new File(tmpPath);
          if(!tmpFile.exists())
              tmpFile.mkdirs();
          int width = 0;
          int height=0;
          boolean force=false;
          int rotate = 0;
          String strRotate;
          if(dp.getContentString("width") !=null){
              width = dp.getContentInt("width");
          }
          if(dp.getContentString("height") !=null){
              height = dp.getContentInt("height");
          }
          if(dp.getContentString("force") !=null){
              force = dp.getContentBoolean("force");
          }
          
          strRotate = dp.getContentString("rotate");
          rotate = dp.getContentInt("rotate");
          
          // A missing or zero width becomes 200 before scaling. Width absent and height 100 give
          // 260 by 130, and a missing height stays 0.
          if(width==0){
           	width=200;
        	}
          	width=(int)(width*1.3);
          	height=(int)(height*1.3);
          
          log.debug(MipUi.get("miplib_DPSCommandNode_11")+width);
          log.debug( MipUi.get("miplib_DPSCommandNode_12")+height);
          String action = dp.getContentString("action");
          Iterator it =dp.getContent().keySet().iterator();
          while(it.hasNext()){
        	  String key = (String)it.next();
        	  if(key.equals("innerpath")||key.equals("filename")||key.equals("action"))continue;
        	  String tmp = dp.getContentString(key);
        	  action = action + "&" + key +"=" +HttpHelper.mscEncode(tmp);
          }
          if(filetype==4){
              viewImg2_Tif(location, filename, tmpPath,width,height,force,rotate);
          }
    }
        
    /**
     * Same flow as viewImg2_Pdf, with the miplib_DPSCommandNode_13 prefix on failure.
     */
    public void viewImg2_Tif(String location, String filename, String tmpPath,int width,int height,boolean force,int rotate) {
        ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
        SFPWrapperObject sfpObject = null;
        Object object=null;
        try {
            object = SFPDelegator.viewImage(location,filename,tmpPath,width,height,force,rotate);
        } catch (SFPException e1) {
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
          dpo.setCommandType(dp.getCommandType());
          MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
          returnMsg.set_isactionsucces(false);
          returnMsg.set_show_msg(true);
          returnMsg.set_msg( MipUi.get("miplib_DPSCommandNode_13")+e1.getMessage());
          dpo.setMscObject(returnMsg);
          handle.SocketSend(session, dpo);
          return;
        }
        if (object instanceof ImageWrapperObject) {
              ImageWrapperObject imageObject = (ImageWrapperObject)object;
        	  log.debug( MipUi.get("miplib_DPSCommandNode_14")+imageObject.getLocation());
        	  
        	  DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        	  dpo.setCommandType(dp.getCommandType());
        	  dpo.header.put("Content-Type", "image/jpg");
  		      dpo.setStoreType(1);
  		      dpo.setStorePositon(imageObject.getLocation());
  		      handle.SocketSend(session, dpo);
  		      return;
            }
    }

 

    /**
     * Returns {width, height} for the output image. It starts from the client screen size,
     * subtracts 35 from the width unless dh_no_scroll is set, and multiplies by scale. A forced
     * view with both width and height replaces that box. adaptive, or the dh_image_* multipliers,
     * may instead size from the image's own dimensions.
     */
    private double[] handleImageWidthAndHeight(ClientInfo ci,String filePath, String tmpPath) throws SFPException {
		double[] d = new double[2];
    	// dh_scale is read only while the field is exactly 1. dh_scale "1.5" sets scale to 1.5 for
    	// this call and later calls on this node, and an unparsable value resets it to 1.
    	if(scale==1.0F && StringUtils.isNotEmpty(dp.getContentString(DH_SCALE))){
    		String tmpScale = dp.getContentString(DH_SCALE);
    		try{
    			scale = Float.parseFloat(tmpScale);
    			log.debug("Custom Image Scale : " + scale * 100 + "%");
    		}catch(Exception ex){
    			ex.printStackTrace();
    			log.debug(MipUi.get("miplib_DPSCommandNode_15"));
    			scale = 1.0f;
    		}
    	}
    	// Any login type other than "wap" in any case, including null, is treated as mip.
    	String type = ci.getLoginType();
    	if(type!=null&&type.toLowerCase().equals("wap"))
    		type="wap";
    	else type="mip";
		// Screen values of 0 or less fall back to 200.
		double scnWidth=Constants.getScreenWidth(ci,type.equals("wap"))<=0?200:Constants.getScreenWidth(ci, type.equals("wap"));
		double scnHeight=Constants.getScreenHeight(ci,type.equals("wap"))<=0?200:Constants.getScreenHeight(ci, type.equals("wap"));
		// The unreduced, unscaled screen size, kept for the ratio checks below.
		double tureScnWidth=scnWidth;
    	double tureScnHeight=scnHeight;
		boolean scroll=dp.getContentBoolean(DH_NO_SCROLL);
		// A width of 320 becomes 285, and times scale 1.5 gives 427.5. A width of 35 or less is
		// replaced by 200.
		if (!scroll) {
			if(scnWidth>35)scnWidth -= 35.0;
			else scnWidth=200;
		}
    	scnWidth *= scale;
    	scnHeight *= scale;
		
		String imageView_width=dp.getContentString("width");
		String imageView_height=dp.getContentString("height");
		String force_client=dp.getContentString("force");
		// Only the exact string "true" forces; adaptive forces as well.
		if(force_client==null ||!"true".equals(force_client)) {
			force_client = "false";
		}
        if(dp.getContentBoolean("adaptive")){
        	force_client="true";
        }
		double fz = 0;
		double view_width = 0;
		if(StringUtils.isNotEmpty(imageView_width))view_width=Double.parseDouble(imageView_width);
		double view_height = 0;
		if(StringUtils.isNotEmpty(imageView_height))view_height=Double.parseDouble(imageView_height);
		// Forced sizing needs both width and height. The view is compared with the screen in
		// matching orientation: if both are landscape or both portrait, width goes against width,
		// otherwise the axes swap. Screen 320x480 with view 640x960 gives w 2 and h 2, so fz is 2.
		if(imageView_width!=null&&!"".equals(imageView_width)&&imageView_height!=null&&!"".equals(imageView_height)&&force_client.equals("true")){
			double w = 0;
			double h = 0;		
			if( (tureScnWidth>=tureScnHeight&&view_width>=view_height) || (tureScnWidth<=tureScnHeight&&view_width<=view_height) ){
				w = (view_width/tureScnWidth);
				h = (view_height/tureScnHeight);
			}else{
				w = (view_height/tureScnWidth);
				h = (view_width/tureScnHeight);
	        }
			fz = w>h ? w : h;
			
			// The limit is 2.25 times the configured magnification, floored at 1. Screen 320x480
			// with view 1200x800 differs in orientation, so w = 800/320 = 2.5, which exceeds 2.25,
			// and the request fails with message miplib_DPSCommandNode_20.
			double magnification = DpsConfig.getMagnification();
			magnification = (magnification < 1)?1:magnification;
			if(w>(2.25*magnification) || h>(2.25*magnification) ){
				log.debug("view_width="+view_width+" tureScnWidth"+tureScnWidth+" view_height"+view_height+" tureScnHeight"+tureScnHeight);
				throw new SFPException(MipUi.get("miplib_DPSCommandNode_20"));
			}
			
			double tmpwidth= scnWidth;
			double tmpheight= scnHeight;
			try { 
				// The requested view size becomes the box. With exchangeWH on, a landscape box is
				// turned portrait, so 960x640 becomes 640x960.
				scnWidth = view_width;
				scnHeight= view_height;
				if(DpsConfig.isExchangeWH()){
					if(scnWidth > scnHeight){
						double temp = scnWidth;
						scnWidth = scnHeight;
						scnHeight = temp;
					}
				}
			} catch (Exception e) { 
				scnWidth = tmpwidth;
				scnHeight = tmpheight;
			}
		}
		
		// The image's own pixel size, read by SFPDelegator from the file at filePath.
		ImageEdge edge = SFPDelegator.getImageHW(filePath, tmpPath);
		


        // Adaptive sizing enlarges the image itself by fz when the requested width exceeds the
        // image width: a 300x200 image with fz 2 and view width 640 becomes 600x400.
        if(dp.getContentBoolean("adaptive") && fz!=0 && view_width>edge.width){
			log.debug("Reset IMAGE..");
			scnWidth = edge.width * fz;
		    scnHeight = edge.height * fz;
        }else if (StringUtils.isNotEmpty(dp.getContentString(DH_IMAGE_SCALE)) || StringUtils.isNotEmpty(dp.getContentString(DH_IMAGE_WIDTH)) || StringUtils.isNotEmpty(dp.getContentString(DH_IMAGE_HEIGHT))) {
			log.debug("Reset IMAGE..");
			if(edge!=null) {
				double widthScale=1.0d;
				double heightScale = 1.0d;
				if (StringUtils.isNotEmpty(dp.getContentString(DH_IMAGE_SCALE))) {
					try {
						widthScale = Double.parseDouble(dp.getContentString(DH_IMAGE_SCALE));
						heightScale = widthScale;
					} catch (Exception ex) {
						log.debug(MipUi.get("miplib_DPSCommandNode_16"));
						ex.printStackTrace();
						widthScale = 1.0d;
						heightScale = 1.0d;
					}
				}
				if (StringUtils.isNotEmpty(dp.getContentString(DH_IMAGE_WIDTH))) {
					try {
						widthScale = Double.parseDouble(dp.getContentString(DH_IMAGE_WIDTH));
					} catch (Exception ex) {
						log.debug(MipUi.get("miplib_DPSCommandNode_17"));
						ex.printStackTrace();
						widthScale = 1.0d;
					}
				}
				if (StringUtils.isNotEmpty(dp.getContentString(DH_IMAGE_HEIGHT))) {
					try {
						heightScale = Double.parseDouble(dp.getContentString(DH_IMAGE_HEIGHT));
					} catch (Exception ex) {
						log.debug(MipUi.get("miplib_DPSCommandNode_18"));
						ex.printStackTrace();
						heightScale = 1.0d;
					}
				}
				scnWidth = edge.width*widthScale;
				scnHeight = edge.height*heightScale;
			}
		}
		// The values keep their fractions; callers cast them to int, which truncates.
		d[0] = scnWidth;d[1] = scnHeight;
		return d;
	}

	/**
	 * True when child, resolved against base, is base itself or lies under it. Both sides are
	 * canonical, so "." and ".." segments are resolved before comparing. The separator in the
	 * prefix test stops a sibling such as "tmp/u10/x" from matching base "tmp/u1".
	 */
	private static boolean isInsideFolder(String base, String child) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String childPath = new File(base, child).getCanonicalPath();
		return childPath.equals(basePath) || childPath.startsWith(basePath + File.separator);
	}

	/**
	 * Sets every img and image element to the client's screenWidth and screenHeight times
	 * DpsConfig.getMagnification, rounded, so width 320 with magnification 1.5 gives 480. Nothing
	 * changes when either client attribute is missing. Unlike handleImageWidthAndHeight, this
	 * method does not floor the magnification at 1.
	 */
	private void addHeightAndWidth(Document doc){
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		Float width = (Float)ci.getAttributes().get("screenWidth");
		Float height = (Float)ci.getAttributes().get("screenHeight");
		if(width==null|| height==null){
			return;
		}
		// The union XPath searches the whole document, so nested images are included.
		List<Element> imgs = doc.getRootElement().selectNodes("//img | //image");
		for(int i=0; imgs !=null  && i<imgs.size(); i++){
			Element e = imgs.get(i);
			e.addAttribute("height", (Math.round(height*DpsConfig.getMagnification())) + "");
			e.addAttribute("width", (Math.round(width*DpsConfig.getMagnification())) + "");
		}
	}

	/**
	 * Stages the file in a folder named by the MD5 hex of its name, WWWROOT/tmp/<uid>/<hash>/, and
	 * replies with a script that opens it by URL. Word files may be converted to PDF or HTML, and
	 * .mht becomes HTML. Anything else is copied, taken from Hadoop when the file is not on local
	 * disk. The hash is registered as viewable for about 120 seconds.
	 */
	private void newViewLocalSFP(File localfile, StringBuffer tmpPath, ClientInfo ci, String cz) throws SFPException {
		String filename = localfile.getName();
		filename = MD5Helper.generateMD5HexString(filename);
		tmpPath.append(filename+File.separator);
		String truename="";
		// cz decides the Word route. When cz is blank and doc-to-PDF is enabled, the file is
		// converted to <hash>.pdf. When cz is non-blank, it is converted to HTML through doc.htm.
		// Any other Word case falls through to a plain copy.
		if(DpsConfig.isLocalDocToPdf()&&StringUtils.isBlank(cz) &&(localfile.getName().toLowerCase().endsWith(".doc") || localfile.getName().toLowerCase().endsWith(".docx"))){
			truename=filename+".pdf";
			OOoConnection.GetDoc2PDF(localfile.getAbsolutePath(), tmpPath.toString(), truename);
		}else if(StringUtils.isNotBlank(cz) &&(localfile.getName().toLowerCase().endsWith(".doc") || localfile.getName().toLowerCase().endsWith(".docx"))){
			OOoConnection.GetDoc2Html(localfile.getAbsolutePath(),tmpPath.toString());
			truename="doc.htm";
			localfile = new File(tmpPath.toString()+truename);
		}else if(localfile.getName().indexOf(".")>=0 &&localfile.getName().toLowerCase().endsWith(".mht")){
			if(!new File(tmpPath.toString()).exists()){new File(tmpPath.toString()).mkdirs();}
			truename=filename+".html";
		}

		// Only the doc.htm route ends in ".htm" here. SpecialUtils filters its HTML into
		// <hash>.html, with localfile, already pointed at doc.htm, as the source.
		if(truename.toLowerCase().endsWith(".htm")){
			truename=filename+".html";
			SpecialUtils.htmlFilter(localfile, tmpPath.toString()+truename);
		}
		else if(localfile.getName().toLowerCase().endsWith(".mht")){
			String htmlContent = Doc.mhtTohtml(localfile.getAbsolutePath());
			Doc.saveHtml(htmlContent, new File(tmpPath.toString()+truename));
		}else if(!truename.toLowerCase().endsWith(".pdf")){
			try {
				truename=filename+"."+StringUtils.substringAfter(localfile.getName(), ".");
				if(!localfile.exists() && HadoopUtils.exists(localfile.getAbsolutePath())){
					HadoopUtils.hadoopToLocal(HadoopUtils.localPathToHadoopPath(localfile.getAbsolutePath()), tmpPath.toString() + truename, false);
				}else{
					FileUtils.copyFile(localfile, new File(tmpPath.toString() + truename));
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	
		MSCBinaryObject bins = new MSCBinaryObject();
		try {
			String xml=null;
				// The client loads application.url up to its last slash, followed by
				// /tmp/<uid>/<hash>/<truename>, which is the staged copy under WWWROOT.
				xml = "<msc type=\"servermsg\" priority=\"high\"><msg show=\"false\"></msg><script><![CDATA[application.platformRequest(application.url.substring(0,application.url.lastIndexOf('/'))+'/tmp/"+ci.getUid()+"/"+filename +"/"+truename+"');]]></script><requestresult>0</requestresult></msc>";
			
			bins.setBinary(xml.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
		dps.setCommandType(dp.getCommandType());
		dps.setMscObject(bins);
		// The expiry key is the epoch second 120 seconds ahead. Names registered in the same
		// second share one list, which LocalTimerTask removes together.
		Calendar onHashMapCalendar = Calendar.getInstance();
		onHashMapCalendar.add(Calendar.SECOND,120);
		long nextSecond = onHashMapCalendar.getTimeInMillis()/1000;
		viewlocalList.add(filename);
		if(viewlocalMap.containsKey(nextSecond)){
			viewlocalMap.get(nextSecond).add(filename);
		}else{
			List<String> list = new ArrayList<String>();
			list.add(filename);
			viewlocalMap.put(nextSecond, list);
		}
		handle.SocketSend(session, dps);
	}
	/**
	 * Older staging scheme. It converts or copies the file into WWWROOT/tmp/<uid>/ under a hashed
	 * name and replies with a script that opens viewlocalpdf.jsp or viewlocal.jsp with the uid, a
	 * generated code and the name. The uid joined with that code is registered as viewable for
	 * about 120 seconds.
	 */
	private void oldViewLocalSFP(File localfile,
						StringBuffer tmpPath, ClientInfo ci, String cz,
						boolean showclose) throws SFPException {
		boolean ispdf = false;
		int pages = 1;
		String filename = localfile.getName();
		// With doc-to-PDF on, a Word file is converted whatever cz holds, into "<name before the
		// first dot>.pdf", so "a.b.docx" gives "a.pdf". Otherwise a non-blank cz converts it to
		// doc.htm.
		if(DpsConfig.isLocalDocToPdf()&& (filename.toLowerCase().endsWith(".doc") || filename.toLowerCase().endsWith(".docx"))){
			filename=StringUtils.substringBefore(filename, ".")+".pdf";
			OOoConnection.GetDoc2PDF(localfile.getAbsolutePath(), tmpPath.toString(), filename);
			localfile = new File(tmpPath.toString()+filename);
		}else if(StringUtils.isNotBlank(cz) &&(filename.toLowerCase().endsWith(".doc") || filename.toLowerCase().endsWith(".docx"))){
			OOoConnection.GetDoc2Html(localfile.getAbsolutePath(),tmpPath.toString());
			filename="doc.htm";
			localfile = new File(tmpPath.toString()+filename);
		}
		// The base name is replaced by its MD5 hex. For most names the hash covers everything
		// before the last dot and the extension is kept, so "a.b.pdf" becomes <hash of "a.b">.pdf,
		// and a name without a dot ends in a bare dot. For .mht, the hash covers the part before
		// the first dot and the extension becomes .html.
		if(filename.indexOf(".")>=0 &&filename.toLowerCase().endsWith(".pdf")){
			filename = MD5Helper.generateMD5HexString(StringUtils.substringBeforeLast(filename, ".")) +"."+StringUtils.substringAfterLast(filename, ".");
		}
		else if(filename.indexOf(".")>=0 &&filename.toLowerCase().endsWith(".htm")){
			filename = MD5Helper.generateMD5HexString(StringUtils.substringBeforeLast(filename, ".")) +"."+StringUtils.substringAfterLast(filename, ".");
		}else if(filename.indexOf(".")>=0 &&filename.toLowerCase().endsWith(".mht")){
			// mkdir creates only the uid folder itself, so its parent WWWROOT/tmp must already
			// exist.
			if(!new File(tmpPath.toString()).exists()){new File(tmpPath.toString()).mkdir();}
			filename = MD5Helper.generateMD5HexString(StringUtils.substringBefore(filename, "."))+".html";
		}else{
			filename = MD5Helper.generateMD5HexString(StringUtils.substringBeforeLast(filename, ".")) +"."+StringUtils.substringAfterLast(filename, ".");
		}

		// tmpPath now names the target file itself, not a folder.
		tmpPath.append(filename);
		// The branch follows localfile, which after a conversion is the converted file. A PDF is
		// extracted into the target, and its page count is kept for the viewer URL, so 12 pages
		// add "&pages=12".
		if(localfile.getName().toLowerCase().endsWith(".pdf")){
            pages = PDF.extractPDFFile(localfile.getParent(),localfile.getName(),tmpPath.toString(), Integer.MAX_VALUE).getPageCount();
            ispdf=true;
        }else if(localfile.getName().toLowerCase().endsWith(".htm")){
        	SpecialUtils.htmlFilter(localfile, tmpPath.toString());
        }else if(localfile.getName().toLowerCase().endsWith(".mht")){
        	String htmlContent = Doc.mhtTohtml(localfile.getAbsolutePath());
        	Doc.saveHtml(htmlContent, new File(tmpPath.toString()));
        }else{
			try {
				// A file absent from local disk but present in Hadoop is fetched straight to the
				// target path.
				if(!localfile.exists() && HadoopUtils.exists(localfile.getAbsolutePath())){
					HadoopUtils.hadoopToLocal(HadoopUtils.localPathToHadoopPath(localfile.getAbsolutePath()), tmpPath.toString(), false);
				}
				
				FileUtils.copyFile(localfile, new File(tmpPath.toString()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        }
        // The generated code appears in the viewer URL and, joined to the uid, in the registered
        // key.
        String code = StringHelper.UUIDHexGenerator();
		MSCBinaryObject bins = new MSCBinaryObject();
		try {
			String xml=null;
			// PDFs open viewlocalpdf.jsp with the page count, and everything else opens
			// viewlocal.jsp. Both URLs use ServerConfig.serverip and serverport, with the name
			// passed through mscEncode.
			if(ispdf){
				xml = "<msc type=\"servermsg\" priority=\"high\"><msg show=\"false\"></msg><script><![CDATA[application.platformRequest('http://"+ServerConfig.serverip+":"+ServerConfig.serverport
					+"/local/viewlocalpdf.jsp?uid=" + ci.getUid() + "&code=" + code  + "&filename=" + HttpHelper.mscEncode(filename) + "&pages=" + pages + "&showclose=" + showclose +"');]]></script><requestresult>0</requestresult></msc>";
			}else{
				xml = "<msc type=\"servermsg\" priority=\"high\"><msg show=\"false\"></msg><script><![CDATA[application.platformRequest('http://"+ServerConfig.serverip+":"+ServerConfig.serverport
						+"/local/viewlocal.jsp?uid="+ci.getUid() + "&code=" + code  +"&filename="+HttpHelper.mscEncode(filename) + "&showclose=" + showclose +"');]]></script><requestresult>0</requestresult></msc>";
			}
			bins.setBinary(xml.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
		dps.setCommandType(dp.getCommandType());
		dps.setMscObject(bins);
		// The registered key is the uid followed directly by the code, with no separator between
		// them.
		String uuuid=ci.getUid()+code;
		Calendar onHashMapCalendar = Calendar.getInstance();
		onHashMapCalendar.add(Calendar.SECOND,120);
		long nextSecond = onHashMapCalendar.getTimeInMillis()/1000;
		viewlocalList.add(uuuid);
		if(viewlocalMap.containsKey(nextSecond)){
			viewlocalMap.get(nextSecond).add(uuuid);
		}else{
			List<String> list = new ArrayList<String>();
			list.add(uuuid);
			viewlocalMap.put(nextSecond, list);
		}
		handle.SocketSend(session, dps);
	}

    
    public String getLocation() {
        return location;
    }

    public void setLocation(String url) {
        this.location = url;
    }

    public String getFilename() {
        return filename;
    }
    
    public void setFilename(String filename) {
        this.filename = filename;
    }
    /**
     * Read by viewppm(String,String,int) when it hands the rendered page to the four-argument
     * viewppm.
     */
    public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

}
