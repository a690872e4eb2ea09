/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7ReadReplyRes of China Mobile's MM7 VASP SDK: the VASP's
 * ReadReplyRsp to a read reply.
 */
package com.cmcc.mm7.vasp.message;

public class MM7ReadReplyRes extends MM7VASPRes {
}
