package ObviZa;

import org.w3c.dom.Document;

//************************************************************
//
//               class DeployedService
//
//************************************************************
/**
 * A service recorded by the broker, with its WSDD document.
 */
public class DeployedService {
    private Document serviceInfo;

    public DeployedService(Document serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public Document getServiceInfo() {
        return serviceInfo;
    }
}
