package example;

import ObviZa.Axis.WSAMIServlet;
import ObviZa.BrokerFactory;
import ObviZa.BrokerWrapper;

import java.io.File;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.xerces.parsers.DOMParser;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Serves WSAMIServlet in Jetty, deploys args[0]/deployment.xml and calls the service twice:
 * with the customizer header, then at ...?<customizer ID> where WSAMIHandlerClientReq adds it.
 */
public class Example {
    /**
     * main uses this ID for both calls, so the ?4711 of the second call matches the ID the first
     * call registered.
     */
    public static final String CUSTOMIZER_ID = "4711";

    public static Server startServer() throws Exception {
        // Port 0 lets the system choose a free port, which endpoint reads back.
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // setInitOrder(0) loads the servlet when the server starts instead of on the first
        // request, so it is running before deploy.
        context.addServlet(WSAMIServlet.class, "/services/*").setInitOrder(0);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static String endpoint(Server server) {
        // The local port is known only after start; before that there is no bound port to read.
        return "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/services/Hello";
    }

    public static BrokerWrapper deploy(String rootdir) throws Exception {
        BrokerFactory.setFactory("ObviZa.Axis.AxisBrokerWrapper");
        BrokerWrapper broker = BrokerFactory.getServerInstance();
        DOMParser parser = new DOMParser();
        // rootdir must already end with the separator, since the file name is appended directly.
        parser.parse(rootdir + "deployment.xml");
        broker.deployService(parser.getDocument().getDocumentElement(), rootdir, "deploy");
        return broker;
    }

    public static Call newCall(String url) throws Exception {
        Call call = (Call)new Service().createCall();
        call.setTargetEndpointAddress(url);
        call.setOperationName(new QName("urn:Hello", "sayHello"));
        return call;
    }

    /**
     * adds the customizer ID and chain header, as the caller upstream in a chain does
     */
    public static void addCustomizerHeader(Call call, String id, String chain) {
        call.addHeader(new SOAPHeaderElement(BrokerWrapper.CUSTOMIZER_NS, BrokerWrapper.CUSTOMIZER_ID, id));
        call.addHeader(new SOAPHeaderElement(BrokerWrapper.CUSTOMIZER_NS, BrokerWrapper.CUSTOMIZER_CHAIN, chain));
    }

    public static void main(String[] args) throws Exception {
        // The absolute path plus a trailing separator gives deploy the form it expects.
        String rootdir = new File(args[0]).getAbsolutePath() + File.separator;
        Server server = startServer();
        try {
            deploy(rootdir);
            Call call = newCall(endpoint(server));
            addCustomizerHeader(call, CUSTOMIZER_ID, "Hello");
            System.out.println(call.invoke(new Object[] {"upstream caller"}));

            // This call adds no header itself; the printed request header shows what was added on
            // the client side for the ID in the query.
            call = newCall(endpoint(server) + "?" + CUSTOMIZER_ID);
            System.out.println(call.invoke(new Object[] {"chained caller"}));
            System.out.println(call.getMessageContext().getRequestMessage().getSOAPEnvelope().getHeader());
        } finally {
            server.stop();
        }
    }
}
