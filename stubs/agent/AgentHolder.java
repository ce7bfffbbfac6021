// Stands in for the analytics library's holder of its upload agent. The first commit calls no
// member of it.
package agent;

public class AgentHolder {
}
