/*
 * Converts the text of an MSC <script> element into WAP command strings. putScript copies the
 * element, marks the object full and runs handleScript. handleScript splits the text on semicolons
 * outside quotes (splitScript with checkScript), strips line breaks (trimScript), and maps each
 * piece through transferScript to quit, gohome, gologin, close, refresh or redirect:<target>. It
 * keeps only results that isWapScript accepts, escaping '&' with encryptScript.
 * getWapScriptAsString joins the commands with a placeholder separator, and decryptScript reverses
 * the '&' escape.
 */
package com.calvolia.mip.plugin.wap.object;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.junit.Test;

/**
 * @description<br/>
 * MSC脚本封装类,负责将application.quitapp();xxxx等MSC脚本转换为指令类型登录。由Form、table、ServerMsg封装而成。
 */
public class WapScript 
{
    /**MSC wap <script> Xml实体，使用Xml实体完美兼容Location.href[^=]*=\\s*location.href<br/>
     * 形式的未知脚本对内容的使用。放弃String等类型。
     */
    private boolean isFull=false;
    /**
     * Holds a copy made with createCopy, so later edits to the caller's DOM do not change it.
     */
    private Element elemInScript;
    /**
     * putScript never clears this list, so calling putScript again appends the new commands after
     * the old ones.
     */
    private List<String> nextAction=new ArrayList<String>();
    
    public static final String thisName="script";
    
    //MSC向WAP转的常量类
    public static final String script_msc_quitapp="application.quitapp()";//应用退出脚本正则式
    /**
     * Although described as patterns, the msc_ constants for quit, close, gohome and gologin are
     * compared with equals in transferScript, so the text must match them exactly, spaces
     * included.
     */
    public static final String script_wap_quitapp="quit";//应用退出脚本指令
    public static final String script_msc_close="application.getActiveWindow().close()";//关闭当前session脚本正则式
    public static final String script_wap_close="close";//关闭当前session指令
    public static final String script_msc_gohome="application.gohome()";//转入首面脚本正则式
    public static final String script_wap_gohome="gohome";//转入首面指令
    public static final String script_msc_gologin="application.gologin()";//转入登陆脚本正则式
    public static final String script_wap_gologin="gologin";//转入登陆指令
    //某些场合，MSC里会将应用的表单内容原样作为返回内容，以脚本的形式进行应用及页面刷新。此部分可进一步完善。
    //应用刷新
    public static final String script_msc_refresh_form="location.href[^=]*=\\s*location.href";//刷新脚本正则式
    //刷新页面(*表示被刷新对象, 目前暂无对象参数，默认为本页面)
    public static final String script_msc_refresh="application.getActiveWindow\\(\\).location.href[^=]*=\\s*location.href";
    public static final String script_wap_refresh="refresh";//刷新指令。wap侧需解析本页面的逻辑，需完善。
    //页面跳转(*1表示被跳转窗口名, *2表示被跳转对象)
    public static final String script_msc_redirect_form="location.href[^=]*=\\s*";//刷新脚本正则式
    public static final String script_msc_redirect_form_prefix="location.href";
    public static final String script_msc_redirect="application.getActiveWindow\\(\\).location.href[^=]*=\\s*";
    public static final String script_wap_redirect="redirect:";//table接口刷新指令, 其余地址用冒号分隔.
    
    /**
     * getWapScriptAsString appends this after every command, so the joined string also ends with
     * it.
     */
    public static final String script_wap_PlaceHolder="__dh_;_dh__";
    /**
     * encryptScript swaps each '&' for this marker, and decryptScript turns every occurrence of
     * the marker back into '&'.
     */
    public static final String script_wap_CipherData="__dh_amp_dh__";
    public static final String script_wap_PlaintData="&";
    
    /**
     * 构造函数
     */
    public WapScript()
    {
        
    }
    
    /**
     * 构造函数1
     * @param inScript MSC wap <script> Xml实体，应用id或请求action。
     */
    public WapScript(Element inScript)
    {
        putScript(inScript);
    }
    
    /**
     * 方法1:赋值操作
     * @param inScript MSC wap <script> Xml实体，应用id或请求action。
     */
    public void putScript(Element inScript)
    {
        // A null element or one not named script returns without touching any state.
        if(inScript==null||!inScript.getName().equals(thisName))//检测 <MSC> <script>形式
        {
            return;
        }
        elemInScript=inScript.createCopy();
        isFull=true;
        handleScript();
    }
    
    /**
     * 方法2：返回MSC脚本方法
     * @return MSC wap <script> Xml实体。
     */
    public Element getMscScript()
    {
        if(!isFull||elemInScript==null)
            return null;
        return elemInScript.createCopy();
    }
    
