package ObviZa;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

//************************************************************
//
//               class IFUtils
//
//************************************************************
/**
 * Network interface utilities.
 */
public class IFUtils {
    /**
     * one NetworkIFDescr for each IPv4 address of this host
     */
    public NetworkIFDescr[] getNetworkInfo() {
        String[] addrs = getLocalHostAddresses();
        NetworkIFDescr[] res = new NetworkIFDescr[addrs.length];
        for (int i = 0; i < addrs.length; i++) {
            res[i] = new NetworkIFDescr();
            res[i].ipAddr = addrs[i];
        }
        return res;
    }

    /**
     * the IPv4 addresses of this host's interfaces, as dotted quads
     */
    public String[] getLocalHostAddresses() {
        Vector v = new Vector();
        try {
            Enumeration ifs = NetworkInterface.getNetworkInterfaces();
            while (ifs != null && ifs.hasMoreElements()) {
                Enumeration addrs = ((NetworkInterface)ifs.nextElement()).getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = (InetAddress)addrs.nextElement();
                    if (addr instanceof Inet4Address) v.add(addr.getHostAddress());
                }
            }
        } catch (SocketException e) {
            Syslog.warning(this, "Cannot read the network interfaces: " + e);
        }
        String[] res = new String[v.size()];
        v.copyInto(res);
        return res;
    }

    /**
     * true when host names this machine
     */
    public static boolean isLocalAddress(String host) {
        try {
            InetAddress addr = InetAddress.getByName(host);
            return addr.isLoopbackAddress() || NetworkInterface.getByInetAddress(addr) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * the file under rootdir behind a URL whose path holds the /jardir/ segment; null if none
     */
    public static String localURI2localfile(URL url, String rootdir, String jardir) {
        String path = url.getPath();
        String segment = "/" + jardir + "/";
        int pos = path.indexOf(segment);
        if (pos == -1) return null;
        return rootdir + path.substring(pos + segment.length());
    }
}
