package altelio.ls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import altelio.GraphPropagator;
import altelio.TSPTWInstance;
import altelio.TSPTWSolution;
import altelio.TSPTWSolver;
import altelio.dp.BitSetWrapper;
import altelio.dp.ForwardTspTwPdyn;

import tpp.tools.algo.BipartiteSet;

/**
 * Simple Heuristics for Time Constraint TSP:
 * 
 * - HEURISTIC 1: Order the cities all by the END of the time window
 * <p>
 * - HEURISTIC 2: Order the cities all by the START of the time window
 * <p>
 * - HEURISTIC 3: Order the cities all by the MID time window
 * <p>
 * - HEURISTIC 4: NEAREST FEASIBLE ELEMENT by distance
 * <p>
 * - HEURISTIC 5: NEAREST FEASIBLE ELEMENT by travel time
 * <p>
 * - HEURISTIC 6: several random orders
 * <p>
 * - A simple local search algorithm for reducing the number of out constraint by swap of two elements and migration.
 * <p>
 * - Strategy is hill climbing with first improving and restart with several initial solution.
 */
public class TSPTWHeuristic extends TSPTWSolver {

    /**
     * The set of intial solutions
     */
	private List<TSPTWSolution> seedSOLS;

    /**
     * Random generator
     */
	private Random rand;

    /**
     * Constructor
     * @param data the instance
     */
	public TSPTWHeuristic(TSPTWInstance data) {
		super(data);
		seedSOLS = new LinkedList<>();
        //initialisation de order
        order = new int[data.getNbCities() + 1];
        time = new int[data.getNbCities() + 1];
        out = new int[data.getNbCities() + 1];
	}

    @Override
    public int getSearchSpace() {
        return 0;
    }

    @Override
    public int getUBCost() {
        // Returns -1 when no feasible tour is known.
        return isFeasible() ? sol.getCost() : -1;
    }

    public void run() {
        starttime = System.currentTimeMillis();
        seedSOLS.clear();
        //build different seed solutions
        earliestEndingTimeWindowFirst();
        earliestStartingTimeWindowFirst();
        earliestMidTimeWindowFirst();
        nearestFeasible(true);
        nearestFeasible(false);
        randomOrder();
        //local minima search on each seed solution
        if (sol == null) {
            for (TSPTWSolution tspsol : seedSOLS) {
                localMinimaSwapping(tspsol);
                if (sol != null)
                    break;
            }
        } else
            localMinimaSwapping(sol);
        cpu = (int) (System.currentTimeMillis()-starttime);
    }




    private Integer[] fillWithPermutation() {
        // Holds cities 1..n-1 only, with no depot. For example, n=5 gives [1, 2, 3, 4].
        Integer[] tab = new Integer[data.getNbCities() - 1];
        // init basic order without depot
        for (int i = 1; i < data.getNbCities(); i++) {
            tab[i - 1] = i;
        }
        return tab;
    }

    private TSPTWSolution projectOrderOnSol(Integer[] ordre) {
        TSPTWSolution solu = new TSPTWSolution(data);
        for (int i = 0; i < ordre.length; i++) {
            solu.setCityAtPosition(ordre[i], i + 1);
        }
        // Every projected order is returned as a seed, but only feasible ones can become the best
        // solution.
        if (solu.fastCheckAndCompute())
             updateBestSol(solu);
        return solu;
    }

    private final void updateBestSol(TSPTWSolution newsol) {
        // The comparison is strict, so on equal cost the earlier solution is kept.
        if (sol == null || newsol.getCost() < sol.getCost()) {
            sol = newsol;
        }
    }

    /**
     * Compare two cities by the date given in parameter but if there is a
     * precedence between them the primacy is given to the one before
     */
    private int compareTwoCities(int o1, int o2, int c1, int c2) {
        BitSetWrapper bef1 = data.before(o1);
        BitSetWrapper bef2 = data.before(o2);
        // A precedence relation overrides the date, and equal dates with no precedence give 0.
        if (bef1.contains(o2))
            return 1;
        if (bef2.contains(o1))
            return -1;
        if (c1 == c2)
            return 0;
        if (c1 < c2)
            return -1;
        else
            return 1;
    }

