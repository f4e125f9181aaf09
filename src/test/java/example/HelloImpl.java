package example;

/**
 * The example's service implementation, standing for the user's own service.
 */
public class HelloImpl {
    public String sayHello(String name) {
        return "Hello, " + name;
    }
}
