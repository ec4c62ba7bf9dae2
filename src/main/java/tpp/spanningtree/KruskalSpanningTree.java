package tpp.spanningtree;

import java.util.Arrays;
import java.util.LinkedList;

import garreza.TSPInstance;
import garreza.dp.TspPdynSolver;

import tpp.tools.algo.BipartiteSet;
import tpp.tools.algo.ExtendedUnionFind;

/**
 * Class that computes a minimum spanning tree with Kruskal algo
 */
public class KruskalSpanningTree {

    //the TSP instance
    protected TSPInstance data;
    // Datastructure used to speed up the search of cycles
    protected ExtendedUnionFind struct;
    // The list of all edges
    protected LinkedList<Edge> alledges;
    // The cost of the best spanning tree obtained
    protected double cost;
    // the current obtained solution, list of edges
    protected LinkedList<Edge> solution;
    //the computed solution: connections[c0] contains c1 means that city c0 is connected with city c1
    protected BipartiteSet[] connections;


    /**
     * Constructor
     * @param data an object containing all the datas from an instance file
     */
    public KruskalSpanningTree(TSPInstance data) {
        // Cities are indexed 0..nbCities-1 in the union-find, the connections array and the edge
        // ends.
        struct = new ExtendedUnionFind(data.getNbCities());
        this.data = data;

        alledges = new LinkedList<Edge>();
        solution = new LinkedList<Edge>();
        connections = new BipartiteSet[data.getNbCities()];
        for (int i = 0; i < data.getNbCities(); i++) {
            // Each city starts with no neighbour.
            connections[i] = new BipartiteSet(data.getNbCities());
            connections[i].clear();
        }
    }

    public LinkedList<Edge> getAlledges() {
        return alledges;
    }

    public int getDegreeInSol(int i) {
        return connections[i].size();
    }

    public boolean isATour() {
        for (int i = 0; i < data.getNbCities(); i++)
            if (connections[i].size() != 2) return false;
        return true;
    }

    public BipartiteSet[] getConnections() {
        return connections;
    }

    public boolean isInTour(Edge e) {
        return isInTour(e.getExtremite1(), e.getExtremite2());
    }

    public boolean isInTour(int source, int dest) {
        // Only the neighbours of source are scanned, so the edge's orientation does not matter
        // because addEdgeInSolution records both sides.
        for (int i = 0; i < connections[source].size(); i++)
            if (connections[source].list[i] == dest) return true;
        return false;
    }

    public Edge getEdgeWithMaxCostInTour() {
        // Valid right after kruskalSolve: edges were added in increasing cost, so the last one is
        // the costliest.
        return solution.getLast();
    }

    /**
     * puts back the object in the state where we are before kruskal resolution
     */
    public void reinitSolution() {
        // The union-find and cost are not reset here. kruskalSolve resets them separately.
        solution.clear();
        for (int i = 0; i < data.getNbCities(); i++)
            connections[i].clear();
    }

    /**
     * @return the cost of the best spanning tree obtained so far
     */
    public double getCost() {
        return cost;
    }


    /**
     * Reinit the edges list to explore all possible edges
     */
    public void reinitEdgesList() {
        alledges.clear();
        // Only pairs i<j are built, e.g. n=20 gives 190 edges. Asymmetric distances collapse to
        // the cheaper direction.
        for (int i = 0; i < data.getNbCities(); i++)
            for (int j = i + 1; j < data.getNbCities(); j++)
                alledges.add(new Edge(i, j, Math.min(data.getDist(i, j), data.getDist(j, i))));
        // Keep only the minimal link found
    }

    /**
     * Clear the list of edges used by kruskal, can be use to destroy all internal structure of the
     * class and recompute them only if needed. This is useful when a lot of iterations have to be
     * performed each without creating a new object and with a different set of edges
     */
    public void clearEdgeList() {
        alledges.clear();
    }

    /**
     * Add one edge to the list of edges, this function can be used when a lot of iterations have
     * to be performed without recreating a new object but with a partial recomputation of edges
     * this is for example the case of the one Tree is one has to explore only different one edges
     */
    public void addEdge(Edge e) {
        alledges.add(e);
    }

    /**
     * @return true iff adding edge e create a cycle
     */
    public final boolean createCycle(Edge e) {
        // Both ends already in the same component means the edge would close a cycle.
        return struct.findSet(e.getExtremite1()) == struct.findSet(e.getExtremite2());
    }

    /**
     * solves an instance with Kruskal algo, rebuilding the list of all edges first
     */
    public void kruskalSolve() {
        kruskalSolve(true);
    }

