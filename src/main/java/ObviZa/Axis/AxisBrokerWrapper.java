/*
 * Axis-backed broker wrapper that keeps one server-side and one client-side instance, each created
 * on first request. The server instance parses server-config.wsdd from the context class loader
 * and stores it as the server configuration. deployService turns a deployment node into an Axis
 * service descriptor: it resolves the node's files under rootdir, reads the service port from a
 * local concrete WSDL, runs WSDL2wsdd to generate deploy.wsdd, rewrites class, scope and provider
 * settings in a copy, and hands the result to deploy. refreshDeploymentConfiguration merges each
 * deployed service's service element into the server configuration, and getNDStub builds an ND
 * client stub from a URL.
 */
package ObviZa.Axis;

import ObviZa.BrokerWrapper;
import ObviZa.CBException;
import ObviZa.DeployedService;
import ObviZa.IFUtils;

import NDService.NDBindingStub;
import NDService.NDPortType;

import WSAMI.WSAMIServiceDocument;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

//************************************************************
//
//               class AxisBrokerWrapper
//
//************************************************************
/**
 * Axis-based implementation of BrokerWrapper.
 *
 */
public class AxisBrokerWrapper extends BrokerWrapper {
    //************************************************************
    //
    //               Constructor
    //
    //************************************************************
    private AxisBrokerWrapper (String mode) {
      // Only the server-side instance loads the Axis server configuration; a client-side instance
      // sets no server configuration in this constructor.
      if (mode.equals(BROKERWRAPPER_SERVERSIDE))
      {
        // load the server configuration through the context class loader
        URL url = Thread.currentThread().getContextClassLoader().getResource("server-config.wsdd");
        DOMParser parser = new DOMParser();
        try
        {
          // The resource URL is handed to the parser as a system ID, so the descriptor is read
          // straight from wherever the class loader found it, including inside a jar.
          parser.parse(url.toString());
        }catch (IOException IOE) { }
        catch (SAXException SAXE) { }
        // refreshDeploymentConfiguration starts from this stored document when it rebuilds the
        // deployment configuration.
        setServerConfig(parser.getDocument());
      }
    }
    //************************************************************
    //
    //               static Methods: makeServerInstance
    //
    //************************************************************
    /**
     * Creates new Instance of this class, if not already
     * created, in the server side
     */
    public static synchronized BrokerWrapper makeServerInstance() {
        // The method is synchronized, so two threads making the first call at the same time still
        // get the same single server-side instance.
        if (_selfServerSide == null) _selfServerSide = new AxisBrokerWrapper(BROKERWRAPPER_SERVERSIDE);
        return _selfServerSide;
    }
    //************************************************************
    //
    //               static Methods: makeClientInstance
    //
    //************************************************************
    /**
     * Creates new Instance of this class, if not already
     * created, in the client side
     */
    public static synchronized BrokerWrapper makeClientInstance()  {
        // Same lazy creation as the server side, but kept in a separate field, so client and
        // server instances never share state.
        if (_selfClientSide == null) _selfClientSide = new AxisBrokerWrapper(BROKERWRAPPER_CLIENTSIDE);
        return _selfClientSide;
    }

