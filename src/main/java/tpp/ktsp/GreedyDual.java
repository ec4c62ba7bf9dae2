/*
 * Computes a k-TSP lower bound by growing dual potentials. Each free market starts as its own
 * union-find component. In each round, one vertex of every active component raises its potential
 * alpha by the same epsilon, paid from its credit. Epsilon is the smallest edge slack between two
 * components, halved when both sides grow, or the smallest remaining credit if that is lower;
 * tightness grows to match. The components of the tight edge merge only when the full slack was
 * used. The source's component and credit-exhausted components stop growing, and the bound comes
 * from the smallest potentials.
 */
package tpp.ktsp;

import java.util.Arrays;
import java.util.BitSet;

import garreza.TSPInstance;

import tpp.spanningtree.Edge;
import tpp.tools.algo.BipartiteSet;
import tpp.tools.algo.ExtendedUnionFind;

/**
 * Lower bound and upper bound algorithm for the k-TSP based on a greedy
 * growth of dual potentials with credits.
 */
public class GreedyDual extends KTSPLowerBound {

    /**
     * Accumulated weight w_v,w for each pair of vertices, kept symmetric by updateTightness and
     * reset to zero by init.
     */
    protected double[][] tightness;
    protected double[] alpha;
    /**
     * Remaining budget per vertex; a component stays active only while one of its vertices has
     * credit above zero.
     */
    protected double[] credit;

    //Union find
    protected ExtendedUnionFind uf;

    /**
     * Activity flags indexed by component identifier, as returned by the union-find.
     */
    protected BitSet active;

    protected DualSolution solution;

    public GreedyDual(TSPInstance dat, int source) {
        super(dat, source);
        alpha = new double[data.getNbCities()]; //alpha_v
        credit = new double[data.getNbCities()]; //c_v
        uf = new ExtendedUnionFind(data.getNbCities());
        active = new BitSet(data.getNbCities());
        tightness = new double[data.getNbCities()][data.getNbCities()]; //w_v,w
    }

    public void init(double C) {
        Arrays.fill(alpha, 0);
        Arrays.fill(credit, C);
        // The source gets the instance's upper bound as credit instead of C.
        credit[source] = data.getUb(); //ubValue
        // The union-find holds only the nbRemainingMarkets free markets, with slot i holding city
        // possibleYi.get(i).
        uf = new ExtendedUnionFind(nbRemainingMarkets, data.getNbCities());
        for (int i = 0; i < nbRemainingMarkets; i++) {
            uf.setElementAtIndex(possibleYi.get(i), i);
        }
        uf.reinitFromElts();
        // Every component starts active except the one that contains the source.
        active.set(0, nbRemainingMarkets, true);
        active.clear(uf.findSetExtendeUF(source));
        LB = 0;

        solution = new DualSolution(data, source);

        for (int i = 0; i < data.getNbCities(); i++) {
            Arrays.fill(tightness[i], 0);
        }
    }

    //Local component variables
    protected int nbActiveComponent = 0;
    protected int[] sortedVertices;
    protected double LBmandatory;

    /**
     * Reruns treeGrow with C = 1, 1001, 2001 and so on, while any credit ends at or below 0.001.
     * It returns the best bound seen, because a run that lowers LB has the previous value put
     * back.
     */
    public double loopOnTreeGrow() {
        boolean creditNull = true;
        double C = 1;
        while (creditNull) {
            creditNull = false;
            double prevLb = LB;
            treeGrow(C);
            for (int i = 0; i < data.getNbCities(); i++) {
                if (credit[i] <= 0.001) {
                    creditNull = true;
                }
            }
            if (prevLb >= LB) {
                LB = prevLb;
            }
            System.out.println(C + " " + LB);
            C += 1000;
        }

        return LB;
    }

