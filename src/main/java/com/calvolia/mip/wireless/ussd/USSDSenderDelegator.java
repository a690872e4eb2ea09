/*
 * Bridges USSD traffic both ways. The outgoing calls beginUssd, continueUssd and endUssd pass
 * straight through to the connection held by the injected service. The incoming callbacks from the
 * USSD stack pass each event to a freshly created filter chain, tagged with a code that says which
 * kind of event it is. Errors go through on the calling thread, while abort, begin and continue
 * events each get their own new thread.
 */
package com.calvolia.mip.wireless.ussd;

import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.wireless.ussd.Command;
import com.calvolia.wireless.ussd.IReceiver;
import com.calvolia.wireless.ussd.USSDSession;
import com.calvolia.wireless.ussd.command.UssdAbortCommand;
import com.calvolia.wireless.ussd.command.UssdBeginCommand;
import com.calvolia.wireless.ussd.command.UssdContinueCommand;

public class USSDSenderDelegator extends BaseService implements IReceiver {
    /**
     * Must be injected through setCommunicationAbilityServiceImpl before any of the three sending
     * methods runs, since each one dereferences it directly.
     */
    private CommunicationAbilityServiceImpl communicationAbilityServiceImpl;

    public USSDSession beginUssd(int ussdVersion, int ussdOpType, String msisdn,
            String serviceCode, int codeScheme, String ussdContent) {
        // The connection is fetched from the service on each call, not cached, and the session it
        // returns identifies the dialogue for later continueUssd and endUssd calls.
        return this.communicationAbilityServiceImpl.getUssdConnection()
                .beginUssd(ussdVersion, ussdOpType, msisdn, serviceCode,
                        codeScheme, ussdContent);
    }

    public void continueUssd(USSDSession session, int ussdOpType,
            int codeScheme, String ussdContent) {
        this.communicationAbilityServiceImpl.getUssdConnection().continueUssd(
                session, ussdOpType, codeScheme, ussdContent);
    }

    public void endUssd(USSDSession session, int codeScheme, String ussdContent) {
        this.communicationAbilityServiceImpl.getUssdConnection().endUssd(
                session, codeScheme, ussdContent);
    }

    // Filter codes: 30 error, 31 abort, 32 begin, 33 continue
    @Override
    public void OnError(Command cmd, Exception ex) {
        // Runs the filter chain on the calling thread and passes the bare Command with the
        // exception, unlike the other callbacks, which wrap the command and session in a
        // USSDFilterObject.
        CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(
                30, ex, "", cmd);
    }

    @Override
    public void OnUssdAbord(UssdAbortCommand abortCmd, USSDSession session) {
        // Built before the thread starts and held in a final local so the anonymous thread can
        // capture it; the thread gets its own copy of the command and session references.
        final USSDFilterObject filterObject = new USSDFilterObject();
        filterObject.setCmd(abortCmd);
        filterObject.setSession(session);
        // A new thread per event lets this callback return to the USSD stack without waiting for
        // the filters. Two events for the same session can therefore run their filters in either
        // order.
        new Thread() {
            public void run() {
                CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(
                        31, null, "",
                        filterObject);
            }
        }.start();
    }

    @Override
    public void OnUssdBegin(UssdBeginCommand beginCmd, USSDSession session) {
        // Same pattern as the abort path, with code 32 so the filters can tell that a dialogue is
        // starting.
        final USSDFilterObject filterObject = new USSDFilterObject();
        filterObject.setCmd(beginCmd);
        filterObject.setSession(session);
        new Thread() {

            public void run() {
                CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(
                        32, null, "",
                        filterObject);

            }
        }.start();
    }

    @Override
    public void OnUssdContinue(UssdContinueCommand continueCmd,
            USSDSession session) {
        // Same pattern as the abort path, with code 33 for a continued dialogue.
        final USSDFilterObject filterObject = new USSDFilterObject();
        filterObject.setCmd(continueCmd);
        filterObject.setSession(session);
        new Thread() {

            public void run() {
                CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(
                        33, null,
                        "", filterObject);

            }
        }.start();
    }

    public void setCommunicationAbilityServiceImpl(
            CommunicationAbilityServiceImpl communicationAbilityServiceImpl) {
        this.communicationAbilityServiceImpl = communicationAbilityServiceImpl;
    }

}
