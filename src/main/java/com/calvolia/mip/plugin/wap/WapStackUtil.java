/*
 * Keeps a per-session stack of visited pages under the session attribute "wapStack", so the script
 * handler can go back to or refresh earlier pages. Pushing takes two calls: addToTop returns the
 * session stack with the new entry on top, and addStackToSession stores it, trimming the oldest
 * entry at the size limit.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.plugin.wap.object.WapStack;

import java.util.Stack;

import javax.servlet.http.HttpSession;

import org.dom4j.Document;

/**
* @description : 维护栈信息
*/
public class WapStackUtil {
	
	/**
	 * 弹栈操作
	 * @param session
	 * @param wapStack
	 * @return
	 */
	public static WapStack popAndPeek(HttpSession session, Stack<WapStack> wapStack) {
		
		// Returns the entry left on top after the pop, or null when the stack is missing, empty or
		// had only one entry.
		wapStack = (Stack<WapStack>) session.getAttribute("wapStack");
		if (wapStack != null && !wapStack.empty()) {
			
			wapStack.pop();
			session.setAttribute("wapStack", wapStack);
			
			if (!wapStack.empty()) {
			
				return wapStack.peek();
			}
		}
		
		return null;
	}
	
	public static WapStack pop(HttpSession session, Stack<WapStack> wapStack) {
		
		wapStack = (Stack<WapStack>) session.getAttribute("wapStack");
		if (wapStack != null && !wapStack.empty()) {
			
			return  wapStack.pop();
		}
		
		return null;
	}
	
	public static WapStack peek(HttpSession session, Stack<WapStack> wapStack) {
		
		wapStack = (Stack<WapStack>) session.getAttribute("wapStack");
		if (wapStack != null && !wapStack.empty()) {
			
			return wapStack.peek();
		}
		
		return null;
	}
	
	public static Stack<WapStack> addToTop(HttpSession session, Stack<WapStack> wapStack, Document doc, String key) {

		return addToTop(session, wapStack, new WapStack(doc, key));
	}
	
	/**
	 * The wapStack argument is replaced by the session's stack, or by a new one when the session
	 * has none.
	 */
	public static Stack<WapStack> addToTop(HttpSession session, Stack<WapStack> wapStack, WapStack stack) {

		wapStack = (Stack<WapStack>) session.getAttribute("wapStack");
		if (wapStack != null) {
			
			wapStack.add(stack);
		} else {
			
			wapStack = new Stack<WapStack>();
			wapStack.add(stack);
		}
		
		return wapStack;
	}
	
	/**
	 * 返回压入栈的结果
	 * @param session
	 * @param wapStack
	 * @return
	 */
	public static boolean addStackToSession(HttpSession session, Stack<WapStack> wapStack) {
		
		// One entry is removed per call: a stack of 10 loses its bottom entry at index 0, and 9
		// are stored.
		if (wapStack != null && wapStack.size() >= 10) {
			
			wapStack.remove(0);
		}
		session.setAttribute("wapStack", wapStack);
		
		return true;
	}
	
	public static void clearStack(HttpSession session) {
		
		if (session != null) {
			
			session.removeAttribute("wapStack");
		}
	}
}
