package backend;

/**
 * Base of the backend stand-in's service classes: one class per `Class` of `?service=Class.Method`,
 * one public method per endpoint, taking the {@link Request} and answering the data.
 */
public abstract class Service {
    protected Backend backend;
    protected Db db;
}
