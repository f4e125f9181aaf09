package ObviZa.Axis;

import ObviZa.BrokerFactory;
import ObviZa.Syslog;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServlet;

//hack of the servlet for WSAMI
public class WSAMIServlet extends AxisServlet {
  private static String FACTORY_OBVIZA  = "ObviZa.Axis.AxisBrokerWrapper";

  public void destroy() {
    Syslog.debug(this, "WSAMIServlet.destroy()");
    super.destroy();
  }

  /**
   * The factory is selected before the engine is initialized, since configureEngine asks
   * BrokerFactory for the server instance.
   */
  public void init() {
    super.init();

    // Broker Factory Selection
    BrokerFactory.setFactory(FACTORY_OBVIZA);

    ServletContext servletContext = getServletConfig().getServletContext();

    WSAMIProvider wsamiprov = new WSAMIProvider();
    AxisServer axisEngine = new AxisServer(wsamiprov);
    // getEngine() below returns the engine stored under this attribute, so it uses WSAMIProvider.
    servletContext.setAttribute("AxisEngine", axisEngine);

    //Replace the "super" stuff
    try
    {
      AxisEngine engine = getEngine();
      engine.init();
    }
    catch (AxisFault af)
    {
      af.printStackTrace();
    }

  }

  public synchronized void doPost(HttpServletRequest  req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    AxisEngine engine = getEngine();
    // Initializing on every POST rebuilds the deployment from the broker's current configuration,
    // so newly deployed services are seen. POSTs are handled one at a time, so no request runs on
    // the engine while it is rebuilt.
    engine.init();
    super.doPost(req, resp);
  }
}
