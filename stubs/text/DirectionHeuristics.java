// Stands in for the text-direction library's ready-made heuristics.
package text;

public final class DirectionHeuristics {
    public static final DirectionHeuristic defaultHeuristic = new DirectionHeuristic() {
    };

    private DirectionHeuristics() {
    }
}
