/*
 * Stores a dual solution of the k-TSP and checks it against edge lengths. For each vertex v it
 * keeps a list of DualVariable entries, each tied to a vertex set S. increaseDualVariable turns a
 * union-find component into a HashSet, then either raises the entry with an equal set or appends a
 * new one, so each (vertex, set) pair appears at most once. getDeltaS gathers the entries for
 * which intersect(i, j) holds, and checkSolution and show compare the sum of their values with the
 * edge distance.
 */
package tpp.ktsp;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import garreza.TSPInstance;

import tpp.tools.algo.BipartiteSet;

/**
 * Dual solution of the k-TSP: dual variables y_vS stored per vertex.
 */
public class DualSolution {

    protected TSPInstance data;
    protected int source;
    /**
     * Indexed by vertex number, with one list per city; init fills it and the constructor calls
     * init, so every slot is non-null after construction.
     */
    protected List<DualVariable>[] y_vS;

    public DualSolution(TSPInstance data, int source) {
        this.data = data;
        this.source = source;
        init();
    }

    public void init() {
        y_vS = new LinkedList[data.getNbCities()];
        for (int i = 0; i < y_vS.length; i++) {
            y_vS[i] = new LinkedList<DualVariable>();
        }
    }

    public void increaseDualVariable(int vertex, BipartiteSet component, double inc) {
        // Copying the component into a set makes the lookup below independent of element order,
        // since HashSet.equals compares contents only.
        HashSet S = toSet(component);
        DualVariable dve = doesDVexist(S, vertex);
        if (dve != null) {
            dve.increase(inc);
        } else {
            DualVariable ndve = new DualVariable(vertex, S, inc);
            y_vS[vertex].add(ndve);
        }
    }

    /**
     * Linear scan of the vertex's list; returns the first entry whose set equals the given one, or
     * null when none does.
     */
    public DualVariable doesDVexist(HashSet<Integer> set, int vertex) {
        for (DualVariable dv : y_vS[vertex]) {
            if (dv.set.equals(set)) {
                return dv;
            }
        }
        return null;
    }

    public HashSet<Integer> toSet(BipartiteSet component) {
        HashSet<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < component.size(); i++) {
            set.add(component.get(i));
        }
        return set;
    }

    /**
     * Throws Error on the first pair i < j of markets in possibleMarkets whose crossing dual
     * values sum to more than their distance, after printing those variables; pairs with an
     * endpoint outside the set are not checked.
     */
    public void checkSolution(BipartiteSet possibleMarkets) {
        for (int i = 0; i < data.getNbCities(); i++) {
            if (possibleMarkets.contain(i)) {
                for (int j = i + 1; j < data.getNbCities(); j++) {
                    if (possibleMarkets.contain(j)) {
                        LinkedList<DualVariable> boundary = getDeltaS(i, j);
                        double edgeValue = 0;
                        for (DualVariable dv : boundary) {
                            edgeValue += dv.value;
                        }
                        if (edgeValue > data.getDist(i, j)) {
                            for (DualVariable dv : boundary) {
                                System.out.println(dv);
                            }
                            throw new Error("Solution is not dual feasible");
                        }
                    }
                }
            }
        }
    }

    public void show(int i, int j) {
        LinkedList<DualVariable> boundary = getDeltaS(i, j);
        double edgeValue = 0;
        for (DualVariable dv : boundary) {
            edgeValue += dv.value;
        }
        System.out.println("Edge " + i + " " + j + " : " + edgeValue + " <= " + data.getDist(i, j));
        for (DualVariable dv : boundary) {
            System.out.println(dv);
        }
        if (edgeValue > data.getDist(i, j)) {
            throw new Error("Solution is not dual feasible");
        }
    }

    /**
     * Finds the dual variables crossing the edge (i, j).
     *
     * @param i : first vertex
     * @param j : second vertex
     * @return : list of dual variables that cross the edge
     */
    public LinkedList<DualVariable> getDeltaS(int i, int j) {
        // Visits every list of every vertex, so the cost grows with the total number of stored
        // dual variables.
        LinkedList<DualVariable> alldvs = new LinkedList<DualVariable>();
        //go through the vertices
        for (int k = 0; k < data.getNbCities(); k++) {
            for (DualVariable v : y_vS[k]) {
                if (v.intersect(i, j)) {
                    alldvs.add(v);
                }
            }
        }
        return alldvs;
    }
}
