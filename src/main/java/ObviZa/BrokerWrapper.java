/*
 * Holds the broker state shared by concrete subclasses: deployed services by name, the server
 * configuration, a deployment configuration that subclasses rebuild in
 * refreshDeploymentConfiguration, and a table from customizer ID to chain string. Customizer
 * sessions travel in SOAP headers. setCustID_and_Chain_FromHeader records the ID and chain of an
 * incoming message, isCustomizer checks the table, and addCustID_and_ChainToHeader writes both
 * into an outgoing message. Writing and reading use the same namespace, local names and "cust"
 * prefix, so headers written by one broker are read back by another.
 */
package ObviZa;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//************************************************************
//
//               class BrokerWrapper
//
//************************************************************
/**
 * The broker: deployed services, the deployment configuration
 * and the customizer sessions (customizer ID to chain).
 */
public abstract class BrokerWrapper {
    public static final String BROKERWRAPPER_SERVERSIDE = "serverside";
    public static final String BROKERWRAPPER_CLIENTSIDE = "clientside";
    /** namespace and names of the customizer header elements */
    public static final String CUSTOMIZER_NS    = "urn:ObviZa:customizer";
    /**
     * Local names of the two header elements in CUSTOMIZER_NS; Example and DeploymentTest build
     * their headers from these same constants.
     */
    public static final String CUSTOMIZER_ID    = "customizerID";
    public static final String CUSTOMIZER_CHAIN = "chain";

    /**
     * Subclass-visible slots for one server-side and one client-side broker; BrokerTest expects
     * repeated server factory calls to return the same instance and that instance to differ from
     * the client one.
     */
    protected static BrokerWrapper _selfServerSide = null;
    protected static BrokerWrapper _selfClientSide = null;
    protected static String fileSeparator = File.separator;

    /**
     * Protected so refreshDeploymentConfiguration in a subclass can replace it before
     * getDeploymentConfiguration returns it.
     */
    protected Document deploymentConfiguration = null;
    private Document serverConfig = null;
    /**
     * Service name to DeployedService; Hashtable synchronizes each single call.
     */
    private Hashtable deployedServices = new Hashtable();
    /**
     * Customizer ID to chain string; in this class it is filled only from incoming headers, and a
     * repeated ID overwrites its chain.
     */
    private Hashtable customizers = new Hashtable();

    //************************************************************
    //
    //               Deployment
    //
    //************************************************************
    public abstract void deployService(Node deployNode, String rootdir, String jardir) throws CBException;

    /**
     * Runs under the lock of getDeploymentConfiguration, before each read of
     * deploymentConfiguration.
     */
    protected abstract void refreshDeploymentConfiguration();

    /**
     * records the service; the same name deployed again replaces it
     */
    public void deploy(String servicename, String serviceport, String rootdir, String wadFile, String wsdFile,
                       String wcdFile, Document descrDoc, String instanceURL) throws CBException {
        Syslog.debug(this, "deploy " + servicename + " at " + serviceport);
        // Only servicename, as key, and descrDoc are stored, so deploying the same name again
        // replaces the earlier entry.
        deployedServices.put(servicename, new DeployedService(descrDoc));
    }

    public DeployedService[] getDeployedServices() {
        DeployedService[] res = new DeployedService[deployedServices.size()];
        // The array is sized to the table first so toArray fills it in place; the order follows
        // Hashtable iteration, not deployment order.
        deployedServices.values().toArray(res);
        return res;
    }

    /**
     * Synchronized so that one caller's refresh and read are not interleaved with another's.
     */
    public synchronized Document getDeploymentConfiguration() {
        refreshDeploymentConfiguration();
        return deploymentConfiguration;
    }

    public void setServerConfig(Document doc) {
        serverConfig = doc;
    }

    /**
     * a deep copy of the server configuration
     */
    public Document getServerConfig() {
        // Requires setServerConfig to have run first; callers get their own copy and can edit it
        // without changing the stored document.
        return (Document)serverConfig.cloneNode(true);
    }

    /**
     * trimmed text of node's first child element named tag; null if none
     */
    public String getTagValue(Node node, String tag) {
        // Only direct children are searched and the first match wins; for <svc><name> a
        // </name></svc> and tag "name" the result is "a".
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node crt = children.item(i);
            if (crt.getNodeType() == Node.ELEMENT_NODE && crt.getNodeName().equals(tag))
                return crt.getTextContent().trim();
        }
        return null;
    }

    //************************************************************
    //
    //               Customizer sessions
    //
    //************************************************************
    public boolean isCustomizer(String id) {
        return customizers.containsKey(id);
    }

    /**
     * adds the customizer ID and its chain to the message header
     */
    public void addCustID_and_ChainToHeader(SOAPMessage msg, String id) throws SOAPException {
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        SOAPHeader header = env.getHeader();
        // Creates the header when the message has none, so both elements can always be added.
        if (header == null) header = env.addHeader();
        header.addHeaderElement(env.createName(CUSTOMIZER_ID, "cust", CUSTOMIZER_NS)).addTextNode(id);
        // The chain text is looked up by id, so id should be one that isCustomizer reports.
        header.addHeaderElement(env.createName(CUSTOMIZER_CHAIN, "cust", CUSTOMIZER_NS))
            .addTextNode((String)customizers.get(id));
    }

    /**
     * keeps the customizer ID and chain of the message header, when present
     */
    public void setCustID_and_Chain_FromHeader(SOAPMessage msg, Object serviceObject) throws SOAPException {
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        SOAPHeader header = env.getHeader();
        // A message with no header leaves the table unchanged.
        if (header == null) return;
        String id = getHeaderValue(header, env.createName(CUSTOMIZER_ID, "cust", CUSTOMIZER_NS));
        String chain = getHeaderValue(header, env.createName(CUSTOMIZER_CHAIN, "cust", CUSTOMIZER_NS));
        // Both values must be present; a message carrying only one of them records nothing.
        if (id != null && chain != null) customizers.put(id, chain);
    }

    private String getHeaderValue(SOAPHeader header, Name name) {
        Iterator it = header.getChildElements(name);
        // Takes only the first element with that name and returns its text value.
        return it.hasNext() ? ((SOAPElement)it.next()).getValue() : null;
    }
}
