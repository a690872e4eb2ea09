/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7DeliveryReportRes of China Mobile's MM7 VASP SDK: the VASP's
 * DeliveryReportRsp to a delivery report.
 */
package com.cmcc.mm7.vasp.message;

public class MM7DeliveryReportRes extends MM7VASPRes {
}
