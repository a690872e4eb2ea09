package com.calvolia.mip.web;

import com.calvolia.framework.web.BaseActionController;

/**
 * Base of the mip web actions: a MultiActionController whose request parameter "action" names
 * the handler method (see BaseActionController).
 */
public class BaseAction extends BaseActionController {
}