    /**
     * Initialize by earliest ending time window first
     */
    public void earliestEndingTimeWindowFirst() {
        Integer[] citiesOrderED = fillWithPermutation();
        //sort by ending date
        Arrays.sort(citiesOrderED, new EndingDatesComparator());

        // project order on sol
        seedSOLS.add(projectOrderOnSol(citiesOrderED));
    }

    public class EndingDatesComparator implements Comparator<Integer> {

        @Override
        public int compare(Integer o1, Integer o2) {
            int e1 = data.getB(o1);
            int e2 = data.getB(o2);
            return compareTwoCities(o1, o2, e1, e2);
        }

    }

    /**
     * Initialize by earliest starting time window first
     */
    public void earliestStartingTimeWindowFirst() {
        Integer[] citiesOrderSD = fillWithPermutation();
        //sort by lower date
        Arrays.sort(citiesOrderSD, new StartingDatesComparator());

        // project order on sol
        seedSOLS.add(projectOrderOnSol(citiesOrderSD));
    }

    public class StartingDatesComparator implements Comparator<Integer> {

        @Override
        public int compare(Integer o1, Integer o2) {
            int e1 = data.getA(o1);
            int e2 = data.getA(o2);
            return compareTwoCities(o1, o2, e1, e2);
        }
    }

    /**
     * Initialize by earliest middle of time window first
     */
    public void earliestMidTimeWindowFirst() {
        Integer[] citiesOrderSD = fillWithPermutation();
        //sort by mid date
        Arrays.sort(citiesOrderSD, new MidDatesComparator());

        // project order on sol
        seedSOLS.add(projectOrderOnSol(citiesOrderSD));

    }

    public class MidDatesComparator implements Comparator<Integer> {

        @Override
        public int compare(Integer o1, Integer o2) {
            // Computes a + (b-a)/2, which avoids the overflow (a+b)/2 could hit. For example, a=10
            // and b=15 gives 12.
            int e1 = data.getA(o1) + (data.getB(o1)-data.getA(o1))/2;
            int e2 = data.getA(o2) + (data.getB(o2)-data.getA(o2))/2;
            return compareTwoCities(o1, o2, e1, e2);
        }
    }

    protected boolean debugSwap = false;


    /**
     * Initialize by random orde
     */
    public void randomOrder(){
        for (int seed = 0; seed<5 ; seed++) {
            Integer[] citiesOrderSD = fillWithPermutation();
            ArrayList<Integer> listci = new ArrayList<>();
            for (int i : citiesOrderSD)
                listci.add(i);
            // Seeds 0..4 make the five random orders repeat from run to run.
            rand = new Random(seed);
            Collections.shuffle(listci, rand);
            for (int i = 0; i < citiesOrderSD.length; i++)
                citiesOrderSD[i] = listci.get(i);
            seedSOLS.add(projectOrderOnSol(citiesOrderSD));
        }
    }
    ////////////// Constructive Heuristics ////////////////////

    public void nearestFeasible(boolean dist){

        Integer[] order = new Integer[data.getNbCities()-1];
        //qui a deja ete selectionne
        BitSet usedInTour = new BitSet();
        // Marks 0 and n as used so they are never chosen as next city.
        usedInTour.set(0);
        usedInTour.set(data.getNbCities());
        //current time to built a reachable solution (not violating upper)
        int currenttime = data.getA(0);
        //previous and current vertex for incremental update
        int previous = 0;
        int current = 0;
        int i = 0;
        // Stops early when no unused successor can still be reached before its window ends.
        while (i < data.getNbCities()-1 & current != -1){
            current = selectMinFromAtTime(dist, previous,currenttime, usedInTour);
            if (current != -1) {
                //compute new time
                currenttime += data.getTime(previous, current) + data.getServiceTime(current);
                currenttime = Math.max(data.getA(current), currenttime);
                order[i] = current;
                usedInTour.set(order[i]);
                previous = order[i];
            }
            i++;
        }
        // A partial tour leaves some order entries null, so it is not projected.
        if (current != -1)
            seedSOLS.add(projectOrderOnSol(order));
    }

