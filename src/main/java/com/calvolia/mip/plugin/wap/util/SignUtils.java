/*
 * Checks whether an application folder carries a valid msc.dat signature. CheckMscClientSign
 * base64-encodes global.xml, reads its appid, siid and appver attributes, and measures the
 * folder's top-level files through getTotalFileSize and getTotalFileCount. It then decodes
 * msc.dat, rejects dates outside the embedded window, and compares an MD5 over those values with
 * digest pieces taken from the decoded signature. isWindowsSystem decides whether line endings are
 * converted before encoding.
 */
package com.calvolia.mip.plugin.wap.util;

import com.calvolia.framework.util.Base64Helper;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.framework.util.SystemUtils;
import com.calvolia.framework.util.XmlHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;

public class SignUtils {
    /**
     * Outcomes of CheckMscClientSign; a digest mismatch and any exception both end as
     * SIGN_UNKNOWN.
     */
    public enum WapSign {
        SIGN_NOTSIGNED, SIGN_BROKEN, SIGN_TRUE, SIGN_EXPIRED, SIGN_APPILLEGAL, SIGN_UNKNOWN
    }
    
    
    /**
     * Returns SIGN_UNKNOWN for a null folder, SIGN_APPILLEGAL when global.xml is missing or a
     * directory, SIGN_NOTSIGNED when msc.dat is missing, SIGN_EXPIRED outside the date window, and
     * SIGN_TRUE only when the digests match; global.xml is checked before msc.dat.
     */
    public static WapSign CheckMscClientSign(File app) {
        if (app == null) {
            return WapSign.SIGN_UNKNOWN;
        }
        
        // Slots 0, 2 and 4 hold appid, siid and appver; slots 1 and 3 both hold the global.xml
        // base64; slots 5 and 6 hold file size and count as strings.
        String[] arrKey = new String[7];
        FileInputStream stream = null;
        InputStreamReader read = null;
        BufferedReader reader = null;
        
        try {
            File fileGlobal = new File(app.getAbsolutePath() + File.separatorChar + "global.xml");
            if (fileGlobal == null || !fileGlobal.exists() || fileGlobal.isDirectory()) {
                return WapSign.SIGN_APPILLEGAL;
            }
            
            byte[] buffer = FileUtils.readFileToByteArray(fileGlobal);
            // on Windows the signature was computed over CRLF line endings
            if (isWindowsSystem()) {
                // A CR is inserted before every LF byte, so bytes a, LF, b become a, CR, LF, b;
                // routing values through Integer and Byte.parseByte keeps negative bytes intact.
                List<Integer> bytes = new ArrayList<Integer>();
                for (int i = 0; i < buffer.length; i++) {
                    if (buffer[i] == '\n') {
                        bytes.add(Integer.valueOf('\r'));
                    }
                    bytes.add(Integer.valueOf(buffer[i]));
                }
                buffer = new byte[bytes.size()];
                for (int i = 0; i < bytes.size(); i++) {
                    buffer[i] = Byte.parseByte(bytes.get(i).toString());
                }
            }
            String base64 = Base64Helper.base64Encode(buffer);
            
            stream = new FileInputStream(fileGlobal.getAbsolutePath());
            // global.xml is read twice: once as raw bytes for the digest and once parsed here for
            // its root attributes.
            Document globalDoc = XmlHelper.openXmlDocument(stream);
            stream.close();
            
            arrKey[0] = globalDoc.getRootElement().attributeValue("appid");
            arrKey[2] = globalDoc.getRootElement().attributeValue("siid");
            arrKey[4] = globalDoc.getRootElement().attributeValue("appver");
            
            // Line breaks are stripped so the digest input does not depend on how Base64Helper
            // wraps its output.
            base64 = base64.replace("\r", "");
            base64 = base64.replace("\n", "");
            arrKey[1] = base64;
            arrKey[3] = base64;
            // Size and count cover the whole folder listing, so adding or removing any file not
            // ending in .dat or .db changes the digest.
            arrKey[5] = getTotalFileSize(app) + "";
            arrKey[6] = getTotalFileCount(app) + "";
            
            File fileMscData = new File(app.getAbsolutePath() + File.separatorChar + "msc.dat");
            if (fileMscData == null || !fileMscData.exists() || fileMscData.isDirectory()) {
                return WapSign.SIGN_NOTSIGNED;
            }
            
            stream = new FileInputStream(fileMscData.getAbsolutePath());
            // Only the first line of msc.dat is used, read with Java's unicode charset, which is
            // UTF-16 and honours a byte-order mark.
            read = new InputStreamReader(stream, "unicode");
            reader = new BufferedReader(read);
            String msc = reader.readLine();
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            stream.close();
            read.close();
            reader.close();
            
            // the decoded signature embeds the validity period and the expected digest pieces
            String realKey = Base64Helper.base64Decode(msc, Charset.defaultCharset());
            // Characters 16-27 and 40-51 of the decoded key are each base64 for a yyyyMMdd start
            // and end date; a key too short for these substrings throws and ends as SIGN_UNKNOWN.
            String s1 = Base64Helper.base64Decode(realKey.substring(16, 28), Charset.defaultCharset());
            String s2 = Base64Helper.base64Decode(realKey.substring(40, 52), Charset.defaultCharset());
            
            Date startTime = sdf.parse(s1);
            Date endTime = sdf.parse(s2);
            Date currentDate = new Date();
            // The end date parses to midnight at its start, so any later moment on that end day
            // already counts as expired.
            if (currentDate.compareTo(startTime) < 0 || currentDate.compareTo(endTime) > 0) {
                return WapSign.SIGN_EXPIRED;
            }
            
            // finalKey joins characters 2-12, 28-37 and 52-62, giving 11 + 10 + 11 = 32
            // characters, the length of an MD5 hex string.
            StringBuffer sb = new StringBuffer();
            sb.append(realKey.substring(2, 13));
            sb.append(realKey.substring(28, 38));
            sb.append(realKey.substring(52, 63));
            String finalKey = sb.toString();
            String key = "";
            // The hash input is the base64, both date strings and appid, followed by slots 1 to 6
            // each preceded by PUBLIC_STATIC_KEY5, so the base64 appears three times.
            key = arrKey[1] + s1 + s2 + arrKey[0]
                    + PUBLIC_STATIC_KEY5 + arrKey[1]
                    + PUBLIC_STATIC_KEY5 + arrKey[2]
                    + PUBLIC_STATIC_KEY5 + arrKey[3]
                    + PUBLIC_STATIC_KEY5 + arrKey[4]
                    + PUBLIC_STATIC_KEY5 + arrKey[5]
                    + PUBLIC_STATIC_KEY5 + arrKey[6];
            
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] digest = md5.digest(key.getBytes("utf-8"));
                key = StringHelper.toHexString(digest);
            } catch (NoSuchAlgorithmException e) {
            }
            if (key.equals(finalKey)) {
                return WapSign.SIGN_TRUE;
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return WapSign.SIGN_UNKNOWN;
    }
    
