/*
 * Links one 0/1 selection variable per shop to a tour cost variable and a visit-count variable,
 * and prunes all three during search. Each propagation recounts the shops fixed to 1 and 0, bounds
 * the tour over the mandatory shops (enumeration up to four shops, dynamic programming below
 * LIMIT_FOR_PDYN, Lagrangian relaxation above, after a spanning-tree check), and can add a k-TSP
 * dual bound. It then raises the cost's lower bound with the cheapest insertions of still-needed
 * shops, caps the visit count, and sets to 0 any shop whose cheapest insertion would overshoot the
 * cost's upper bound. Once every shop is decided, it computes an exact tour and fixes the cost.
 * countNbYiToOne must run first because sureshops, nbToOne and nbToZero feed every later step; a
 * nested manager builds the constraint from an options list.
 */
package tpp.cpmodel.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateInt;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

import garreza.TSPInstance;
import garreza.cp.ATSP_solver;
import garreza.dp.TspPdynSolver;
import garreza.lagr.TSPLagrangianSolver;
import garreza.ls.TSPHeuristic;

import tpp.TPP;
import tpp.ktsp.GreedyWithoutCredit;
import tpp.ktsp.KTSPLowerBound;
import tpp.ktsp.LbUbGreedyScheme;
import tpp.spanningtree.Edge;
import tpp.spanningtree.KruskalSpanningTree;
import tpp.tools.algo.StaticAlgoTools;

/**
 * My TP constraint (without science .. just plain TSP...), for small interval days ;
 */
