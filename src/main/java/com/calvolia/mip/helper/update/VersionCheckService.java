/*
 * Tracks the current system and resource versions read from a version XML file, and builds
 * update.xml files by walking a directory tree. The constructor reads the file into static fields,
 * which isLatestVersion then compares against client-supplied MD5 strings. generateUpdateXMLFile
 * walks the tree from the root and again from /Res. Each walk lists every file with its MD5 hash
 * and size, and chains the hashes into one digest per walk.
 */
package com.calvolia.mip.helper.update;

import com.calvolia.framework.util.MD5Helper;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.util.DhServerNameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/// <summary>
/// 系统更新检查更新
/// </summary>
public class VersionCheckService
{
    static Logger log = Logger.getLogger(VersionCheckService.class);
    
    /**
     * Bit flags, which isLatestVersion may OR together; for example 1|2 gives 3 when both the
     * system and the resources need updating.
     */
    public final static byte UPDATE_NONEED = 0;
    public final static byte UPDATE_SYS = 1;
    public final static byte UPDATE_RES = 2;
    
    /**
     * The versions are static but written by an instance method, so the last reload from any
     * instance sets them for all callers.
     */
    private static String _SysVersion;
    private static String _ResVersion;

    public VersionCheckService(String fullPathFile)
    {
    	File file = new File(fullPathFile);
    	reloadVersions(file);
    }
    
