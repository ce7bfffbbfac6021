// Stands in for a library internal that the first commit names factory.InstanceFactory.
package factory;

public interface InstanceFactory {
}