    /**
     * Separator placed between the hashed fields; changing it changes every expected digest.
     */
    private static final String PUBLIC_STATIC_KEY5 = "5pm05pyX55qE6Zuo5aSc5aSq6Ziz5aW95aSn5bm06L2755qE6ICB5aSq5aSq5Zyo5Zad6Iy2";
    
    /**
     * Sums the lengths of the folder's direct entries without descending into subfolders, skipping
     * names that end in .dat or .db so msc.dat is left out of its own check; the long total is
     * narrowed to int.
     */
    public static int getTotalFileSize(File file) {
        long size = 0;
        File[] arrFile = file.listFiles();
        for (int i = 0; i < arrFile.length; i++) {
            File f = arrFile[i];
            if (f.exists() && !(arrFile[i].getName().toString().endsWith(".dat")) && !(arrFile[i].getName().toString().endsWith(".db"))) {
                size += f.length();
            }
        }
        return (int) size;
    }
    
    /**
     * Counts direct entries with the same .dat and .db exclusion, and directories count as entries
     * too.
     */
    public static int getTotalFileCount(File file) {
        int count = 0;
        File[] arrFile = file.listFiles();
        for (int i = 0; i < arrFile.length; i++) {
            if (!(arrFile[i].getName().toString().endsWith(".dat")) && !(arrFile[i].getName().toString().endsWith(".db"))) {
                count++;
            }
        }
        return count;
    }
    
    
    /**
     * True when the OS name contains window in any letter case, as in Windows 10; a null name
     * gives false.
     */
    public static boolean isWindowsSystem() {
        String osName = SystemUtils.getOSName();
        if (osName != null && osName.toLowerCase().indexOf("window") > -1) {
            return true;
        }
        return false;
    }
    
}
