package ObviZa.Axis;

import ObviZa.BrokerFactory;
import ObviZa.BrokerWrapper;

import java.lang.reflect.Method;

import org.apache.axis.MessageContext;
import org.apache.axis.providers.java.RPCProvider;

/**
 * Set as handlerClass by AxisBrokerWrapper for services deployed with a customizer.
 */
public class CustomizerProvider extends RPCProvider
{
    /**
     * Reads the customizer ID and chain from the message header
     * before invoking the method.
     */
    protected Object invokeMethod(MessageContext msgContext,
                                  Method method,
                                  Object obj,
                                  Object[] argValues) throws Exception {
        // Customizing / Chaining reading from Header
        BrokerWrapper bWrapper = BrokerFactory.getServerInstance();
        // Runs before super.invokeMethod, so the service object sees this call's customizer ID and
        // chain.
        bWrapper.setCustID_and_Chain_FromHeader(msgContext.getMessage(),obj);
        // Customizing / Chaining setting  in broker for that one call

        return super.invokeMethod(msgContext, method, obj, argValues);
    }
}