    //************************************************************
    //
    //               deployService
    //
    //************************************************************
    /**
     * deploy a service from a "deployment" node
     */
    public void deployService(Node deployNode, String rootdir, String jardir) throws CBException {
            // One parser serves both the concrete WSDL and the generated deploy.wsdd; getDocument
            // returns whatever was parsed last, which is why the descriptor is cloned before use.
            DOMParser parser = new DOMParser();
            Document descrDoc = null;

            // get service name
            String servicename = null;
            try {
                // A missing name attribute makes getNamedItem return null, and the resulting
                // exception is turned into a deployverify01 error.
                servicename = deployNode.getAttributes().getNamedItem("name").getNodeValue();
            }
            catch (Exception e) {
                throw new CBException("deployverify01", "Invalid service name ");
            }

            // The instance URL is not checked here; it is passed unchanged to deploy.
            String instanceURL = getTagValue(deployNode,"instance_URL");

            // extract wad, wsd wcd files
            String wadFile  = getTagValue(deployNode, "wad");
            // No separator is inserted, so rootdir is expected to end with one: rootdir
            // "/srv/app/" and wad "svc.wad" give "/srv/app/svc.wad".
            if (wadFile != null) wadFile = rootdir.concat(wadFile);

            String wsdFile  = getTagValue(deployNode, "wsd");
            if (wsdFile != null) wsdFile = rootdir.concat(wsdFile);

            String wcdFile  = getTagValue(deployNode, "wcd");
            if (wcdFile != null) wcdFile = rootdir.concat(wcdFile);

            // extract concrete file
            String concreteFile = null;
            WSAMIServiceDocument svcInfo = null;
            try {
                svcInfo = new WSAMIServiceDocument(rootdir, wsdFile);

                URL concreteFileURI = new URL(svcInfo.getConcrete());

                // Only a concrete WSDL served from a local address is mapped to a local file; for
                // any other host concreteFile stays null and the deployment is rejected with
                // deploy10 below.
                if (IFUtils.isLocalAddress(concreteFileURI.getHost()))
                {
                    concreteFile = IFUtils.localURI2localfile(concreteFileURI, rootdir, jardir);
                }
            }
            catch (MalformedURLException URLE) {
                throw new CBException("deployverify01", "Invalid address " + svcInfo.getConcrete() + " for WSDL concrete.");
            }

            String customizer = null;
            NamedNodeMap attrs  = deployNode.getAttributes();
            // The customizer attribute is optional; when present it switches the service to the
            // customizing provider.
            if (attrs.getNamedItem("customizer")!=null)
                customizer = attrs.getNamedItem("customizer").getNodeValue();

            // extract the scope
            String scope = getTagValue(deployNode, "scope");
            // Without a scope tag the service is deployed with Application scope.
            if (scope == null) scope = "Application";

            // extract the classname and the class type of the implementation
            String type = null;
            String classname = null;
            String packagename = null;
            Node classNode = null;
            NodeList nodes = deployNode.getChildNodes();
            // Only the first implementation child is used; later ones are ignored.
            for (int i = 0 ; i< nodes.getLength();i++) {
                Node crt = nodes.item(i);
                if (crt.getNodeName().equals("implementation")) {
                    classNode = crt;
                    break;
                }
            }

            if (classNode != null) {
                type = getTagValue(classNode, "type");
                // Only a javaclass implementation supplies class and package; any other type
                // leaves packagename null, which ends the deployment with deploy10.
                if ("javaclass".equals(type)) {
                    classname   = getTagValue(classNode, "class");
                    packagename = getTagValue(classNode, "package");
                }
            }

            // A concrete WSDL that is not a local file can't be converted.
            if (concreteFile == null) throw new CBException("deploy10","Error in deployment operation");

            // extract the service port address
            Document doc = null;
            String serviceport;
            try {
                parser.parse(concreteFile);
                doc = parser.getDocument();
                // The "*" namespace wildcard matches an address element in any namespace, such as
                // a SOAP binding address; the first match's location is taken as the service port.
                NodeList list = doc.getElementsByTagNameNS("*","address");
                serviceport = list.item(0).getAttributes().getNamedItem("location").getNodeValue();

            }
            catch (SAXException SAXE) {
                 throw new CBException("deployverify01","Invalid address " + concreteFile + " for WSDL concrete.");
            }
            catch (IOException IOE) {
                 throw new CBException("deployverify01","Invalid address " + concreteFile + " for WSDL concrete.");
            }

            // The package name is needed both as the -p option and as the directory that holds the
            // generated deploy.wsdd.
            if (scope == null || packagename == null) {
                throw new CBException("deploy10","Error in deployment operation");
            }

            // These are WSDL2Java options: server side, deploy scope, output directory and
            // package. With rootdir "/srv/app/" and package "svc", output goes under
            // "/srv/app/tmp" and the descriptor is then read from "/srv/app/tmp/svc/deploy.wsdd".
            String[] param = {"-s", "-d", scope, "-o", rootdir+"tmp", "-p", packagename, concreteFile};
            WSDL2wsdd wsdlcnvt = new WSDL2wsdd();
            // process catches every Throwable itself, so a failed generation shows up only as a
            // parse failure of deploy.wsdd, reported as deploy10.
            wsdlcnvt.process(param);
            try {
                parser.parse(rootdir + "tmp" + fileSeparator+packagename+fileSeparator + "deploy.wsdd");
            }
            catch (SAXException SAXE) {
                throw new CBException("deploy10","Error in deployment operation");
            }
            catch (IOException IOE) {
                throw new CBException("deploy10","Error in deployment operation");
            }

            // A deep clone detaches the descriptor from the parser, so later edits and deploy work
            // on their own copy.
            descrDoc = (Document)parser.getDocument().cloneNode(true);

            // For a javaclass implementation the generated className and scope parameters are
            // overwritten with the values from the deployment node.
            if (type.equals("javaclass"))
              Modify_className_and_scope(descrDoc,classname,scope);
            if(customizer != null)
              Modify_RPCProvider(descrDoc,customizer);

            deploy(servicename, serviceport, rootdir, wadFile, wsdFile, wcdFile, descrDoc,instanceURL);
         }
    /**
     * Walks every parameter element and reads its name and value attributes, so each one is
     * expected to carry both; className is replaced only by a non-empty class name, while scope is
     * always replaced.
     */
    private void Modify_className_and_scope(Document descrDoc,String classname,String scope) {
       NodeList   parameterNodes = descrDoc.getElementsByTagName("parameter");
       for (int i = 0 ; i< parameterNodes.getLength() ; i++) {
           NamedNodeMap attrMap = parameterNodes.item(i).getAttributes();
           if (attrMap.getNamedItem("name").getNodeValue().equals("className")) {
             if (classname != null && !classname.equals(""))
             attrMap.getNamedItem("value").setNodeValue(classname);
           }
           else if (attrMap.getNamedItem("name").getNodeValue().equals("scope")) {
             attrMap.getNamedItem("value").setNodeValue(scope);
           }
       }
    }
    /**
     * Switches the first service element from the java:RPC provider to Handler and adds a
     * handlerClass parameter naming CustomizerProvider, so each call passes through
     * CustomizerProvider.invokeMethod, which reads the customizer ID and chain from the message
     * header. The parameter is appended whatever the provider value was.
     */
    private void Modify_RPCProvider(Document descrDoc, String customizer) {
        Node serviceNode = descrDoc.getElementsByTagName("service").item(0);
        NamedNodeMap attrMap = serviceNode.getAttributes();

        // Provider Substitution
            if(attrMap.getNamedItem("provider").getNodeValue().equals("java:RPC"))
                attrMap.getNamedItem("provider").setNodeValue("Handler");

        // Adding the CustomizerProvider class
            Element    parameterNode = descrDoc.createElementNS("http://xml.apache.org/axis/wsdd/","parameter");
            parameterNode.setAttribute("name","handlerClass");
            parameterNode.setAttribute("value","ObviZa.Axis.CustomizerProvider");
            serviceNode.appendChild(parameterNode);
    }
    protected void refreshDeploymentConfiguration() {
        deploymentConfiguration = getServerConfig();
        DeployedService[] deployedServices = getDeployedServices();

        for (int i= 0 ; i< deployedServices.length; i++) {
            Document serviceInfo = deployedServices[i].getServiceInfo();
            if (serviceInfo != null) {
                Node servNode = serviceInfo.getElementsByTagName("service").item(0);
                // A node cannot be appended to a different DOM document, so each service element
                // is first imported as a deep copy owned by the configuration document.
                Node newNode  = deploymentConfiguration.importNode(servNode, true);

                if (newNode != null)
                    deploymentConfiguration.getDocumentElement().appendChild(newNode);
            }
        }
    }

    /**
     * Both a malformed URL and a failure building the stub are reported as the same deploy02
     * error.
     */
    public NDPortType getNDStub(String ndUrl) throws CBException {
        try {
            return new NDBindingStub(new URL(ndUrl), null);
        }
        catch (RemoteException e) {
            throw new CBException("deploy02", "The address of the ND service is not correct");
        }
        catch (MalformedURLException e) {
             throw new CBException("deploy02", "The address of the ND service is not correct");
        }
    }
}
