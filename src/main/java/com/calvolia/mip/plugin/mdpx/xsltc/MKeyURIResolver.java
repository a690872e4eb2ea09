/*
 * Maps an XSLT href to a file path and opens that file as a SAX source, decrypting it with AES
 * when a key is derived from the path. The base from the latest call is kept in a static field, so
 * later calls without a base resolve against it. The returned system id re-encodes spaces, so it
 * can be passed back as a base.
 */
package com.calvolia.mip.plugin.mdpx.xsltc;

import com.calvolia.framework.util.AESUtils;
import com.calvolia.framework.util.SystemUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Resolves stylesheet URIs to files on disk, decrypting them when a key can be derived from the path.
 */
public class MKeyURIResolver implements URIResolver {
    
    @Test
    public void testResolve(){
        try {
            this.resolve("file://D:\\opt\\mkey3g\\mdp\\template\\mdp.xsl", "hahahah");
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shared by all instances; holds the last non-empty base seen.
     */
    private static String baseUrl = "";



    @Override
    public Source resolve(String href, String base) throws TransformerException {
        if(StringUtils.isNotEmpty(base)){
            baseUrl = base;
        }else{
            base = baseUrl;
        }
        // "__dh_kongge__" stands for a space in system ids
        base = base.replace("__dh_kongge__", " ");
        if(base.indexOf("/")>-1){
            href = base.substring(0,base.lastIndexOf("/")+1)+href;
            
        }
        if(href.indexOf("file:")>-1){
            // Drops the scheme and one to four slashes, so the example becomes "opt/t/b.xsl",
            // which the non-Windows branch below turns into "/opt/t/b.xsl".
            href = href.replaceAll("file:([/]{1,4})", "");
        }
        if(!SystemUtils.isWindowsSystem()){
            if(!href.startsWith("/")){
                href = "/"+href;
            }
            
        }
        System.out.println("load source : "+href);
        String key = StringUtils.subStringAfter(href, 0);
        InputStream in = null;
        // An empty key means the file is read as plain bytes; otherwise the whole stream is
        // decrypted with that key.
        if(StringUtils.isEmpty(key)){
            try {
                in = new FileInputStream(href);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            try {
                in = AESUtils.decrypt(new FileInputStream(href), key);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        SAXSource source = new SAXSource();
        source.setInputSource(new InputSource(in));
        // Spaces are encoded again so that a later call receiving this id as its base decodes them
        // back.
        href = href.replace(" ", "__dh_kongge__");
        source.setSystemId(href);
        return source;
    }
    
}
