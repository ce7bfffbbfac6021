// Stands in for the dependency-injection provider interface (one instance on each get()).
package provider;

public interface Provider {
    Object get();
}
