/*
 * Holds one MdpxCommandNode given at construction; there is no setter, so callers cannot replace
 * it afterwards.
 */
package com.calvolia.mip.plugin.mdpx.bs.yesu.cobra;

import com.calvolia.mip.plugin.mdpx.socket.MdpxCommandNode;

public class CommandNodeContext
{
	private MdpxCommandNode cmdNode;
	public CommandNodeContext( MdpxCommandNode cmdNode ) {
		super();
		this.cmdNode = cmdNode;
	}
	public MdpxCommandNode getCmdNode() {
		return cmdNode;
	}
}
