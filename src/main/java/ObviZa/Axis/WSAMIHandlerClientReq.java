package ObviZa.Axis;

import ObviZa.BrokerFactory;
import ObviZa.BrokerWrapper;
import ObviZa.Syslog;

import java.util.Vector;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Adds the customizer ID and chain to the request header when the target URL carries a known
 * customizer session ID.
 */
public class WSAMIHandlerClientReq extends BasicHandler {
    private Vector svcList;

    public void init() {
    }

    public void invoke(MessageContext msgContext) throws AxisFault {
        try {
            Syslog.debug(this, "WSAMI handler client request invoke");
            // Broker Factory Selection
            BrokerFactory.setFactory("ObviZa.Axis.AxisBrokerWrapper");
            BrokerWrapper bWrapper = BrokerFactory.getServerInstance();

            String   url =  (String)msgContext.getProperty(MessageContext.TRANS_URL);
            Syslog.debug(this, "url="+url);

            int   chainIdpos = url.lastIndexOf("?");
            if (chainIdpos > 0) {
                // Customizing Service, the info has been placed in the URL
                String customizerSessionID = url.substring(chainIdpos+1);

                    Syslog.debug(this, "customizerSessionID="+chainIdpos+","+customizerSessionID);
                // An unknown ID leaves the message unchanged.
                if (bWrapper.isCustomizer(customizerSessionID)) { // If it does not exists, no problem. Only "remote"
                    // Now add the Chain and Customizer ID in the header
                    bWrapper.addCustID_and_ChainToHeader(msgContext.getMessage(),customizerSessionID);
                }
            }
        }
        catch (Exception e) {
            // Any failure reaches Axis as an AxisFault.
            throw AxisFault.makeFault(e);
        }
    }
}