    public double treeGrow(double C) {
        int iter = 0;

        init(C);
        nbActiveComponent = resetComponentActivity();

        while (nbActiveComponent > 0) {
            //Step a: determine dual variables
            int[] dualvariables = chooseDualVariables(nbActiveComponent);

            //Step b: find epsilon
            Edge tightEdge = findTightEdge();

            //Step c: update potentials
            int i = tightEdge.getExtremite1();
            int j = tightEdge.getExtremite2();
            double epsilon = getEpsilon(i, j);
            double mindualcredit = findMinCredit(dualvariables);
            double edgeepsilon = epsilon;
            // When the smallest credit among the chosen vertices is below the slack, epsilon is
            // capped to it, while edgeepsilon keeps the uncapped slack.
            if (epsilon > mindualcredit) {
                epsilon = mindualcredit;
            }

            for (int l = 0; l < dualvariables.length; l++) {
                int v = dualvariables[l];
                alpha[v] += epsilon;
                credit[v] -= epsilon;
            }

            //step d: update weights
            updateTightness(epsilon);

            //step e: merge components
            if (epsilon == edgeepsilon) {
                union(i, j);
            }

            // Recomputed after each step, because a merge can change the groups and which
            // component holds the source.
            nbActiveComponent = resetComponentActivity();
            iter++;

        }

        computeLowerBoundFromPotentials();

        return LB;
    }

    /**
     * Sums alpha over mandatory markets, then sorts the free markets by increasing alpha, but only
     * when k is below the number of cities. It also leaves sortedVertices and LBmandatory for
     * computeUpperBoundFromPotentials, so it must run first.
     */
    public void computeLowerBoundFromPotentials() {

        sortedVertices = new int[nbRemainingMarkets];
        System.arraycopy(possibleYi.list, 0, sortedVertices, 0, possibleYi.size());
        LBmandatory = 0;
        for (int i = 0; i < nbMandatoryMarkets; i++) {
            LBmandatory += alpha[fixedYiToOne.get(i)];
        }
        LB = LBmandatory;
        if (k < data.getNbCities()) {
            triInsertion(sortedVertices);
        }

        int cpt = 0;
        // Starts at position 1 and adds non-mandatory potentials until k - nbMandatoryMarkets - 1
        // are counted. Example: with k = 10 and no mandatory market, the alphas at positions 1 to
        // 9 are added.
        for (int i = 1; i < nbRemainingMarkets && cpt < k - nbMandatoryMarkets - 1; i++) {
            if (!fixedYiToOne.contain(sortedVertices[i])) {
                LB += alpha[sortedVertices[i]];
                cpt++;
            }
        }

    }

    /**
     * Adds free potentials in sorted order and counts them until the running sum reaches UbOnCost;
     * the vertex that reaches it is counted too. Example: LBmandatory 5, bound 12, next alphas 3
     * and 4: the sum goes 8, then 12, which stops the loop and returns nbMandatoryMarkets + 2.
     */
    public int computeUpperBoundFromPotentials(int UbOnCost) {
        if (LBmandatory >= UbOnCost) {
            return nbMandatoryMarkets;
        }

        int lbNvisit = nbMandatoryMarkets;
        double cumulUB = LBmandatory;
        for (int i = 1; i < nbRemainingMarkets; i++) {
            if (!fixedYiToOne.contain(sortedVertices[i])) {
                cumulUB += alpha[sortedVertices[i]];
                lbNvisit++;
            }
            if (cumulUB >= UbOnCost) {
                break;
            }
        }

        return lbNvisit;
    }

    /**
     * Insertion sort of vertex numbers by increasing alpha; the strict comparison keeps equal
     * potentials in their original order.
     */
    public void triInsertion(int[] tab) {
        int taille = tab.length;
        for (int i = 1; i < taille; i++) {
            int k = i;
            int tabi = tab[i];
            double val = alpha[tab[i]];
            while (k >= 1 && val < alpha[tab[k - 1]]) {
                tab[k] = tab[k - 1];
                k--;
            }
            tab[k] = tabi;
        }
    }

    public void union(int i, int j) {
        //merge two components
        uf.union(i, j);
    }

    public int resetComponentActivity() {
        int nbActive = 0;

        // Cleared on every call, because a merge can move the source into another component.
        active.clear(uf.findSetExtendeUF(source));
        BipartiteSet bset = uf.getListGroups();
        for (int i = 0; i < bset.size(); i++) {
            int c = bset.get(i);
            if (active.get(c)) {
                checkAndDesactivate(c);
            }
            if (active.get(c)) {
                nbActive++;
            }
        }

        return nbActive;
    }

    public void checkAndDesactivate(int comp) {
        int pv = pickVertex(comp);//component contains a vertex with non zero credit
        if (pv == -1) {
            active.clear(comp);
        }
    }

    public double getEpsilon(int i, int j) {
        //Step b:find the difference between residual distance and accumulated weight, halved when
        //both components of the edge are active and grow on it
        double div = (active.get(uf.findSetExtendeUF(i)) && active.get(uf.findSetExtendeUF(j))) ? 2 : 1;
        return (data.getDist(i, j) - tightness[i][j]) / div;
    }