    protected int selectMinFromAtTime(boolean dist, int from, int time, BitSet usedInTour) {
        BipartiteSet next = data.successors(from);
        int bestdist = Integer.MAX_VALUE;
        int bestcity = -1;
        // Scans list[0..last]. Only cities reachable by their window end qualify, and the strict <
        // keeps the first city on ties.
        for (int idx = 0 ; idx<= next.last ; idx++) {
            int city = next.list[idx];
            if (!usedInTour.get(city)) {
                int timetoreach = time + data.getTime(from, city);
                if (timetoreach <= data.getB(city))
                    if (getCriterion(dist, from, city) < bestdist) {
                        bestcity = city;
                        bestdist = getCriterion(dist, from, city);
                    }
            }
        }
        return bestcity;
    }

    /**
     * Get the criterion for selectMinFromAtTime method
     *
     * @param dist criterion is distance
     * @return criterion between from and to for an insertion heuristic
     */
    public int getCriterion(boolean dist, int from, int to) {
        if (dist)
            return data.getDist(from, to);
        else
            return data.getTime(from, to);
    }

    ////////////// Local Search ///////////////////////////////
    protected int maxIter = 100;

    /** The magic order used to easily explore the graph */
    private int[] order;
    /** times of arrival in magic order */
    private int[] time;
    /** 1 if the city at position i is reached after its time window, 0 otherwise */
    private int[] out;
    /** number of out of constraint in the current solution */
    private int nbOutTW;
    /** total cost of order */
    private int cost;

    /**
     * initialize localsearch data from a solution
     */
    public void initOrderFrom(TSPTWSolution solustart) {
        nbOutTW = 0;
        cost = 0;

        time[0] = data.getA(0);
        order[0] = 0;
        out[0] = 0;

        // Clearing out first makes the subtraction in updateDataAtPosition start from zero.
        Arrays.fill(out, 0);

        for (int i = 1; i <= data.getNbCities(); i++) {
            // Position n always holds index n, which closes the tour. Positions 1..n-1 are copied
            // from the solution.
            order[i] = (i == data.getNbCities()) ? i : solustart.getCityAt(i);
            updateDataAtPosition(i);
            cost += data.getDist(order[i - 1], order[i]);
        }
    }

    /**
     * Create a new solution from minima reached during localsearch.
     */
    public void createNewSolFromMinima() {
        Integer[] cities = new Integer[data.getNbCities() - 1];
        for (int i = 0; i < cities.length; i++) {
            // Drops positions 0 and n. The result is kept only if it is feasible and cheaper.
            cities[i] = order[i + 1];
        }
        projectOrderOnSol(cities);
    }

    /**
     * Perform the Swapping among the different cities and update solution with
     * local minima reached
     */
    private void localMinimaSwapping(TSPTWSolution solustart) {
        if (debugSwap)
            System.out.println("START SWAP");
        initOrderFrom(solustart);
        boolean stop = false;
        for (int iter = 0; !stop && iter <= maxIter; iter++) {
            stop = !exploreAllSwaps();
            // The compound assignment always evaluates its right side, so insertions run even in a
            // round where swaps moved. The loop stops only when neither neighbourhood moves, after
            // at most maxIter+1 rounds.
            stop &= !exploreAllInsertion();
            if (debugSwap && iter % 100 == 0)
                System.out.println("FIN ITER " + iter + " " + "(" + nbOutTW + "," + cost + ")");
        }
        createNewSolFromMinima();
    }

    /**
     * Perform the Insertion among the different cities with first improvement using insertAfter method
     *
     * @return true if a move has been done
     */
    private boolean exploreAllInsertion() {
        boolean improve = false;
        for (int i = 1; i < data.getNbCities(); i++) {
            // j starts at i+2. Moving i after i+1 is an adjacent swap, and exploreAllSwaps already
            // covers it.
            for (int j = i + 2; j < data.getNbCities(); j++) {
                if (checkInsertAfterFeasibility(i, j)) {
                    improve |= insertAfter(i, j);
                }
            }
            //insert before for city i
            for (int j = 0; j < i - 1; j++) {
                if (checkInsertAfterFeasibility(i, j)) {
                    improve |= insertAfter(i, j);
                }
            }
        }
        return improve;
    }

