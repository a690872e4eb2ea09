/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7DeliverRes of China Mobile's MM7 VASP SDK: the VASP's
 * DeliverRsp to a delivered (mobile-originated) MMS.
 */
package com.cmcc.mm7.vasp.message;

public class MM7DeliverRes extends MM7VASPRes {
}
