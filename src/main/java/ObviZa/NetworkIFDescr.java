package ObviZa;

//************************************************************
//
//               class NetworkIFDescr
//
//************************************************************
/**
 * Description of one network interface address.
 */
public class NetworkIFDescr {
    /** IPv4 address, dotted quad */
    public String ipAddr;
}