    /**
     * solves an instance with Kruskal algo.
     * +post reinitialize the list of edges so that it uses all initial cost edges if true
     * given as input
     */
    public void kruskalSolve(boolean fromScratch) {
        // When false, the current alledges is reused as built by clearEdgeList/addEdge.
        if (fromScratch) reinitEdgesList();

        reinitSolution();
        // Must be reset before the loop, or components from the previous solve would reject valid
        // edges.
        struct.reinit();
        Edge[] sortedEdge = sortEdges(alledges);
        // cost is reset only here, so edges added later through addEdgeInSolution accumulate on
        // this tree's cost.
        this.cost = 0;
        // All edges are scanned. A disconnected edge set yields a forest without any error.
        for (Edge e : sortedEdge) {
            if (!createCycle(e)) { // if no cycle created, add it in the solution
                struct.union(e.getExtremite1(), e.getExtremite2());
                addEdgeInSolution(e);
            }
        }
    }

    /**
     * add the edge e in the current solution
     */
    protected void addEdgeInSolution(Edge e) {
        cost += e.getCost();
        solution.addLast(e);
        // Both directions are recorded, so each endpoint's degree and isInTour see the edge.
        connections[e.getExtremite1()].add(e.getExtremite2());
        connections[e.getExtremite2()].add(e.getExtremite1());
    }

    /**
     * @return the sorted list of edges in increasing order of their cost
     */
    public Edge[] sortEdges(LinkedList<Edge> edges) {
        Edge[] tedges = new Edge[edges.size()];
        edges.toArray(tedges);
        // Below 500 edges insertion sort is used, otherwise Arrays.sort. Both keep equal-cost
        // edges in list order.
        if (edges.size() < 500) triInsertion(tedges);
        else Arrays.sort(tedges, new EdgeComparator());
        return tedges;
    }

    /**
     * sorts the table tab in increasing order of the edges cost by insertion algo
     */
    public void triInsertion(Edge[] tab) {
        int taille = tab.length;
        for (int i = 1; i < taille; i++) {
            int k = i;
            Edge tabi = tab[i];
            double val = tab[i].getCost();
            // The strict comparison leaves equal costs in their input order.
            for (; (k >= 1) && (val < tab[k - 1].getCost()); k--) {
                tab[k] = tab[k - 1];  /* décalage */
            }
            tab[k] = tabi;    /* insertion */
        }
    }


    /**
     * swap positions a and b in table tab
     */
    public static void echanger(Edge[] tab, int a, int b) {
        Edge temp = tab[a];
        tab[a] = tab[b];
        tab[b] = temp;
    }

    /**
     * sorts tab by increasing order of the cost
     */
    public static void triBulle(Edge[] tab) {
        int taille = tab.length;
        boolean dejatrie = false;
        // Stops early once a pass makes no swap. After pass i the last i+1 slots hold the largest
        // costs.
        for (int i = 0; (i < (taille - 1)) && !dejatrie; i++) {
            dejatrie = true; // on suppose le tableau déjà trié pour la suite
            for (int j = 0; j < taille - (i + 1); j++) // parcours du tableau s'arrêtant à la dernière permutation
                if (tab[j].getCost() > tab[j + 1].getCost()) {// gestion du cas où la paire ou triplet est dans le mauvais ordre
                    echanger(tab, j, j + 1);
                    dejatrie = false;
                }
        }
    }

    public void showSol() {
        System.out.println(solution);
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        boolean trace = true;
        int n = 20;

        long tps;

        for (int seed = 0; seed < 1; seed++) {
            // The first timing also includes instance creation and generation.
            tps = System.currentTimeMillis();
            TSPInstance tdata = new TSPInstance(n);

            tdata.genereateRandom(seed, true);
            if (trace) System.out.print("PDYN[");
            TspPdynSolver tspdyn = new TspPdynSolver(tdata);
            tspdyn.progDynSolver();
            tps = System.currentTimeMillis() - tps;
            if (trace) System.out.print("v: " + tspdyn.extractOptValue() + " ");
            if (trace) System.out.println("t: " + tps + "]");

            if (trace) System.out.print("KRUSKAL[");
            tps = System.currentTimeMillis();
            KruskalSpanningTree tree = new KruskalSpanningTree(tdata);
            tree.kruskalSolve();
            tps = System.currentTimeMillis() - tps;
            if (trace) System.out.print("v: " + tree.getCost() + " ");
            if (trace) System.out.println("t: " + tps + "]");
        }
    }
}