    /**
     * Return a tight edge as the nearest component
     *
     * @return the edge between two components, at least one of them active, with the smallest
     * epsilon
     */
    public Edge findTightEdge() {

        BipartiteSet allgroups = uf.getListGroups();
        // Keeps endpoints -1 if no pair of distinct components has an active side.
        Edge bestEdge = new Edge(-1, -1, -1);
        double minEpsilon = Double.MAX_VALUE;
        for (int i = 0; i < uf.getNbGroups(); i++) {
            int c1 = allgroups.get(i);
            for (int j = i + 1; j < uf.getNbGroups(); j++) {
                int c2 = allgroups.get(j);
                // Two inactive components do not grow, so the edges between them are never tight
                // candidates.
                if (!active.get(c1) && !active.get(c2)) {
                    continue;
                }
                BipartiteSet compc1 = uf.getComponent(c1);
                BipartiteSet compc2 = uf.getComponent(c2);
                for (int l = 0; l < compc1.size(); l++) {
                    for (int m = 0; m < compc2.size(); m++) {
                        int a = compc1.get(l);
                        int b = compc2.get(m);
                        double epsilon = getEpsilon(a, b);
                        if (epsilon < minEpsilon) {
                            minEpsilon = epsilon;
                            bestEdge.setExtremite1(a);
                            bestEdge.setExtremite2(b);
                            bestEdge.setCost(data.getDist(a, b));
                        }
                    }
                }
            }
        }
        return bestEdge;

    }

    /**
     * Adds epsilon once per active side to every vertex pair across two components, so a pair
     * between two active components gains 2 * epsilon. Pairs inside one component and pairs
     * between two inactive components are left unchanged.
     */
    public void updateTightness(double epsilon) {
        BipartiteSet allgroups = uf.getListGroups();
        for (int i = 0; i < uf.getNbGroups(); i++) {
            int c1 = allgroups.get(i);
            for (int j = i + 1; j < uf.getNbGroups(); j++) {
                int c2 = allgroups.get(j);
                BipartiteSet compc1 = uf.getComponent(c1);
                BipartiteSet compc2 = uf.getComponent(c2);
                if (active.get(c1) || active.get(c2)) {
                    for (int l = 0; l < compc1.size(); l++) {
                        for (int m = 0; m < compc2.size(); m++) {
                            int a = compc1.get(l);
                            int b = compc2.get(m);
                            if (active.get(c1)) {
                                tightness[a][b] += epsilon;
                                tightness[b][a] += epsilon;
                            }
                            if (active.get(c2)) {
                                tightness[a][b] += epsilon;
                                tightness[b][a] += epsilon;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * nbDualVars must equal the number of active components returned by resetComponentActivity,
     * since the array is filled with one vertex per active group.
     */
    public int[] chooseDualVariables(int nbDualVars) {
        BipartiteSet bset = uf.getListGroups();

        int[] dualvariables = new int[nbDualVars];
        int cpt = 0;
        for (int i = 0; i < bset.size(); i++) {
            int c = bset.get(i);
            if (active.get(c)) {
                dualvariables[cpt++] = pickVertex(c);
            }
        }
        return dualvariables;
    }

    /**
     * Returns the first vertex of the component with positive credit, or -1 if none has any.
     */
    public int pickVertex(int comp) {
        BipartiteSet component = uf.getComponent(comp);
        for (int i = 0; i < component.size(); i++) {
            int vi = component.get(i);
            if (credit[vi] > 0) {
                return vi;
            }
        }
        return -1;
    }

    /**
     * Returns Double.MAX_VALUE for an empty array, in which case epsilon is not capped.
     */
    public double findMinCredit(int[] dualvariable) {
        double mincredit = Double.MAX_VALUE;
        for (int i = 0; i < dualvariable.length; i++) {
            if (mincredit > credit[dualvariable[i]]) {
                mincredit = credit[dualvariable[i]];
            }
        }
        return mincredit;
    }

    /**
     * For each chosen vertex, adds epsilon in solution to the dual variable for that vertex and
     * its current component.
     */
    public void updateSolution(int[] dualvariables, double epsilon) {
        for (int l = 0; l < dualvariables.length; l++) {
            int v = dualvariables[l];
            solution.increaseDualVariable(v, uf.getComponent(uf.findSetExtendeUF(v)), epsilon);
        }
    }

}
