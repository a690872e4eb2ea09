/*
 * Receives an XML request that asks for a workflow file to be pushed to a user, and answers with a
 * status document. doGet checks that action, username, fileid and filetitle are present, in that
 * order, and returns early with a coded reply when one is missing. When the action is
 * pushworkflowfile, the values go to WorkFlowMdpServiceImpl. outPrint writes the reply.
 */
package com.calvolia.mip.plugin.mdpdhmi.web;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpdhmi.service.impl.WorkFlowMdpServiceImpl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

public class DHMIWorkFlowServlet extends HttpServlet {

	private static final long serialVersionUID = -5458481355428670997L;
    /**
     * Static so that the static outPrint can use it.
     */
    protected static Logger log = Logger
            .getLogger(DHMIWorkFlowServlet.class);

    /**
     * Destruction of the servlet. <br>
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Document requestDocument = null;
		// Reply template with type WorkFlow. Only respno, and respmsg on errors, are filled in;
		// enterpriseid, action and the other header elements stay empty.
		String respxmlstr = "<msc type=\"WorkFlow\"><respheader><enterpriseid/><serviceid/><ver/><action/><resptime/><respno/><respmsg/></respheader></msc>";
        Document respxml = null;
		try {
			respxml = DocumentHelper.parseText(respxmlstr);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}
        try {
            // Any failure to read or parse the body falls into the catch below and gets code 404.
            requestDocument = XmlHelper.openXmlDocument(request.getInputStream());
            log.debug("------------------receive XML------------------");
            log.debug(requestDocument.asXML());
        } catch (Exception e) {
        	respxml.selectSingleNode("/msc/respheader/respno").setText("404");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_153);
            outPrint(respxml, response);
            return;
        }

        Node actionNode = requestDocument
                .selectSingleNode("/msc/reqheader/action");
        String action = actionNode.getText();
        // isBlank also rejects whitespace-only text, so "  " is treated as missing here.
        if (StringUtils.isBlank(action)) {
        	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_159);
            outPrint(respxml, response);
            return;
        }
    	
        Node usernameNode = requestDocument
	    .selectSingleNode("/msc/data/username");
        // The null check lets an absent username element get a 204 reply. Text made only of spaces
        // counts as empty after trim.
        if(usernameNode == null || usernameNode.getText().trim().length() == 0){
        	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_154);
            outPrint(respxml, response);
            return;
        }
        
        Node fileidNode = requestDocument
	    .selectSingleNode("/msc/data/fileid");
        if(fileidNode == null || fileidNode.getText().trim().length() == 0){
        	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_162);
            outPrint(respxml, response);
            return;
        }

        Node titleNode = requestDocument
	    .selectSingleNode("/msc/data/filetitle");
        // Checked after fileid, so a request missing both gets the fileid message, not the title
        // message.
        if(titleNode == null || titleNode.getText().trim().length() == 0){
        	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_163);
            outPrint(respxml, response);
            return;
        }
        
        WorkFlowMdpServiceImpl workFlowServiceImpl = (WorkFlowMdpServiceImpl)ServerConfig.beanFacotry.getBean("workFlowMdpServiceImpl");
        // The match ignores case. Any other action skips the push but still gets code 0.
        if(action.toLowerCase().equals("pushworkflowfile")){
        	// The arguments go in the order username, title, fileid, which differs from the order
        	// they are checked above. The texts are passed untrimmed, and the last two arguments
        	// are always empty strings.
        	workFlowServiceImpl.pushWorkFlowFile(usernameNode.getText(), titleNode.getText(), fileidNode.getText(), "", "");
        }
        // Code 0 only means the push call returned without throwing. Exceptions from it are not
        // caught here.
        respxml.selectSingleNode("/msc/respheader/respno").setText("0");
        outPrint(respxml, response);
        return;
    }

    /**
     * Sets UTF-8 before getWriter, since the encoding cannot be changed once the writer exists. It
     * then writes the reply followed by a line separator and logs it.
     */
    public static void outPrint(Document doc, HttpServletResponse response)
            throws IOException {
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        out.println(doc.asXML());
        log.debug("------------------send XML------------------");
        log.debug(doc.asXML());
    }

    /**
     * The doPost method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to
     * post.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(request, response);
    }

    /**
     * Initialization of the servlet. <br>
     * 
     * @throws ServletException if an error occurs
     */
    @Override
    public void init() throws ServletException {
    }
}
