package ObviZa.Axis;

import ObviZa.BrokerFactory;
import ObviZa.BrokerWrapper;
import ObviZa.CBException;

import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.Handler;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.deployment.wsdd.WSDDGlobalConfiguration;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.handlers.soap.SOAPService;
import org.w3c.dom.Document;

/**
 *  This class implements org.apache.axis.WSDDEngineConfiguration.
 *  It converts the broker's deployment configuration Document to a deployment
 *  and does the deployment stuff.
 *
 */

public class WSAMIProvider implements WSDDEngineConfiguration {
    /** Property of deployment, the key info which this class reference to */
    private WSDDDeployment deployment = null;

    /**
     *  deployment configuration getter
     */
    public WSDDDeployment getDeployment()
    {
        return deployment;
    }


    /**
     * deployment configuration setter
     */
    public void setDeployment(WSDDDeployment deployment)
    {
        this.deployment = deployment;
    }


    /**
     * Configuration method, which is called back from
     * AxisEngine.configureEngine().  Builds the deployment from the
     * broker's deployment configuration and applies it to the engine.
     */
    public void configureEngine(AxisEngine engine) throws ConfigurationException
    {
        BrokerWrapper bWrapper;
        try
        {
            bWrapper = BrokerFactory.getServerInstance();
        }
        catch (CBException e)
        {
            // A broker that cannot be obtained is reported as a ConfigurationException.
            throw new ConfigurationException("Error Configuring Broker");
        }
        Document configDoc = bWrapper.getDeploymentConfiguration();
        // Rebuilt on every call, replacing the previous deployment. Until the first call,
        // deployment is null and every getter below fails.
        deployment = new WSDDDocument(configDoc).getDeployment();
        deployment.configureEngine(engine);
        // Runs after the deployment is applied, so the engine reads the new global options.
        engine.refreshGlobalOptions();
    }

    /**
     * Write-config-file method; does nothing here.
     */
    public void writeEngineConfig(AxisEngine engine) throws ConfigurationException
    {
    }

    /**
     * Get a Handler (instance) from the deployment.
     */
    public Handler getHandler(QName qname) throws ConfigurationException
    {
        return deployment.getHandler(qname);
    }

    /**
     * Get a Service (instance) from the deployment.
     * @return a Service, or null
     * @throws ConfigurationException if there is a problem getting the service
     */
    public SOAPService getService(QName qname) throws ConfigurationException
    {
        return deployment.getService(qname);
    }

    /**
     * Return any Service that exposes the given namespaceURI...
     */
    public SOAPService getServiceByNamespaceURI(String namespace)
            throws ConfigurationException
    {
        return deployment.getServiceByNamespaceURI(namespace);
    }

    /**
     * Get a Transport (instance) from the deployment.
     * @return a Handler, or null
     * @throws ConfigurationException if there is a problem getting the Transport
     */
    public Handler getTransport(QName qname) throws ConfigurationException
    {
        return deployment.getTransport(qname);
    }

    /**
     * Return our TypeMappingRegistry for manipulation by others.
     */
    public TypeMappingRegistry getTypeMappingRegistry()
            throws ConfigurationException
    {
        return deployment.getTypeMappingRegistry();
    }

    /**
     * Returns a Handler which will be applied before every Handler
     * @return a Handler, or null
     * @throws ConfigurationException if there is a problem getting the TransportChain
     */
    public Handler getGlobalRequest() throws ConfigurationException
    {
        return deployment.getGlobalRequest();
    }

    /**
     * Returns a Handler which will be applied after every other Handler
     * @return a Handler, or null
     * @throws ConfigurationException if there is a problem getting the TransportChain
     */
    public Handler getGlobalResponse() throws ConfigurationException
    {
        return deployment.getGlobalResponse();
    }

    /**
     * Get the global options for this engine.
     */
    public Hashtable getGlobalOptions() throws ConfigurationException
    {
        WSDDGlobalConfiguration globalConfig = deployment.getGlobalConfiguration();
        // Null when the deployment has no global configuration section.
        return globalConfig != null ? globalConfig.getParametersTable() : null;
    }

    /**
     * Return an Iterator over SOAPServices
     */
    public Iterator getDeployedServices() throws ConfigurationException
    {
        return deployment.getDeployedServices();
    }

}
