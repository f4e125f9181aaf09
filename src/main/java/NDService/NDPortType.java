package NDService;

/**
 * Port type of the ND service.
 */
public interface NDPortType extends java.rmi.Remote {
}