    /**
     * Perform the Swap neighborhood among the different cities with first improvement using swap method
     *
     * @return true if a move has been done
     */
    private boolean exploreAllSwaps() {
        boolean improve = false;
        for (int i = 1; i < data.getNbCities(); i++) {
            for (int j = i + 1; j < data.getNbCities(); j++) {
                if (checkSwapFeasibility(i, j)) {
                    improve |= swap(i, j);
                }
            }
        }
        return improve;
    }

    /**
     * Check the feasibility of an insertion of node p1 after p2 cities of o1
     *
     * @param p1 index of city to insert
     * @param p2 index of city such that p1 have to be inserted after p2
     * @return true is we move city p1 such that next of p2 is now p1
     */
    private final boolean checkInsertAfterFeasibility(int p1, int p2) {
        if (p1 < p2)
        {
            // In a forward move, every city passed over ends up before p1. None of them may
            // require p1 before it.
            for (int i = p1 + 1; i <= p2; i++)
                if (data.before(order[i]).contains(order[p1]))
                    return false;
        } else
        {
            // In a backward move, p1 ends up before the cities it passes over. p1 must not require
            // any of them first.
            for (int i = p2 + 1; i < p1; i++)
                if (data.before(order[p1]).contains(order[i]))
                    return false;
        }
        return true;
    }

    /**
     * Insert city at p1 after city at position p2 and update solution. If p1<p2
     * then cities between p1+1 and p2 are updated.
     *
     * @return true if the insertion is kept
     */
    private boolean insertAfter(int p1, int p2) {
        int storeobj1 = nbOutTW;
        int storeobj2 = cost;

        updateCostOrderDueToInsertion(p1, p2);
        // Moves are ranked by late-city count first and by cost second. Once the tour is feasible,
        // a move that does not lower cost is undone here, before any arrival time has been
        // changed.
        if (storeobj1 == 0 && cost >= storeobj2) {
            // Undoes the move. For example, p1=2, p2=5 leaves the city at 5, and (5, 1) moves it
            // back to 2. The backward case p1=5, p2=1 leaves it at 2, and (2, 5) moves it back to
            // 5.
            if (p1 < p2)
                updateCostOrderDueToInsertion(p2, p1 - 1);
            else
                updateCostOrderDueToInsertion(p2 + 1, p1);
            return false;
        }
        updateChainFrom(startChain(p1, p2));
        // Equal violation counts are accepted, so while the tour is infeasible, sideways moves
        // also count as a move. The search then stops only on maxIter.
        boolean impr = (nbOutTW <= storeobj1);
        if (!impr) {
            //restore Order & time
            if (p1 < p2) {
                updateCostOrderDueToInsertion(p2, p1 - 1);
                updateChainFrom(startChain(p2, p1 - 1));
            } else {
                updateCostOrderDueToInsertion(p2 + 1, p1);
                updateChainFrom(startChain(p2 + 1, p1));
            }
        }
        return impr;
    }

    /**
     * Update order and cost due to an insertion at p after that city at p2 in
     * magic order. This method just update cost and order.
     */
    private void updateCostOrderDueToInsertion(int p1, int p2) {
        // Precondition: 1 <= p1 <= n-1, and p2 is neither p1 nor p1-1. Otherwise the three removed
        // edges overlap. The explorers never pass those pairs.
        cost -= data.getDist(order[p1 - 1], order[p1]);
        cost -= data.getDist(order[p1], order[p1 + 1]);
        cost -= data.getDist(order[p2], order[p2 + 1]);

        if (p2 > p1) {
            int temp = order[p1];
            for (int i = p1; i < p2; i++)
                order[i] = order[i + 1];
            order[p2] = temp;
            cost += data.getDist(order[p1 - 1], order[p1]);
            cost += data.getDist(order[p2 - 1], order[p2]);
            cost += data.getDist(order[p2], order[p2 + 1]);
        } else {
            int temp = order[p1];
            for (int i = p1; i > p2; i--)
                order[i] = order[i - 1];
            order[p2 + 1] = temp;
            cost += data.getDist(order[p1], order[p1 + 1]);
            cost += data.getDist(order[p2], order[p2 + 1]);
            cost += data.getDist(order[p2 + 1], order[p2 + 2]);
        }
    }

    /**
     * Perform first update position for updateChainFrom
     */
    private int startChain(int p1, int p2) {
        // Returns the first position whose city changed. Arrival times before it are unaffected.
        if (p1 < p2)
            return p1;
        else
            return p2 + 1;
    }

