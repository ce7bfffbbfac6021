// Stands in for the image loader's pooled resource holder, created by a pool factory when the
// pool is empty. The first commit calls no member of it.
package engine;

public class ReusableResource {
}