public class GarreZaConstraint
    extends AbstractLargeIntSConstraint {

    /** limit number of shops to apply the dynamic programming ! */
    protected static final int LIMIT_FOR_PDYN = 15;

    /** the cost of the TP */
    protected IntDomainVar tcost;

    /** number of visits of the TP */
    protected IntDomainVar nVisits;

    /** the decision variables, where yi[i] corresponds to market i+1 */
    protected IntDomainVar[] yi;

    /** the dataset */
    protected TPP data;

    /** the dataset equivalent for TSP purpose */
    protected TSPInstance tspdata;

    /** the coded (id in TipData) starting market */
    protected int source;

    /** the coded (id in TipData) sink market */
    protected int puits;

    /**
     * When true, propagate also runs the k-TSP dual bound, which can raise the cost's lower bound
     * and lower the visit-count cap.
     */
    protected boolean kTSPLb = false;

    /** used for dynamic programming */
    protected TspPdynSolver pdynsolver;
    /**
     * Rebuilt on each Lagrangian call and read only inside that call.
     */
    protected TSPLagrangianSolver solverLR;

    /**
     * Rebuilt by each Kruskal call over the mandatory shops.
     */
    protected KruskalSpanningTree kruskalsolver;
    /**
     * Kept as a field so propagate can read computeUpperBoundFromPotentials from the solver that
     * lowerBoundByDual just filled.
     */
    protected GreedyWithoutCredit dualsolver;

    /** number of varibale instantiated (thus decisions) to 1 & 0 */
    protected int nbToOne, nbToZero;

    /** instantiated to 1 (thus mandatory) */
    protected int[] sureshops;

    /** the TSP instance used if an exact algorithm is called (non-symetric) */
    protected TSPInstance tspinst;

    /** the list of the best inseertions sorted in ascending order */
    public int[] bestInsertions;

    /**
     * Backtrackable start position, per shop, in that shop's sorted edge list. Within one branch a
     * shop set to 0 stays at 0, so edges already skipped stay invalid and scanning can resume
     * here; on backtrack the environment restores the earlier position.
     */
    public IStateInt[] levels;

    /** contains the best cost insertions using sureshops */
    protected int[] bestInsertionCosts;

    /**
     * Constructor that only registers the variables.
     * @param vars the variables
     */
    public GarreZaConstraint(IntDomainVar[] vars) {
        // Sets none of yi, tcost, data, sureshops or levels, so only the other constructor
        // prepares the state that propagate and awake read.
        super(vars);
    }

    /**
     * Constructor
     * @param vars the shop variables, followed by the cost of the path and
     * then by the number of visits
     */
    public GarreZaConstraint(IEnvironment env,
                              IntDomainVar[] vars,
                              int source, int puit, TPP data, boolean kbound) {
        // The scope order is a precondition: the shop variables come first, then the cost, then
        // the visit count.
        super(vars);

        // The last variable is the visit count and the one before it is the cost; both are
        // excluded from yi.
        this.nVisits = vars[vars.length - 1];
        this.tcost = vars[vars.length - 2];
        this.yi = new IntDomainVar[vars.length - 2];
        this.kTSPLb = kbound;

        for (int i = 0; i < yi.length; i++) {
            yi[i] = vars[i];
        }

        this.source = source;
        this.puits = puit;
        this.data = data;
        // Symmetric instance used only by the k-TSP bounds, where city 0 is the source and city i
        // is shop i-1.
        this.tspdata = data.getSymetricTSPData();
        // At most every shop can be fixed to 1, so one slot per shop is enough. The loops that
        // index yi with data.getNbMag() expect yi to hold exactly one variable per shop of data.
        this.sureshops = new int[data.getNbMag()];
        this.bestInsertionCosts = new int[data.getNbMag()];
        this.levels = new IStateInt[data.getNbMag()];

        // Whatever makeInt starts with, awake sets every level to 0 before the first propagation.
        for (int i = 0; i < data.getNbMag(); i++) {
            levels[i] = env.makeInt();
        }
    }

    /**
     * Recounts from scratch on every call, so the counts always match the current domains.
     * sureshops gets the indices of shops fixed to 1 in ascending order, and only its first
     * nbToOne entries are valid; later slots keep values from earlier calls. For example, yi = [1,
     * free, 0, 1] gives sureshops starting with 0 and 3, nbToOne = 2 and nbToZero = 1.
     */
    public void countNbYiToOne() {
        nbToOne = nbToZero = 0;
        int cpt = 0;

        for (int i = 0; i < yi.length; i++) {
            if (yi[i].isInstantiatedTo(0))
                this.nbToZero++;
            else if (yi[i].isInstantiatedTo(1)) {
                sureshops[cpt++] = i;
                this.nbToOne++;
            }
        }
    }

    /**
     * The new value is read on the next propagate call.
     */
    public void setkTSPLb(boolean kTSPLb) {
        this.kTSPLb = kTSPLb;
    }

    @Override
    public int getFilteredEventMask(int idx) {
        // Shop variables wake only on instantiation; the last variable (visit count) wakes on
        // removal or instantiation; the remaining index, the cost, wakes on bound changes.
        if (idx < yi.length)
            return 8; // instantiation events
        else if (idx == vars.length - 1)
            return 12; // value removal and instantiation events
        else
            return 3; // bound events
    }

    /**
     * A variable as been instantiated : the constraint is scheduled for
     * propagation.
     * @param idx the index of the variable (in
     * <code>this<\code>scope) that raised the event
     */
    @Override
    public void awakeOnInst(int idx) throws ContradictionException {
        // Every event handler ignores idx and the changed value and defers to constAwake, so all
        // changes lead to the same full recomputation in propagate.
        constAwake(false);
    }

    /**
     * A value has been removed : the constraint is scheduled for propagation.
     * @param idx the index of the variable (in
     * <code>this<\code>scope) that raised the event
     * @param x  the removed value from the domain of the variable
     * @throws choco.kernel.solver.ContradictionException
     *
     */
    @Override
    public void awakeOnRem(int idx, int x) throws ContradictionException {
        constAwake(false);
    }

    /**
     * The upper bound of a variable has decreased : the constraint is
     * scheduled for propagation.
     * @param idx the index of the variable (in
     * <code>this<\code>scope) that raised the event
     */
    @Override
    public void awakeOnSup(int idx) throws ContradictionException {
        constAwake(false);
    }

    /**
     * The lower bound of a variable has increased : the constraint is
     * scheduled for propagation.
     * @param idx the index of the variable (in
     * <code>this<\code>scope) that raised the event
     */
    @Override
    public void awakeOnInf(int idx) throws ContradictionException {
        constAwake(false);
    }

    @Override
    public void awake() throws ContradictionException {
        // Levels must be reset before propagate, because computeAdditionnalDeltaBasedOnInsertions
        // starts each shop's edge scan from its level.
        for (int i = 0; i < data.getNbMag(); i++) {
            levels[i].set(0);
        }

        propagate();
    }

    /**
     * main method of the propagator
     */
    @Override
    public void propagate() throws ContradictionException {
        // ktspbound stays 0 unless kTSPLb is set, so the Math.max on the cost's lower bound then
        // reduces to the tour bound.
        int ktspbound = 0;
        // updating
        countNbYiToOne();

        // With no mandatory shop, the tour bound stays 0 and only the insertion terms can raise
        // the cost's lower bound.
        int triangularopttour = 0, fastLowerBound;
        if (nbToOne == 1) {
            // compuate the only possible path
            triangularopttour = data.getSDTriangularCostFromHome(sureshops[0])
                + data.getSDTriangularCostToHome(sureshops[0]);
        } else if (nbToOne == 2) {
            // For two to four mandatory shops, the helpers try every visiting order, which is
            // cheap at 2, 6 and 24 orders.
            triangularopttour = solveTSPSize2();
        } else if (nbToOne == 3) {
            triangularopttour = solveTSPSize3();
        } else if (nbToOne == 4) {
            triangularopttour = solveTSPSize4();
        } else if (nbToOne > 4) {
            // The spanning tree over the mandatory shops is computed first so the search can stop
            // before the costlier exact or Lagrangian step. For example, a tree cost of 120
            // against a cost upper bound of 100 throws a contradiction.
            fastLowerBound = lowerBoundByKruskal();

            if (fastLowerBound > tcost.getSup()) {
                fail();
            }

            // From 5 to 14 mandatory shops the exact dynamic-programming value is used; from 15
            // on, the Lagrangian lower bound is used.
            if (nbToOne < LIMIT_FOR_PDYN) {
                triangularopttour = optValByDP(false);
            } else {
                triangularopttour = lowerBoundByLagrangianRelaxation();
            }
        }

        // Default cap is the current upper bound, so without the k-TSP option only the insertion
        // bound can lower it.
        int ktspUpperBoundNvisit = nVisits.getSup();

        if (kTSPLb) {
            // lowerBoundByDual must come first: it creates and fills dualsolver, whose potentials
            // the next call turns into a visit cap.
            ktspbound = lowerBoundByDual();
            ktspUpperBoundNvisit = dualsolver.computeUpperBoundFromPotentials(tcost
                .getSup());
        }

        // prunValue pruning Nvisits..
        int add = computeAdditionnalDeltaBasedOnInsertions(nVisits.getInf()
            - nbToOne);
        // This call reads the bestInsertions array that the previous call just refilled, so the
        // two must stay in this order. The previous call adds, for the nVisits lower bound minus
        // nbToOne shops still needed, the cheapest insertion costs. For example, a minimum of 5
        // visits with 3 mandatory shops adds the 2 smallest costs.
        int insertUpperBoundNvisit = getUpperBoundOfNvisitBasedOnBestInsertions(triangularopttour);

        // Keeps the tighter of the two caps. The update throws a contradiction if it empties the
        // domain.
        nVisits.updateSup(Math.min(ktspUpperBoundNvisit,
            insertUpperBoundNvisit), this, false);

        // For example, a tour bound of 50 plus insertions of 12 against a k-TSP bound of 55 raises
        // the cost's lower bound to 62.
        tcost.updateInf(Math.max(triangularopttour + add, ktspbound), this,
            false);

        // Shop filtering only matters while at least one shop variable is still free.
        if (nbToOne + nbToZero < yi.length) {
            filterIndividualShops(triangularopttour);
        }

        // --- solving if all yi's are instantiated
        if (nbToOne + nbToZero == yi.length) {
            // The exact value uses getSDCost costs rather than the triangular ones used by the
            // bounds. One shop needs no solver, up to 20 shops use dynamic programming, and larger
            // sets use the CP solver.
            int opttour = 0;

            if (nbToOne == 1) {
                opttour = data.getSDCostFromHome(sureshops[0])
                    + data.getSDCostToHome(sureshops[0]);
            } else if (nbToOne <= 20) {
                opttour = optValByDP(true);
            } else {
                opttour = optValByCP(true);
            }

            // Checked only when assertions are enabled: the bound computed before must not exceed
            // the exact value.
            assert (triangularopttour <= opttour);
            // Fixing the cost throws a contradiction if the exact value is outside its domain,
            // which prunes this branch.
            tcost.instantiate(opttour, this, false);
        }
    }

    /**
     * a possible mono (or bi) directional dual bounding
     * @return states in the dualsolver the state of the greedy algorithm. Also tells
     * the dual cost
     */
    public int lowerBoundByDual() {
        // Built fresh on each call so no state from an earlier search node carries over.
        dualsolver = new GreedyWithoutCredit(tspdata, 0);

        updateStateOf(dualsolver);
        dualsolver.treeGrow(-1.0);

        // The solver's bound is doubled and rounded up so it stays a valid integer bound. For
        // example, getLB of 31.2 gives 63.
        return (int) Math.ceil(2.0 * dualsolver.getLB());
    }

    /**
     * @return the lower bound given by the LB/UB greedy scheme
     */
    public double lowerBoundByLBUB() {
        // Loads the same search state as the dual bound but returns the scheme's bound as a
        // double, without doubling or rounding.
        LbUbGreedyScheme scheme = new LbUbGreedyScheme(tspdata, 0);

        updateStateOf(scheme);
        scheme.lbUbScheme();

        return scheme.getLB();
    }

    /**
     * Sets k to one more than the visit-count lower bound, matching the extra city 0 that is
     * always marked possible.
     */
    public void updateStateOf(KTSPLowerBound scheme) {
        scheme.setK(nVisits.getInf() + 1);

        scheme.resetKnownMarkets();
        scheme.setPossible(0); // the source

        // City i stands for shop i-1, so shops already set to 0 are left out and every other shop
        // remains a candidate.
        for (int i = 1; i < tspdata.getNbCities(); i++) {
            if (!yi[i - 1].isInstantiatedTo(0)) {
                scheme.setPossible(i);
            }
        }

        // The +1 turns shop indices from sureshops into the scheme's city numbers.
        for (int i = 0; i < nbToOne; i++)
            scheme.setMandatory(sureshops[i] + 1);

        // Runs after all possible and mandatory marks are set, so the partial state reflects the
        // full current domains.
        scheme.buildPartialState();
    }

    /**
     * @return a lower bound of the TSP, using the Kruskal spanning tree.
     */
    public int lowerBoundByKruskal() {
        // Uses a symmetric instance that only needs to give a bound, built from the mandatory
        // shops.
        tspinst = createTempInstance(false, true);

        kruskalsolver = new KruskalSpanningTree(tspinst);
        kruskalsolver.kruskalSolve();

        // The int cast drops any fractional part of the tree cost.
        return (int) kruskalsolver.getCost();
    }

    /**
     * @return the lower bound using the lagrangian relaxation
     */
    public int lowerBoundByLagrangianRelaxation() {
        tspinst = createTempInstance(false, true);
        // The cost's current upper bound is passed in as the best known tour, for the solver to
        // use during the relaxation.
        solverLR = new TSPLagrangianSolver(tspinst, false);

        solverLR.setToAllPossible();
        solverLR.setBestUB(tcost.getSup());

        solverLR.lagrangianRelaxation();

        return solverLR.getNewLB();
    }

    /**
     * @param withTriangularEq -- it has to be true if each yi is assigned
     * @return an optimal value of the TSP in non-symetric instance
     */
    public int optValByDP(boolean withTriangularEq) {
        // Builds a non-symmetric instance of the mandatory shops. The flag asks for the instance
        // suited to an optimal value, which propagate passes only once every shop is decided.
        tspinst = createTempInstance(withTriangularEq, false);
        pdynsolver = new TspPdynSolver(tspinst);
        pdynsolver.init();

        pdynsolver.progDynSolver();

        // The DP solver keeps its own reference, so the field is cleared before the value is read.
        tspinst = null;

        return pdynsolver.extractOptValue();
    }

    /**
     * @param withTriangularEq -- it has to be true if each yi is assigned
     * @return an optimal value of the TSP in non-symetric instance
     */
    public int optValByCP(boolean withTriangularEq) {
        tspinst = createTempInstance(withTriangularEq, false);

        TSPHeuristic heuristic = new TSPHeuristic(tspinst);
        // The insertion and 2-opt heuristic gives a feasible cost, which is passed to the exact
        // ATSP solver as its starting upper bound.
        heuristic.insertionAnd2OPTHeuristic();
        int ub = heuristic.getCost();

        ATSP_solver gsolver = new ATSP_solver(tspinst.getCostMatrix(), ub,
            true);

        return gsolver.getBestCost();
    }

    /**
     * builds a temporary instance containing only needed shops (those implied by
     * sureshops table)
     * @param forOpt tells if the algorithme is for optimal value matter; otherwise
     * only a bound is suffisant
     */
    public TSPInstance createTempInstance(boolean forOpt, boolean symetric) {
        // Only the first nbToOne entries of sureshops are current, so just those are copied. The
        // local tspinst shadows the field, which callers assign from the return value.
        int[] magIn = new int[nbToOne];
        System
            .arraycopy(sureshops, 0, magIn, 0, nbToOne);

        TSPInstance tspinst = symetric ? data.extractSymetricTSPInstanceFrom(
            magIn, forOpt) : data.extractNonSymetricTSPInstanceFrom(magIn,
            forOpt);

        return tspinst;
    }

    public int computeAdditionnalDeltaBasedOnInsertions(int nbAddShops) {
        // Above TPP.MAX_SIZE_FOR_BESTINSERTION shops the delta is 0 and bestInsertions is not
        // refilled; getUpperBoundOfNvisitBasedOnBestInsertions applies the same guard, so it never
        // reads a stale array.
        if (data.getNbMag() <= TPP.MAX_SIZE_FOR_BESTINSERTION) {
            int delta = 0;
            // One slot per free shop, matching the number of shops the loop below keeps, given one
            // shop variable per shop.
            bestInsertions = new int[data.getNbMag() - nbToOne - nbToZero];
            int cpt = 0;

            for (int i = 0; i < data.getNbMag(); i++) {
                if (!yi[i].isInstantiated()) {
                    Edge bestEdge = findBestEdgeAndUpdateLevels(i);

                    // With no valid edge left, the shop's cost falls back to a round trip from and
                    // to home on its own.
                    if (bestEdge == null)
                        bestInsertions[cpt++] = data
                            .getSDTriangularCostFromHome(i)
                            + data.getSDTriangularCostToHome(i);
                    else
                        bestInsertions[cpt++] = (int) bestEdge.getCost();
                }
            }

            // The loop sums the nbAddShops smallest costs. For example, [7, 3, 9] with nbAddShops
            // = 2 sorts to [3, 7, 9] and gives 10. A count of zero or below adds nothing.
            StaticAlgoTools.triInsertion(bestInsertions);
            for (int i = 0; i < Math.min(bestInsertions.length, nbAddShops); i++) {
                delta += bestInsertions[i];
            }

            return delta;
        }

        return 0;
    }

    /**
     * Scans the shop's sorted edges from its saved level and returns the first edge whose ends are
     * both still allowed. It saves that position so later calls deeper in the branch skip the
     * edges already rejected. When no edge qualifies it returns null and leaves the level
     * unchanged.
     */
    public Edge findBestEdgeAndUpdateLevels(int shop) {
        Edge[] icosts = data.getSortedEdges(shop);

        for (int i = levels[shop].get(); i < icosts.length; i++) {
            Edge e = icosts[i];

            if (isEdgeStillIn(e)) {
                levels[shop].set(i);
                return e;
            }
        }

        return null;
    }

    /**
     * @param e edge to test
     * @return returns true if their is no yi equal to 0 in extremity of e;
     * -1 extremities are always accepted
     */
    public boolean isEdgeStillIn(Edge e) {
        // Each extremity is read as a shop index into yi; an extremity of -1 is accepted without
        // looking at yi.
        return ((e.getExtremite1() == -1) || !yi[e.getExtremite1()]
            .isInstantiatedTo(0))
            && ((e.getExtremite2() == -1) || !yi[e.getExtremite2()]
                .isInstantiatedTo(0));
    }

    /**
     * pruning nvisits
     * @return an upper bound of the number of visits
     */
    public int getUpperBoundOfNvisitBasedOnBestInsertions(int travelLB) {
        // Starting from the tour bound and the mandatory count, adds sorted insertion costs while
        // the total stays within the cost's upper bound, counting one visit per added cost. For
        // example, a bound of 40, a cap of 60 and costs [5, 8, 10] reach 45 and 53, then stop at
        // 63, giving nbToOne + 2.
        if (data.getNbMag() <= TPP.MAX_SIZE_FOR_BESTINSERTION) {
            int boundTravel = travelLB;
            int boundNbVisit = nbToOne;
            for (int i = 0; i < bestInsertions.length; i++) {
                boundTravel += bestInsertions[i];

                if (boundTravel > tcost.getSup())
                    break;

                boundNbVisit++;
            }

            return boundNbVisit;
        }
        // Without insertion data the cap is the total number of shops, which never removes a
        // reachable count.
        return data.getNbMag();

    }

    /**
     * finds if ther is a shop that cannot be inserted in the bottom
     * @throws choco.kernel.solver.ContradictionException
     */
    public void filterIndividualShops(int travelLB) throws ContradictionException {
        // All insertion costs are computed before any shop is set to 0, so removals made in this
        // loop do not change the costs the other shops are tested with.
        computeInsertionCosts();

        int travelUB = tcost.getSup();

        for (int i = 0; i < yi.length; i++) {
            // Decided shops carry Integer.MAX_VALUE, which this check keeps out of the sum, where
            // it would overflow.
            if (!yi[i].isInstantiated()) {
                // For example, a tour bound of 50 plus an insertion cost of 15 exceeds a cap of
                // 60, so the shop is excluded. Setting it to 0 raises a new event and later a new
                // propagation.
                if ((travelLB + bestInsertionCosts[i]) > travelUB) {
                    yi[i].instantiate(0, this, false);
                }
            }
        }
    }

    /**
     * fills bestInsertionCosts for the uninstantiated shops
     * @return always 0
     */
    public int computeInsertionCosts() {
        int[] magIn = new int[nbToOne];
        System
            .arraycopy(sureshops, 0, magIn, 0, nbToOne);

        for (int i = 0; i < data.getNbMag(); i++) {
            if (!yi[i].isInstantiated()) {
                // Each free shop gets its cheapest insertion cost into the current mandatory set;
                // decided shops get the largest int value.
                bestInsertionCosts[i] = data.getBestInsertionCost(i, magIn);
            } else {
                bestInsertionCosts[i] = Integer.MAX_VALUE;
            }
        }

        return 0;
    }

    public static class SmalleTSPManager extends IntConstraintManager {

        @Override
        public SConstraint makeConstraint(Solver solver, IntegerVariable[] vars, Object options, List<String> args) {
            // The options list must hold, in this order, the source, the sink, the TPP data and
            // the k-TSP flag; the casts throw if the types differ.
            final List l = (List) options;
            final int source = (Integer) l.get(0);
            final int puit = (Integer) l.get(1);
            final TPP dat = (TPP) l.get(2);
            final boolean ktsplb = (Boolean) l.get(3);
            if (solver instanceof CPSolver) {
                // The model variables are mapped to solver variables in the same order, so they
                // must list the shops, then the cost, then the visit count. A solver that is not a
                // CPSolver yields null.
                return new GarreZaConstraint(solver.getEnvironment(), solver.getVar(vars), source, puit, dat, ktsplb);
            } else {
                return null;
            }
        }
    }

    /**
     * @return the optimal tour over the two sure shops
     */
    public int solveTSPSize2() {
        // Compares both visiting orders of the two mandatory shops. For example, 4 + 6 + 5 = 15
        // one way and 3 + 7 + 9 = 19 the other way gives 15.
        int opttour = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);
        int t1 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        if (opttour > t1)
            opttour = t1;

        return opttour;
    }

    /**
     * @return the optimal tour over the three sure shops
     */
    public int solveTSPSize3() {
        // Compares all six orders of the three mandatory shops, two for each starting shop, and
        // keeps the smallest total.
        int opttour = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t1 = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t2 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t3 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        int t4 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t5 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        if (opttour > t1)
            opttour = t1;

        if (opttour > t2)
            opttour = t2;

        if (opttour > t3)
            opttour = t3;

        if (opttour > t4)
            opttour = t4;

        if (opttour > t5)
            opttour = t5;
        return opttour;
    }

    /**
     * @return the optimal tour over the four sure shops
     */
    public int solveTSPSize4() {
        // Compares all 24 orders of the four mandatory shops, six for each starting shop. opttour
        // and t1 to t5 start with the first shop, t6 to t11 with the second, t12 to t17 with the
        // third, and t18 to t23 with the fourth.
        int opttour = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[3])
            + data.getSDTriangularCostToHome(sureshops[3]);

        int t1 = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t2 = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[3])
            + data.getSDTriangularCostToHome(sureshops[3]);

        int t3 = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t4 = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t5 = data.getSDTriangularCostFromHome(sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t6 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[3])
            + data.getSDTriangularCostToHome(sureshops[3]);

        int t7 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t8 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[3])
            + data.getSDTriangularCostToHome(sureshops[3]);

        int t9 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        int t10 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t11 = data.getSDTriangularCostFromHome(sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        int t12 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[3])
            + data.getSDTriangularCostToHome(sureshops[3]);

        int t13 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t14 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[3])
            + data.getSDTriangularCostToHome(sureshops[3]);

        int t15 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        int t16 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t17 = data.getSDTriangularCostFromHome(sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        int t18 = data.getSDTriangularCostFromHome(sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t19 = data.getSDTriangularCostFromHome(sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t20 = data.getSDTriangularCostFromHome(sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[2])
            + data.getSDTriangularCostToHome(sureshops[2]);

        int t21 = data.getSDTriangularCostFromHome(sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        int t22 = data.getSDTriangularCostFromHome(sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[0])
            + data.getSDTriangularCost(sureshops[0], sureshops[1])
            + data.getSDTriangularCostToHome(sureshops[1]);

        int t23 = data.getSDTriangularCostFromHome(sureshops[3])
            + data.getSDTriangularCost(sureshops[3], sureshops[2])
            + data.getSDTriangularCost(sureshops[2], sureshops[1])
            + data.getSDTriangularCost(sureshops[1], sureshops[0])
            + data.getSDTriangularCostToHome(sureshops[0]);

        // A running minimum over the 23 alternatives; ties keep the earlier value, which does not
        // change the result.
        if (opttour > t1)
            opttour = t1;

        if (opttour > t2)
            opttour = t2;

        if (opttour > t3)
            opttour = t3;

        if (opttour > t4)
            opttour = t4;

        if (opttour > t5)
            opttour = t5;

        if (opttour > t6)
            opttour = t6;

        if (opttour > t7)
            opttour = t7;

        if (opttour > t8)
            opttour = t8;

        if (opttour > t9)
            opttour = t9;

        if (opttour > t10)
            opttour = t10;

        if (opttour > t11)
            opttour = t11;

        if (opttour > t12)
            opttour = t12;

        if (opttour > t13)
            opttour = t13;

        if (opttour > t14)
            opttour = t14;

        if (opttour > t15)
            opttour = t15;

        if (opttour > t16)
            opttour = t16;

        if (opttour > t17)
            opttour = t17;

        if (opttour > t18)
            opttour = t18;

        if (opttour > t19)
            opttour = t19;

        if (opttour > t20)
            opttour = t20;

        if (opttour > t21)
            opttour = t21;

        if (opttour > t22)
            opttour = t22;

        if (opttour > t23)
            opttour = t23;
        return opttour;
    }

}