    /**
     * Check is swap between p1 & p2 do not violates magic order
     */
    private boolean checkSwapFeasibility(int p1, int p2) {
        // Assumes p1 < p2. Both cities cross every city between them, so precedence is checked in
        // both directions.
        if (data.before(order[p2]).contains(order[p1]))
            return false;
        for (int i = p1 + 1; i < p2; i++) {
            if (data.before(order[i]).contains(order[p1]))
                return false;
            if (data.before(order[p2]).contains(order[i]))
                return false;
        }
        return true;
    }

    /**
     * Perform Swap between p1 & p2
     *
     * @return true if the swap is improving
     */
    private boolean swap(int p1, int p2) {
        int storeobj1 = nbOutTW;
        int storeobj2 = cost;
        updateCostOrderDueToSwap(p1, p2);
        if (storeobj1 == 0 && cost >= storeobj2) {
            // A swap is its own inverse, so applying it again restores order and cost.
            updateCostOrderDueToSwap(p1, p2);
            return false;
        }
        // Positions before p1 are unchanged, so times are recomputed only from p1 onwards.
        updateChainFrom(p1);
        boolean impr = nbOutTW <= storeobj1;
        if (!impr) {
            updateCostOrderDueToSwap(p1, p2);
            updateChainFrom(p1);
        }

        return impr;
    }

    /**
     * Swap the cities at p1 and p2 in order and update cost
     */
    private void updateCostOrderDueToSwap(int p1, int p2) {
        cost -= data.getDist(order[p1 - 1], order[p1]);
        cost -= data.getDist(order[p1], order[p1 + 1]);
        cost -= data.getDist(order[p2 - 1], order[p2]);
        cost -= data.getDist(order[p2], order[p2 + 1]);
        int temp = order[p1];
        order[p1] = order[p2];
        order[p2] = temp;
        cost += data.getDist(order[p1 - 1], order[p1]);
        cost += data.getDist(order[p1], order[p1 + 1]);
        cost += data.getDist(order[p2 - 1], order[p2]);
        cost += data.getDist(order[p2], order[p2 + 1]);
    }

    /**
     * Update arrival time from p1 to the end of the sequence of cities
     */
    private void updateChainFrom(int p1) {
        // Runs through n inclusive, so the closing node's arrival is checked too.
        for (int i = p1; i <= data.getNbCities(); i++)
            updateDataAtPosition(i);
    }

    /**
     * Update data about out of tw at position p: arrival and out[p]
     */
    private void updateDataAtPosition(int p) {
        nbOutTW -= out[p];
        // Needs time[p-1] to be current, so positions must be recomputed in increasing order. The
        // old out[p] is removed before the new one is added, which keeps nbOutTW an exact count of
        // late positions.
        time[p] = Math.max(data.getA(order[p]), time[p - 1] + data.getServiceTime(order[p - 1]) + data.getTime(order[p - 1], order[p]));
        out[p] = (time[p] > data.getB(order[p])) ? 1 : 0;
        nbOutTW += out[p];
    }




    public static void main(String[] args) {
        GraphPropagator.debug = false;
        ForwardTspTwPdyn.debug = false;

        int nbTests = 100;
        int taille = 10;
        for (int i = 0; i<nbTests; i++) {
            TSPTWInstance data = new TSPTWInstance(taille);
            data.genereateRandom(i);

            ForwardTspTwPdyn tspdynsolver = new ForwardTspTwPdyn(data);
            tspdynsolver.setActivateFiltering(true);
            tspdynsolver.solve();
            TSPTWSolution sol = tspdynsolver.getSol();
            // Runs only the dynamic program on 100 seeded size-10 instances. It stops with an
            // Error if a returned tour fails its check.
            if (sol != null && !sol.checkAndComputeCost())
                throw new Error("error in sol at iteration "+i);
            int costDP2 = tspdynsolver.isFeasible() ? sol.getCost() : -1;

            System.out.println(i
                    + " DP ALGO 2  : " + costDP2
                    + " STATES: " + tspdynsolver.getSearchSpace()
                    + " CPU: " + tspdynsolver.getTime());
        }
    }
}
