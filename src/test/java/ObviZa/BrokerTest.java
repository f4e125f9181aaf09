/*
 * Checks that BrokerFactory, set to the Axis broker class, returns the same server broker on
 * repeated calls, one that differs from the client broker and whose server configuration has one
 * transport. It also checks that an unknown class name gives a CBException naming that class, and
 * that getNDStub binds the stub's endpoint to the given URL and rejects a malformed one with code
 * deploy02.
 */
package ObviZa;

import static org.junit.Assert.*;

import ObviZa.Axis.AxisBrokerWrapper;

import org.apache.axis.client.Stub;
import org.junit.Test;

/**
 * Broker selection and the ND service stub.
 */
public class BrokerTest {
    @Test public void factoryMakesOneServerBroker() throws Exception {
        BrokerFactory.setFactory("ObviZa.Axis.AxisBrokerWrapper");
        BrokerWrapper broker = BrokerFactory.getServerInstance();
        assertSame(broker, BrokerFactory.getServerInstance());
        assertNotSame(broker, AxisBrokerWrapper.makeClientInstance());
        assertEquals(1, broker.getServerConfig().getElementsByTagName("transport").getLength());

        // Resets the shared static factory name, so later users must call setFactory again.
        BrokerFactory.setFactory("no.such.Factory");
        try {
            BrokerFactory.getServerInstance();
            fail();
        } catch (CBException e) {
            assertTrue(e.getMessage().contains("no.such.Factory"));
        }
    }

    @Test public void ndStubIsBoundToUrl() throws Exception {
        AxisBrokerWrapper broker = (AxisBrokerWrapper)AxisBrokerWrapper.makeServerInstance();
        Stub stub = (Stub)broker.getNDStub("http://localhost:9/nd");
        assertEquals("http://localhost:9/nd", stub._getProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY));
        try {
            broker.getNDStub("not a url");
            fail();
        } catch (CBException e) {
            assertTrue(e.getMessage().startsWith("deploy02"));
        }
    }
}
