package tpp.spanningtree;

import java.util.LinkedList;

import garreza.TSPInstance;

/**
 * Class that defines the 1-tree without the first two mandatory edges which are
 * going towards the depot, this class allows to focuse on creating the one-tree without
 * any particuliar effort towards this two edges
 */
public class KruskalOneTree extends KruskalSpanningTree {

    protected LinkedList<Edge> edgesConnectedToZero;
    protected Edge e1; // the edge with the smallest value towards depot
    protected Edge e2; // the edge with the second smallest value towards depot
    protected Edge lastInTree;


    /**
     * Constructor
     */
    public KruskalOneTree(TSPInstance data) {
        super(data);
        edgesConnectedToZero = new LinkedList<Edge>();
    }

    /**
     * @return all TSP edges that are connected to lambda(the depot)
     */
    public LinkedList<Edge> getEdgesConnectedToZero() {
        return this.edgesConnectedToZero;
    }


    /**
     * @return the edge with the max cost among the two depot edges and the last edge of the spanning tree
     */
    @Override
    public Edge getEdgeWithMaxCostInTour() {
        // On equal costs e2 is taken, and lastInTree wins a tie with the larger depot edge.
        Edge maxE1E2 = (e1.getCost() > e2.getCost()) ? e1 : e2;
        if (lastInTree.getCost() < maxE1E2.getCost())
            return maxE1E2;
        return lastInTree;
    }


    /**
     * @return the tour as a successor table: tour[c] is the city visited right after c.
     * The walk starts from end (0 if end = -1), coming from start
     */
    public int[] getTour(int start, int end) {
        // Checked only when assertions are enabled. Every city must have exactly two neighbours,
        // read as get(0) and get(1) below.
        assert (isATour());
        int[] tour = new int[data.getNbCities()];
        int n1, n2;
        int prevTown = start;
        // An end of -1 starts the walk at city 0.
        int currentTown = (end == -1) ? 0 : end;

        for (int i = 0; i < data.getNbCities(); i++) {
            n1 = connections[currentTown].get(0);
            n2 = connections[currentTown].get(1);
            // Goes to the neighbour we did not come from. If prevTown is not a neighbour of the
            // first city, the walk follows n1.
            if (prevTown == n1) tour[currentTown] = n2;
            else tour[currentTown] = n1;
            prevTown = currentTown;
            // Runs nbCities steps, so every city gets its successor once only when the degree-2
            // graph is one single cycle.
            currentTown = tour[currentTown];
        }

        return tour;
    }

    /**
     * Clear the list of edges used by kruskal, can be use to destroy all internal structure of the
     * class and recompute them only if needed. This is useful when a lot of iterations have to be
     * performed each without creating a new object and with a different set of edges
     */
    @Override
    public void clearEdgeList() {
        alledges.clear();
        edgesConnectedToZero.clear();
    }

    /**
     * Add one edge to the list of edges, this function can be used when a lot of iterations have
     * to be performed without recreating a new object but with a partial recomputation of edges
     * this is for example the case of the one Tree is one has to explore only different one edges
     */
    @Override
    public void addEdge(Edge e) {
        // Edges touching city 0 are kept apart, so Kruskal only spans the other cities and the
        // depot is attached afterwards.
        if (e.getExtremite1() != 0 && e.getExtremite2() != 0)
            alledges.add(e);
        else {
            edgesConnectedToZero.add(e);
        }
    }

    /**
     * solves an instance with Kruskal algo, then adds the two cheapest edges connected to the depot
     */
    @Override
    public void kruskalSolve(boolean fromScratch) {
        // With fromScratch false, edges must have been loaded through addEdge so that depot edges
        // sit in edgesConnectedToZero.
        super.kruskalSolve(fromScratch);
        // Read before the depot edges are appended. Kruskal adds edges in increasing cost, so this
        // is the costliest tree edge. getLast throws if the tree is empty.
        lastInTree = solution.getLast();

        // Needs at least two depot edges, otherwise the array indexing below fails.
        Edge[] sortfirstEdges = sortEdges(edgesConnectedToZero);
        e1 = sortfirstEdges[0];
        e2 = sortfirstEdges[1];
        // Adds both edges to cost and connections, giving city 0 degree 2.
        addEdgeInSolution(e1);
        addEdgeInSolution(e2);
    }
}
