/*
 * Stand-in for com.calvolia.wireless.sms.smgp.CommandType of the carriers' SMS gateway client
 * library: SMGP 3.0 protocol codes; Tlv holds the optional-parameter tags a submit may carry.
 */
package com.calvolia.wireless.sms.smgp;

public class CommandType {

	public enum Tlv {
		SMGP_TLV_MSGSRC(0x0010),
		SMGP_TLV_MSERVICEID(0x0012);

		private int id;

		private Tlv(int id) {
			this.id = id;
		}

		public int getid() {
			return id;
		}
	}
}