    /**
     * Expects a root holding a "system" child and a "res" child, each with a version attribute. If
     * the file is missing, the method returns early and the earlier versions stay in place.
     */
    public synchronized void reloadVersions(File VersionSystemFile)    
    {
    	FileInputStream fis = null;
		try {
			fis = new FileInputStream(VersionSystemFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
    	Document doc = XmlHelper.openXmlDocument(fis);

		Element rootEle = doc.getRootElement();
		
		//读取system md5
		Element sysEle = (Element)rootEle.selectSingleNode("system");
		_SysVersion = sysEle.attributeValue("version");
		//读取resource  md5号
		Element resEle = (Element)rootEle.selectSingleNode("res");
		_ResVersion = resEle.attributeValue("version");

		try {
			fis.close();
		} catch (IOException e) {
		}
    }

    /**
     * A null stored version never flags an update; a stored version that differs from the given
     * MD5 sets its bit.
     */
    public byte isLatestVersion(String system_MD5, String resource_MD5)
    {
    	byte result = UPDATE_NONEED;
    	if(_SysVersion!=null && !_SysVersion.equals(system_MD5)){
    		result = (byte)(result | UPDATE_SYS);
    	}
        if(_ResVersion!=null && !_ResVersion.equals(resource_MD5)){
        	result = (byte)(result | UPDATE_RES);
    	}
        
        return result;
    }
    
    public static String getResVersion(){
    	return _ResVersion;
    }
    
    public static String getSysVersion(){
    	return _SysVersion;
    }
    
    /**
     * The path is joined directly with "update.xml", so it must end with a separator. Any
     * exception, including from writing, gives false.
     */
    public static synchronized boolean generateUpdateXMLFile(String Filepath)
    {
    	boolean result = false;
		try
		{
			File updatexmlFile = new File(Filepath + "update.xml");

			if (!updatexmlFile.exists())
				updatexmlFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(updatexmlFile);

			// Exceptions inside generateUpdateXML are only logged at debug level, so the document
			// written may be partial.
			Document doc = generateUpdateXML(Filepath);

			fos.write((doc.asXML()).getBytes("utf-8"));
			fos.flush();
			fos.close();
			
			result = true;
		} catch (Exception e)
		{
			result = false;
		}
		
		return result;
    }

	// 生成更新文件XML File
	private static Document generateUpdateXML(String FilePath)
	{
		Document doc = null;
		try
		{
			doc = DocumentHelper.parseText("<root/>");
			Element rootEle = doc.getRootElement();
			Element systemEle = rootEle.addElement("system");
			Element resEle = rootEle.addElement("res");

			// Fixed seeds that start each digest chain.
			String systemVer = "0000000000000000";
			String resVer = "0000000000000000";

			// The system pass starts at the root, so its digest also covers the Res subtree.
			DocumentWithDigest sysdoc = generateUpdateXmlDocument(FilePath,
					"/", true, systemVer);
			systemEle.add(sysdoc.doc.getRootElement());
			systemEle.addAttribute("version", sysdoc.digest);

			DocumentWithDigest resdoc = generateUpdateXmlDocument(FilePath,
					"/Res", true, resVer);
			resEle.add(resdoc.doc.getRootElement());
			resEle.addAttribute("version", resdoc.digest);
		} catch (Exception e)
		{
			log.debug("",e);
		}
		return doc;
	}

	// 使用深度优先遍历文件树
	private static DocumentWithDigest generateUpdateXmlDocument(
			String FilePath, String path, boolean ProcessSystem, String digest)
			throws Exception
	{
		DocumentWithDigest docWithdigest = new DocumentWithDigest();

		// 生成文档框架
		Document doc = DocumentHelper.parseText("<path/>");
		Element pathEle = doc.getRootElement();
		// Directory names always end with "/" so that clients can join them with file names.
		if (path.endsWith("/"))
			pathEle.addAttribute("name", path);
		else
			pathEle.addAttribute("name", path + "/");

		// 获取当前节点Path下的文件信息
		// 具体文件路径
		String Filepath = FilePath;
		Filepath = Filepath + path;
		Filepath = StringHelper.replace(Filepath, "//", "/"); // 去除过多“/”

		File currentPath = new File(Filepath);
		File[] files = currentPath.listFiles();
		// An empty or unreadable directory replaces the incoming seed with a hash of a fixed
		// string, so the passed-in digest is dropped for it.
		if (files == null || files.length == 0) // 当前为空目录
		{
			String currentdigest = "000000000000000";
			if(DhServerNameUtils.isMKEY)
				digest = MD5Helper.generateMD5HexString(currentdigest);
			else
				digest = MD5Helper.generateMD5(currentdigest);
		}
		else
		// 当前不为空目录，获取当前目录下的所有文件信息
		{
			for (int i = 0; i < files.length; i++)
			{
				// ProcessSystem is true only at the top level of each pass, and the recursive call
				// passes false, so these exclusions apply only directly under the starting path.
				if ( ProcessSystem
						&& files[i].getName().toLowerCase().equals("bjtjj")
						&& files[i].isDirectory())
				{
					continue;
				}

				if (ProcessSystem
						&& files[i].getName().toLowerCase().equals("update.xml")
						&& files[i].isFile())
				{
					continue;
				}

				if (files[i].isFile())
				{
					Element fileEle = pathEle.addElement("file");
					fileEle.addAttribute("name", files[i].getName());

					// 计算文件MD5签名
					String fileDigest = null;
					if(DhServerNameUtils.isMKEY)
					{	
						fileDigest = MD5Helper.getFileMD52(files[i]);
					}
					else
						fileDigest = MD5Helper.getFileMD5(files[i]);
					
					fileEle.addAttribute("version", fileDigest);
					
					// Grouping and fractions are turned off so the size is a bare integer, for
					// example 1234567 rather than 1,234,567.
					DecimalFormat df = new DecimalFormat();
					df.setGroupingUsed(false);
					df.setMaximumFractionDigits(0);
					
					String filesize = df.format(files[i].length());
					fileEle.addAttribute("size", filesize + "");
					fileEle.addAttribute("autostart", "false");

					// Each entry hashes the running digest together with its own digest, so the
					// returned digest depends on every entry listed.
					if(DhServerNameUtils.isMKEY)
					{	
						digest = MD5Helper.generateMD5HexString(digest + fileDigest);
					}
					else
						digest = MD5Helper.generateMD5(digest + fileDigest);
				}
				else
				{
					String deepPath = path;
					if (!deepPath.endsWith("/"))
						deepPath = deepPath + "/";
					deepPath = deepPath + files[i].getName();

					// The child walk is seeded with the running digest, and its result is hashed
					// into the running digest again. File.listFiles gives no fixed order, so the
					// final digest depends on how the entries are listed.
					DocumentWithDigest pathDocwithDigest = generateUpdateXmlDocument(
							FilePath, deepPath, false, digest);
					pathEle.add(pathDocwithDigest.doc.getRootElement());

					if(DhServerNameUtils.isMKEY)
						digest = MD5Helper.generateMD5HexString(digest + pathDocwithDigest.digest);
					else
						digest = MD5Helper.generateMD5(digest + pathDocwithDigest.digest);
				}
			}
		}

		docWithdigest.doc = doc;
		docWithdigest.digest = digest;
		return docWithdigest;
	}

	/**
	 * Takes the directory from the second argument, not the first.
	 */
	public static void main(String[] args)
	{
		generateUpdateXMLFile(args[1]);
	}

}
