// Stands in for the text-direction library's heuristic. The first commit calls no member of it.
package text;

public interface DirectionHeuristic {
}
