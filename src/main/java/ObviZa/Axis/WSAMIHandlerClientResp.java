/*
 * Axis client response handler whose invoke only writes a debug log line; an exception raised
 * while logging is rethrown as an AxisFault, and init does nothing.
 */
package ObviZa.Axis;

import ObviZa.Syslog;

import java.util.Vector;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

public class WSAMIHandlerClientResp extends BasicHandler {
    private Vector svcList;

    public void init() {
    }

    public void invoke(MessageContext msgContext) throws AxisFault {
        try {
            Syslog.debug(this, "WSAMI handler client response invoke");
        }
        catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
    }
}