    /**
     * 方法2：返回MSC脚本方法
     * @return MSC wap <script> Xml实体。
     */
    public String getMscScriptAsString()
    {
        if(!isFull||elemInScript==null)
            return null;
        return elemInScript.asXML();
    }
    
    /**
     * 方法3：返回WAP脚本方法
     * @return Wap指令。
     */
    public List<String> getWapScript()
    {
        if(!isFull||nextAction==null)
            return null;
        // Returns the internal list itself, so a caller's changes to it affect later calls.
        return nextAction;
    }
    
    /**
     * 方法3：返回WAP脚本方法
     * @return Wap指令。
     */
    public String getWapScriptAsString(StringBuffer buf)
    {
        if(!isFull||nextAction==null)
            return "";
        // The parameter is reassigned, so nothing is written to the caller's buffer and only the
        // return value carries the result; for example, [quit, redirect:a.jsp] gives quit,
        // placeholder, redirect:a.jsp, placeholder.
        buf=new StringBuffer();
        for(String tmp : nextAction)
        {
            if(StringUtils.isNotEmpty(tmp))
            {
                buf.append(tmp);
                buf.append(WapScript.script_wap_PlaceHolder);
            }
        }
        return buf.toString();
    }
    
    /**
     * 方法4：完成可用标记
     * @return 可用标记,当且仅当MscROOT有解析之后。
     */
    public boolean isFull()
    {
        return isFull;
    }
    
    /**
     * 方法5：完成脚本转换。应用地址以空格开头，功能命令直接转换，不含未知对象的刷新转跳脚本以双引号开头，带报文脚本以单引号开头。
     */
    private void handleScript()
    {
        if(!isFull) return;
        String script=elemInScript.getTextTrim();
        if(StringUtils.isEmpty(script))
            return;
        List<String> listScript=splitScript(script);
        if(listScript==null||listScript.size()<1) return;
        String wapScript=null;
        for(String tmp:listScript)
        {
            if(StringUtils.isEmpty(tmp)) continue;
            wapScript=transferScript(tmp);
            // transferScript depends only on its argument, so calling it again for the stored
            // value gives the same command that passed the checks.
            if(StringUtils.isNotEmpty(wapScript)&&WapScript.isWapScript(wapScript))
                nextAction.add(encryptScript(transferScript(tmp)));
        }
    }
    
    public static String encryptScript(String plaintScript)
    {
        // Expects a non-null string; every '&' is replaced, not only the first.
        if(plaintScript.contains(WapScript.script_wap_PlaintData))
        {
            return plaintScript.replace(WapScript.script_wap_PlaintData,WapScript.script_wap_CipherData);
        }
        return plaintScript;
    }
    
    public static String decryptScript(String cipherScript)
    {
        if(cipherScript.contains(WapScript.script_wap_CipherData))
        {
            return cipherScript.replace(WapScript.script_wap_CipherData,WapScript.script_wap_PlaintData);
        }
        return cipherScript;
    }
    
    /**
     * 方法6：转换成Wap脚本内容
     * @param script MSC wap <script> 的text文本内容。
     * @return 转换后的Wap指令，文本不属于脚本范畴时为null。
     */
    private String transferScript(String script)
    {
        if(StringUtils.isEmpty(script))
        {
            return null;
        }
        if(script.equals(script_msc_quitapp))
        {
            script="quit";
            return script;
        }
        if(script.equals(script_msc_gohome))
        {
            script="gohome";
            return script;
        }
        if(script.equals(script_msc_gologin))
        {
            script="gologin";
            return script;
        }
        if(script.equals(script_msc_close))
        {
            script="close";
            return script;
        }
        // A piece counts as refresh only when the regex match covers the whole text, so swapping
        // the match for a marker leaves nothing but the marker; for example,
        // location.href=location.href becomes __refresh__.
        if(script.replaceAll(script_msc_refresh,"__refresh__").equals("__refresh__")
                ||script.replaceAll(script_msc_refresh_form,"__refresh__").equals("__refresh__"))
        {
            script="refresh";
            return script;
        }
        // Removes everything up to '=' and the whitespace after it. For example,
        // application.getActiveWindow().location.href = 'a.jsp' uses the long pattern and becomes
        // 'a.jsp'; the quote check below then returns redirect:a.jsp.
        if(script.startsWith(WapScript.script_msc_redirect_form_prefix))//手动转换
            script=script.replaceAll(script_msc_redirect_form,"");
        else   
            script=script.replaceAll(script_msc_redirect,"");
        if(StringUtils.isNotEmpty(script))
        {
            // The target runs from after the opening quote to the last quote of the same kind, so
            // any text after that quote is dropped. A piece with no leading quote falls through to
            // null and is discarded.
            if(script.startsWith("'"))
                return script_wap_redirect+script.substring(1,script.lastIndexOf("'"));
            if(script.startsWith("\""))
                return script_wap_redirect+script.substring(1,script.lastIndexOf("\""));
        }
        return null;
    }
    
