/*
 * Task interface like Runnable, except that run returns an Object result.
 */
package com.calvolia.mip.plugin.mdpx.bs.yesu.mozilla;

public interface RunnableWithReturn
{
	Object run( );
}
