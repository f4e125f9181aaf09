/*
 * Axis client stub for the ND port type that uses the given JAX-RPC service, or a new Axis Service
 * when it is null, and caches the endpoint URL.
 */
package NDService;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

/**
 * Axis client stub of the ND service.
 */
public class NDBindingStub extends Stub implements NDPortType {
    public NDBindingStub(URL endpoint, javax.xml.rpc.Service service) throws AxisFault {
        super.service = (service != null) ? service : new org.apache.axis.client.Service();
        super.cachedEndpoint = endpoint;
    }
}
