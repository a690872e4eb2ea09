package com.calvolia.mip.wireless.exception;

/**
 * 没有找到路由
 */
@SuppressWarnings("serial")
public class NoRouteExcetion extends Exception 	{
}
