/*
 * Integration test that copies the example's WSDL, WSD and deployment.xml into a temporary folder,
 * starts Jetty with the servlet and only then deploys. It checks the deployed WSDD, descriptor
 * errors, the deployment configuration, calls through the servlet, concurrent calls, and
 * customizer headers in both directions. Every test shares the one server and broker built in
 * @BeforeClass, so each test uses its own customizer ID to stay independent of test order.
 */
package ObviZa.Axis;

import static org.junit.Assert.*;

import ObviZa.BrokerWrapper;
import ObviZa.CBException;
import ObviZa.DeployedService;

import example.Example;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.axis.client.Call;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.server.AxisServer;
import org.apache.xerces.parsers.DOMParser;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The example deployed into a copy of example/, served by WSAMIServlet in Jetty.
 */
public class DeploymentTest {
    /**
     * A class rule keeps one folder for all tests and deletes it after the class.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static Server server;
    private static String rootdir;
    private static BrokerWrapper broker;

    @BeforeClass public static void deployAfterServletStart() throws Exception {
        File root = tmp.getRoot();
        for (String name : new String[] {"Hello.wsdl", "Hello.wsd", "deployment.xml"})
            Files.copy(new File("example", name).toPath(), new File(root, name).toPath());
        // Ends with the separator because Example.deploy appends "deployment.xml" directly to
        // rootdir.
        rootdir = root.getPath() + File.separator;
        // The server starts before deployment so that servletAnswersServiceDeployedAfterStart
        // covers a service added to a running servlet.
        server = Example.startServer();
        broker = Example.deploy(rootdir);
    }

    @AfterClass public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Turns an inline descriptor string into the element passed to deployService.
     */
    private static Element node(String xml) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new InputSource(new StringReader(xml)));
        return parser.getDocument().getDocumentElement();
    }

    private static void assertDeployFails(String code, String xml) throws Exception {
        try {
            broker.deployService(node(xml), rootdir, "deploy");
            // fail throws AssertionError, which the CBException catch does not swallow.
            fail(xml);
        } catch (CBException e) {
            // CBException messages read "code: message", so the prefix check pins the exact code.
            assertTrue(e.getMessage(), e.getMessage().startsWith(code + ":"));
        }
    }

    private static String callWithHeader(String id) throws Exception {
        Call call = Example.newCall(Example.endpoint(server));
        // The caller sends both headers itself, with chain "A,B", as an upstream caller in a chain
        // would.
        Example.addCustomizerHeader(call, id, "A,B");
        return (String)call.invoke(new Object[] {"x"});
    }

    private static SOAPHeaderElement sentHeader(String id, String name) throws Exception {
        // The ID goes in the query string; the response is checked before reading the request that
        // was sent.
        Call call = Example.newCall(Example.endpoint(server) + "?" + id);
        assertEquals("Hello, y", call.invoke(new Object[] {"y"}));
        SOAPEnvelope env = call.getMessageContext().getRequestMessage().getSOAPEnvelope();
        // Returns null when no header of that name was added to the request.
        return env.getHeaderByName(BrokerWrapper.CUSTOMIZER_NS, name);
    }

    @Test public void deployServicePatchesWsddAndChecksDescriptor() throws Exception {
        DeployedService[] services = broker.getDeployedServices();
        assertEquals(1, services.length);
        Element service = (Element)services[0].getServiceInfo().getElementsByTagName("service").item(0);
        // The stored WSDD is expected to use the Handler provider, with the user's class kept as
        // the className parameter.
        assertEquals("Handler", service.getAttribute("provider"));
        Hashtable params = new Hashtable();
        NodeList list = service.getElementsByTagName("parameter");
        for (int i = 0; i < list.getLength(); i++)
            params.put(((Element)list.item(i)).getAttribute("name"), ((Element)list.item(i)).getAttribute("value"));
        assertEquals("example.HelloImpl", params.get("className"));
        assertEquals("Application", params.get("scope"));
        assertEquals("ObviZa.Axis.CustomizerProvider", params.get("handlerClass"));

        // In order: no name attribute gives deployverify01, a wsd file absent from rootdir gives
        // deployverify01, and a named descriptor with the existing Hello.wsd gives deploy10.
        assertDeployFails("deployverify01", "<deployment><wsd>Hello.wsd</wsd></deployment>");
        assertDeployFails("deployverify01", "<deployment name=\"X\"><wsd>missing.wsd</wsd></deployment>");
        assertDeployFails("deploy10", "<deployment name=\"X\"><wsd>Hello.wsd</wsd></deployment>");
    }

    @Test public void deploymentConfigurationHoldsServiceOnce() throws Exception {
        // Called twice so that a refresh that appended entries would show up as a second transport
        // or service.
        broker.getDeploymentConfiguration();
        Document config = broker.getDeploymentConfiguration();
        assertEquals(1, config.getElementsByTagName("transport").getLength());
        assertEquals(1, config.getElementsByTagName("service").getLength());
        // A new engine built on WSAMIProvider must find Hello, so the deployed configuration
        // reaches a separate engine.
        AxisServer engine = new AxisServer(new WSAMIProvider());
        engine.init();
        assertNotNull(engine.getService("Hello"));
    }

    @Test public void servletAnswersServiceDeployedAfterStart() throws Exception {
        assertEquals("Hello, x", Example.newCall(Example.endpoint(server)).invoke(new Object[] {"x"}));
    }

    @Test public void concurrentCallsAllAnswer() throws Exception {
        // 16 threads each make 50 calls on their own Call, 800 calls in all.
        ExecutorService pool = Executors.newFixedThreadPool(16);
        Vector results = new Vector();
        for (int t = 0; t < 16; t++) {
            results.add(pool.submit(() -> {
                Call call = Example.newCall(Example.endpoint(server));
                for (int i = 0; i < 50; i++) assertEquals("Hello, c", call.invoke(new Object[] {"c"}));
                return null;
            }));
        }
        pool.shutdown();
        // Future.get rethrows an assertion failure from a worker, wrapped in ExecutionException,
        // so a failed call fails the test.
        for (int t = 0; t < results.size(); t++) ((Future)results.get(t)).get();
    }

    @Test public void customizerHeaderReachesBroker() throws Exception {
        // Checked first, so that the call afterwards is what records the ID.
        assertFalse(broker.isCustomizer("upstream"));
        assertEquals("Hello, x", callWithHeader("upstream"));
        assertTrue(broker.isCustomizer("upstream"));
    }

    @Test public void clientHandlerAddsHeaderForKnownCustomizer() throws Exception {
        // Registers "chained" with chain "A,B" through an incoming header; the call made with
        // ?chained must then carry both headers, while an unregistered ID gets none.
        callWithHeader("chained");
        assertEquals("chained", sentHeader("chained", BrokerWrapper.CUSTOMIZER_ID).getValue());
        assertEquals("A,B", sentHeader("chained", BrokerWrapper.CUSTOMIZER_CHAIN).getValue());
        assertNull(sentHeader("unknown", BrokerWrapper.CUSTOMIZER_ID));
    }
}
