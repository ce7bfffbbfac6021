// Stands in for the image loader's factory of pooled instances (used when a pool is empty).
package factory;

public interface InstanceFactory {
    Object buildEngine();
}
