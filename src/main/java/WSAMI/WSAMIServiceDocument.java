package WSAMI;

import ObviZa.Syslog;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.NodeList;

//************************************************************
//
//               class WSAMIServiceDocument
//
//************************************************************
/**
 * A WSAMI service description (WSD) file.
 */
public class WSAMIServiceDocument {
    private String concrete = null;

    /**
     * reads wsdFile; a file that can't be read leaves no concrete WSDL
     */
    public WSAMIServiceDocument(String rootdir, String wsdFile) {
        try {
            DOMParser parser = new DOMParser();
            parser.parse(wsdFile);
            NodeList list = parser.getDocument().getElementsByTagName("concrete");
            if (list.getLength() > 0) concrete = list.item(0).getTextContent().trim();
        } catch (Exception e) {
            Syslog.warning(this, "Cannot read the service description " + wsdFile + ": " + e);
        }
    }

    /**
     * the URL of the service's concrete WSDL, or null
     */
    public String getConcrete() {
        return concrete;
    }
}
