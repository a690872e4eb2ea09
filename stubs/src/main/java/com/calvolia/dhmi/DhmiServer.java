/*
 * Stand-in for the DHMI servers of another product, which this project cannot have: the DHMI application
 * server (the `source` of a <dhmi-config> entry in <installdir>/mdp/config/mdp-config.xml, to which
 * MdpDhmiCommandNode posts <dhmi type="request">) and the DHMI workflow (OA document) server (the workflow
 * address of WorkFlowMdpServiceImpl, http://localhost:81/dhmi, to which it posts <msc type="WorkFlow">).
 * One small HTTP server plays both on this machine, on the path /dhmi: it keeps the OA's users and documents in
 * memory and answers each request from what the request says, in the XML the program parses.
 *
 *   java -cp <classes>:dom4j-1.6.1.jar:jaxen.jar com.calvolia.dhmi.DhmiServer [port [user=password ...]]
 *
 * Port 81 by default: the address the shipped <dhmi-config> entry and the workflow address name. The OA's users
 * come from main's arguments or addUser, its documents (and their routes on) from addFile.
 */
package com.calvolia.dhmi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DhmiServer {

	/** An OA document: who holds it now, where it is filed, whether its holder has opened it, its routes on. */
	public static class OaFile {
		public final String id, title, sender, workflowid, folderid;
		public String holder;
		public boolean read;
		/** route id -> {route name, next holder} */
		public final Map<String, String[]> routes = new LinkedHashMap<String, String[]>();
		public final List<String> opinions = new ArrayList<String>();

		OaFile(String id, String title, String sender, String holder, String workflowid, String folderid) {
			this.id = id;
			this.title = title;
			this.sender = sender;
			this.holder = holder;
			this.workflowid = workflowid;
			this.folderid = folderid;
		}
	}

	private final HttpServer http;
	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private final Map<String, OaFile> files = new LinkedHashMap<String, OaFile>();
	/** the last request body, as received */
	private volatile String lastRequest;

	public DhmiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/dhmi", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer;
				int status = 200;
				try {
					answer = answer(exchange.getRequestBody()).asXML().getBytes("utf-8");
				} catch (Exception e) {
					status = 400;
					answer = String.valueOf(e.getMessage()).getBytes("utf-8");
				}
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(status, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		DhmiServer server = new DhmiServer(args.length > 0 ? Integer.parseInt(args[0]) : 81);
		for (int i = 1; i < args.length; i++)
			server.addUser(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public String getLastRequest() {
		return lastRequest;
	}

	public synchronized void addUser(String username, String password) {
		passwords.put(username, password);
	}

	public synchronized OaFile addFile(String id, String title, String sender, String holder, String workflowid, String folderid) {
		OaFile f = new OaFile(id, title, sender, holder, workflowid, folderid);
		files.put(id, f);
		return f;
	}

	public synchronized OaFile getFile(String id) {
		return files.get(id);
	}

	private synchronized Document answer(InputStream body) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setEncoding("utf-8");
		Document request = reader.read(body);
		lastRequest = request.asXML();
		Element root = request.getRootElement();
		if ("dhmi".equals(root.getName()))
			return application(root);
		if ("msc".equals(root.getName()) && "WorkFlow".equals(root.attributeValue("type")))
			return workflow(root);
		throw new IllegalArgumentException("not a DHMI request: " + root.getName());
	}

	// ------------------------------------------------------------- application server

	/**
	 * A <dhmi type="request">: data/action "todo" lists the documents that the user (username) holds, any other
	 * action shows the fields it was sent (files as their links); no action: a <dhmi> without msc. The paramlist
	 * sent back counts the requests of this conversation (the one the client sent, plus one).
	 */
	private Document application(Element req) {
		Document doc = DocumentHelper.createDocument();
		Element resp = doc.addElement("dhmi").addAttribute("type", "response");
		Element data = req.element("data");
		String action = data == null ? null : data.elementText("action");
		int seq = 1;
		Element oldParams = req.element("paramlist");
		if (oldParams != null && oldParams.elementText("seq") != null)
			seq = Integer.parseInt(oldParams.elementText("seq")) + 1;
		resp.addElement("paramlist").addElement("seq").setText(String.valueOf(seq));
		if (action == null || action.length() == 0) {
			resp.addElement("error").setText("no action");
			return doc;
		}
		Element msc = resp.addElement("msc").addAttribute("type", "form").addAttribute("ver", "3.0");
		msc.addElement("title").setText(action);
		Element body = msc.addElement("body");
		if ("todo".equals(action)) {
			String username = req.elementText("username");
			for (OaFile f : files.values())
				if (f.holder.equals(username))
					body.addElement("item").addAttribute("caption", f.title).addAttribute("value", f.id);
		} else {
			for (Object o : data.elements()) {
				Element field = (Element) o;
				if ("action".equals(field.getName()))
					continue;
				if ("file".equals(field.attributeValue("type"))) {
					for (Object i : field.elements("item"))
						body.addElement("item").addAttribute("caption", field.getName()).addAttribute("href", ((Element) i).getText());
				} else {
					body.addElement("item").addAttribute("caption", field.getName()).addAttribute("value", field.getText());
				}
			}
		}
		return doc;
	}

	// ------------------------------------------------------------- workflow server

	/** A <msc type="WorkFlow">: reqheader/action on the documents of data/username, once its passwd is right. */
	private Document workflow(Element req) {
		String action = req.element("reqheader").elementText("action");
		Element in = req.element("data");
		String user = in.elementText("username");
		Document doc = DocumentHelper.createDocument();
		Element msc = doc.addElement("msc").addAttribute("type", "WorkFlow");
		Element head = msc.addElement("respheader");
		head.addElement("action").setText(action);
		Element out = msc.addElement("data");
		if (!passwords.containsKey(user) || !passwords.get(user).equals(in.elementText("passwd")))
			return fail(doc, "1", "用户名或密码错误");
		OaFile file = files.get(in.elementText("fileid"));
		boolean needsFile = action.equals("workflowReqFileForm") || action.equals("workflowReqFileNextRoute")
				|| action.equals("workflowGetFileNextFlowForm") || action.equals("workflowFileGoNextFlow");
		if (needsFile && (file == null || !file.holder.equals(user)))
			return fail(doc, "2", "公文不存在或不在您的待办中");
		String[] route = file == null ? null : file.routes.get(in.elementText("routeid"));
		if ((action.equals("workflowGetFileNextFlowForm") || action.equals("workflowFileGoNextFlow")) && route == null)
			return fail(doc, "3", "没有这条流转路线");

		if (action.equals("workflowReqAllUnreadFileList") || action.equals("workflowReqAllReadFileList")) {
			boolean read = action.equals("workflowReqAllReadFileList");
			List<OaFile> list = new ArrayList<OaFile>();
			for (OaFile f : files.values())
				if (f.holder.equals(user) && f.read == read)
					list.add(f);
			page(out, list, in.elementText("pagesize"), in.elementText("pageno"));
			out.addElement("isreadfilelist").setText("true");
			out.addElement("isfiletree").setText("true");
			out.addElement("issearchfile").setText("true");
		} else if (action.equals("workflowReqFileListByUserFolder")) {
			List<OaFile> list = new ArrayList<OaFile>();
			for (OaFile f : files.values())
				if (f.holder.equals(user) && matches(in.elementText("workflowid"), f.workflowid)
						&& matches(in.elementText("folderid"), f.folderid))
					list.add(f);
			page(out, list, in.elementText("pagesize"), in.elementText("pageno"));
		} else if (action.equals("workflowSearchList")) {
			Element fields = in.element("data");
			String title = fields == null ? null : fields.elementText("title");
			List<OaFile> list = new ArrayList<OaFile>();
			for (OaFile f : files.values())
				if (f.holder.equals(user) && (title == null || f.title.contains(title)))
					list.add(f);
			page(out, list, in.elementText("pagesize"), in.elementText("pageno"));
		} else if (action.equals("workflowReqFileForm")) {
			file.read = true;
			out.addElement("label").addAttribute("caption", "标题").setText(file.title);
			out.addElement("label").addAttribute("caption", "发文人").setText(file.sender);
			for (String opinion : file.opinions)
				out.addElement("label").addAttribute("caption", "意见").setText(opinion);
		} else if (action.equals("workflowReqFileNextRoute")) {
			for (Map.Entry<String, String[]> r : file.routes.entrySet()) {
				Element re = out.addElement("route");
				re.addElement("routeid").setText(r.getKey());
				re.addElement("routename").setText(r.getValue()[0]);
			}
		} else if (action.equals("workflowGetFileNextFlowForm")) {
			out.addElement("label").addAttribute("caption", "送至").setText(route[1]);
			out.addElement("input").addAttribute("name", "opinion").addAttribute("caption", "意见").addAttribute("type", "text");
		} else if (action.equals("workflowFileGoNextFlow")) {
			Element fields = in.element("data");
			if (fields != null && fields.elementText("opinion") != null)
				file.opinions.add(user + ": " + fields.elementText("opinion"));
			file.holder = route[1];
			file.read = false;
		} else if (action.equals("workflowGetWorkflowFolderTree")) {
			Element tree = out.addElement("object").addAttribute("type", "tree");
			Map<String, Element> flows = new LinkedHashMap<String, Element>();
			for (OaFile f : files.values()) {
				if (!f.holder.equals(user))
					continue;
				Element flow = flows.get(f.workflowid);
				if (flow == null) {
					flow = tree.addElement("item").addAttribute("caption", f.workflowid).addAttribute("isfolder", "true")
							.addAttribute("workflowid", f.workflowid);
					flows.put(f.workflowid, flow);
				}
				if (flow.selectSingleNode("item[@folderid='" + f.folderid + "']") == null)
					flow.addElement("item").addAttribute("caption", f.folderid).addAttribute("isfolder", "true")
							.addAttribute("workflowid", f.workflowid).addAttribute("folderid", f.folderid);
			}
		} else if (action.equals("workflowReqSearchForm")) {
			out.addElement("input").addAttribute("name", "title").addAttribute("caption", "标题").addAttribute("type", "text");
		} else {
			return fail(doc, "4", "不支持的操作：" + action);
		}
		head.addElement("respno").setText("0");
		head.addElement("respmsg");
		return doc;
	}

	private static boolean matches(String asked, String value) {
		return asked == null || asked.length() == 0 || asked.equals(value);
	}

	private static void page(Element out, List<OaFile> list, String pagesize, String pageno) {
		int size = Math.max(1, Integer.parseInt(pagesize));
		int maxpage = Math.max(1, (list.size() + size - 1) / size);
		int no = Math.min(Math.max(1, Integer.parseInt(pageno)), maxpage);
		out.addElement("pageno").setText(String.valueOf(no));
		out.addElement("maxpageno").setText(String.valueOf(maxpage));
		for (OaFile f : list.subList((no - 1) * size, Math.min(list.size(), no * size))) {
			Element fe = out.addElement("file");
			fe.addElement("id").setText(f.id);
			fe.addElement("caption").setText(f.title);
			fe.addElement("sndcaption").setText(f.sender);
			fe.addElement("filetype").setText("doc");
		}
	}

	private static Document fail(Document doc, String no, String msg) {
		Element head = doc.getRootElement().element("respheader");
		head.addElement("respno").setText(no);
		head.addElement("respmsg").setText(msg);
		return doc;
	}
}