    /**
     * 方法7：判断是否为WebServer端进行wap脚本逻辑处理
     * @param scriptCommand 脚本命令。
     * @return 判断结果，当且仅当认为脚本命令属于可被Wap端识别的命令。
     */
    public static boolean isWapScript(String scriptCommand)
    {
      // Accepts the five fixed commands by exact match and any string that starts with redirect:.
      if(StringUtils.isEmpty(scriptCommand))
          return false;
      if(WapScript.script_wap_quitapp.equals(scriptCommand)
              ||WapScript.script_wap_gohome.equals(scriptCommand)
              ||WapScript.script_wap_gologin.equals(scriptCommand)
              ||WapScript.script_wap_close.equals(scriptCommand)
              ||WapScript.script_wap_refresh.equals(scriptCommand)
              ||scriptCommand.startsWith(WapScript.script_wap_redirect))
          return true;
      return false;
    }
    
    /**
     * 方法7: 将MSC wap <script>的复合Text部分放入List
     * @param script 脚本命令。
     * @return 脚本命令List，内部单个脚本已经过滤换行、回车。
     */
    private List<String> splitScript(String script)
    {
        List<String> scriptList=new ArrayList<String>();
        if(StringUtils.isEmpty(script))
            return scriptList;
        // Each pass cuts the text at the next ';'. If checkScript reports unclosed quotes, the
        // next segment is added back with its ';' and checked again, so a semicolon inside a
        // string stays in one piece. For example, a='x;y';quit first gives a='x, then a='x;y',
        // resulting in [a='x;y', quit]. An empty head, as with two semicolons in a row, is stored
        // as an empty piece that handleScript skips.
        while(script.contains(";"))
        {
            String head=script.substring(0,script.indexOf(";"));
            String rest=script.substring(script.indexOf(";")+1);
            while(true)
            {
                if(StringUtils.isEmpty(head)||checkScript(head))
                {
                    scriptList.add(trimScript(head.trim()));
                    script=rest;
                    head=null;
                    rest=null;
                    break;
                }
                else
                {
                    head=head+";"+rest.substring(0,rest.indexOf(";"));
                    rest=rest.substring(rest.indexOf(";")+1);
                }
            }
        }
        // The text after the last ';' is always added, even when it is empty, as with a trailing
        // semicolon.
        scriptList.add(trimScript(script.trim()));
        return scriptList;
    }
    
    /**
     * 方法8: 检测单个脚本能否结束,有';'只代表分隔符,不代表结束。
     * @param script 脚本命令。
     * @return 脚本算结束标记。
     */
    private boolean checkScript(String script)
    {
        // No quotes at all counts as complete. Otherwise the quote kind that appears first is
        // taken as the outer one, its backslash-escaped form is masked, and the piece is complete
        // only if at least two unmasked quotes of that kind remain. A piece whose first quote is
        // at index 0 matches neither branch and returns false.
        if(StringUtils.isEmpty(script))
            return false;
        if(!script.contains("'")&&!script.contains("\""))
            return true;
        if( (script.indexOf("'")>0&&script.indexOf("\"")>0&&script.indexOf("'")<script.indexOf("\""))||(script.indexOf("'")>0&&script.indexOf("\"")<=0))//以单引号为外层引号
        {
            script=script.replace("\\'","_wap_special_code_script_escaped_apos");
            if(script.indexOf("'")<script.lastIndexOf("'"))
                return true;
        }    
        else if((script.indexOf("'")>0&&script.indexOf("\"")>0&&script.indexOf("'")>script.indexOf("\""))||(script.indexOf("'")<=0&&script.indexOf("\"")>0))//以双引号为外层引号
        {
            script=script.replace("\\\"","_wap_special_code_script_escaped_quot");
            if(script.indexOf("\"")<script.lastIndexOf("\""))
                return true;
        }
        return false;
    }
    
    /**
     * 方法9: 清除换行、回车
     * @param script 脚本命令。
     * @return 验证后脚本。
     */
    private String trimScript(String script)
    {
        if(StringUtils.isEmpty(script))
            return script;
        while(true)
        {
            // Strips one \r or \n at a time from either end until neither end has one, then trims
            // spaces; for example, "\r\nquit\n" becomes quit.
            if(script.startsWith("\r"))
                script=script.substring(script.indexOf("\r")+1);
            else if(script.startsWith("\n"))
                script=script.substring(script.indexOf("\n")+1);
            else if(script.endsWith("\r"))
                script=script.substring(0,script.lastIndexOf("\r"));
            else if(script.endsWith("\n"))
                script=script.substring(0,script.lastIndexOf("\n"));
            else
                break;
        }
        return script.trim();
    }
    
    @Test
    public void Test()
    {   
    }
}
