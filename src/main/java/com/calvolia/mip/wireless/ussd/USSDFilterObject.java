/*
 * Pairs a USSD command with the session it belongs to, so both can travel as the single payload
 * object the filter chain takes. USSDSenderDelegator fills one for each abort, begin and continue
 * event.
 */
package com.calvolia.mip.wireless.ussd;

import com.calvolia.wireless.ussd.Command;
import com.calvolia.wireless.ussd.USSDSession;

public class USSDFilterObject {
    private Command cmd;
    private USSDSession session;

    public Command getCmd() {
        return cmd;
    }

    public void setCmd(Command cmd) {
        this.cmd = cmd;
    }

    public USSDSession getSession() {
        return session;
    }

    public void setSession(USSDSession session) {
        this.session = session;
    }
}
