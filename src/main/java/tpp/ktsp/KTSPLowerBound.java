/*
 * Holds the state shared by the k-TSP lower bound algorithms: the instance, the source, k, the
 * markets forced into the tour, the markets still free and the bounds found. Callers fill the two
 * sets with setPossible and setMandatory. They then call buildPartialState, which copies the set
 * sizes into the counters the algorithms read. main compares the no-credit greedy bound, the
 * lower/upper bound scheme and the exact Choco model on a series of instance files, printing each
 * value with its elapsed time.
 */
package tpp.ktsp;

import garreza.TSPInstance;

import tpp.TPP;
import tpp.tools.ParseurLaporte;
import tpp.tools.algo.BipartiteSet;

/**
 * Base class for lower bound algorithms of the k-TSP, holding the mandatory
 * and possible markets.
 */
public class KTSPLowerBound {

    protected final boolean trace = false;
    protected final boolean checksolution = false;

    protected TSPInstance data;
    protected int source;

    protected int k;
    protected int nbRemainingMarkets;
    protected int nbMandatoryMarkets;
    //mandatory markets
    protected BipartiteSet fixedYiToOne;
    //free markets
    protected BipartiteSet possibleYi;

    protected double LB;
    protected double UB;

    public KTSPLowerBound(TSPInstance dat, int source) {
        this.data = dat;
        this.source = source;

        // By default k equals the number of cities, and every city counts as remaining.
        this.k = data.getNbCities();
        this.nbRemainingMarkets = data.getNbCities();

        fixedYiToOne = new BipartiteSet(data.getNbCities());
        // The mandatory set is emptied here, so no market starts out forced.
        fixedYiToOne.clear();
        possibleYi = new BipartiteSet(data.getNbCities());

    }

    public void setK(int k) {
        this.k = k;
    }

    public void setPossible(int idxMag) {
        possibleYi.add(idxMag);
    }

    public void setMandatory(int idxMag) {
        fixedYiToOne.add(idxMag);
    }

    public void resetKnownMarkets() {
        fixedYiToOne.clear();
        possibleYi.clear();
    }

    public double getLB() {
        return LB;
    }

    public double getUB() {
        return UB;
    }

    /**
     * Must be called after the market sets change, because the algorithms size their loops and
     * arrays from these counts rather than from the sets.
     */
    public void buildPartialState() {
        nbRemainingMarkets = possibleYi.size();
        nbMandatoryMarkets = fixedYiToOne.size();
    }

    //Method to test the algorithms

    public static void initStateKTree(int k, TSPInstance tdata, KTSPLowerBound ktree) {
        ktree.setK(k);
        ktree.resetKnownMarkets();
        for (int i = 0; i < tdata.getNbCities(); i++) {
            ktree.setPossible(i);
        }
        ktree.buildPartialState();
    }

    public static void main(String[] args) {

        int[] Vvalues = {50, 100, 150, 200, 250};
        int k = 10;
        int iter = 5;
        for (int vidx = 0; vidx < Vvalues.length; vidx++) {
            int v = Vvalues[vidx];
            for (int i = 1; i <= iter; i++) {
                ParseurLaporte p = new ParseurLaporte("./data/Clase3/EEuclideo." + v + "." + 50 + "." + i + ".tpp", i);
                System.out.println(p.getName());
                TPP data = p.parse();
                TSPInstance tdata = data.getSymetricTSPData();

                long tps = System.currentTimeMillis();

                tps = System.currentTimeMillis();
                GreedyWithoutCredit ktreedual = new GreedyWithoutCredit(tdata, 0);
                initStateKTree(k, tdata, ktreedual);
                // The argument is the credit level, which the no-credit init does not read. The
                // printed value is twice getLB().
                ktreedual.treeGrow(-1);
                tps = System.currentTimeMillis() - tps;
                System.out.println("k-TSPwc:   " + 2 * ktreedual.getLB() + " " + tps);

                tps = System.currentTimeMillis();
                LbUbGreedyScheme scheme = new LbUbGreedyScheme(tdata, 0);
                scheme.setK(k);
                scheme.lbUbScheme();
                tps = System.currentTimeMillis() - tps;
                System.out.println("k-TSPlbub: " + scheme.getLB() + " " + tps);

                tps = System.currentTimeMillis();
                ExactKTSP exactKTSP = new ExactKTSP(data, k);
                exactKTSP.buildModel();
                exactKTSP.solve();
                tps = System.currentTimeMillis() - tps;
                System.out.println("Exact kTSP: " + exactKTSP.getSolver().getObjectiveValue() + " " + tps);

            }
        }

    }

}
