package tpp.cpmodel.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

/**
 * Channeling constraint ensuring that Yi = 1 <==> some Sk = i.
 * Two watched sk variables are kept that can still take the value i.
 */
public class ChannelingSkYi extends AbstractLargeIntSConstraint {

    /** Split index for the var array (sk are first then the yi) */
    protected int split;

    /** sk variables */
    protected IntDomainVar[] skyi;

    /** y variable */
    protected IntDomainVar yi;

    // value of the sk variables that is associated to yi
    protected int marketIdx;

    // indices of the watched sk variables
    protected int[] watchProduct;

    // Initial degrees
    protected int initialDegrees;

    /**
     * Constructs the channeling constraint.
     * @param skyi an array of sk variables followed by the yi variable
     * @param i the value of the sk variables channeled with yi
     */
    public ChannelingSkYi(IntDomainVar[] skyi, int i) {
        // The last entry of the array is yi and the entries before it are the sk variables, so
        // split is both the sk count and yi's index.
        super(skyi);
        this.skyi = skyi;
        this.split = skyi.length - 1;
        this.yi = skyi[split];
        this.marketIdx = i;
        this.watchProduct = new int[2];

        // Count the initial degree
        initialDegrees = 0;
        // The loop runs to skyi.length, so yi is counted too whenever its domain contains i.
        for (int j = 0; j < skyi.length; j++) {
            if (skyi[j].canBeInstantiatedTo(i)) {
                initialDegrees++;
            }
        }
    }

    /**
     * The defaults 0 and 1 remain when fewer than two sk variables can take marketIdx. Callers
     * must check them with isWatchValid rather than assume they are supports.
     */
    public void initWatches() {
        int cpt = 0;
        watchProduct[0] = 0;
        watchProduct[1] = 1;
        for (int i = 0; i < split && cpt < 2; i++) {
            if (skyi[i].canBeInstantiatedTo(marketIdx)) {
                watchProduct[cpt++] = i;
            }
        }

    }

    /**
     * The search skips the other watch, so both watches never point at the same support. It
     * returns false when no sk except watch w2 can still take marketIdx.
     */
    public final boolean updateWatch(int w1, int w2) {
        for (int j = 0; j < split; j++) {
            if (j != watchProduct[w2] && skyi[j].canBeInstantiatedTo(marketIdx)) {
                watchProduct[w1] = j;
                return true;
            }
        }
        return false;
    }

    public final boolean isWatchValid(int w) {
        return skyi[watchProduct[w]].canBeInstantiatedTo(marketIdx);
    }

    /** If watch w1 is no longer valid, the variable of watch w2
     * is instantiated to marketIdx
     */
    public final void propagateWatch(int w1, int w2) throws ContradictionException {
        // This only forces a value when the caller has already found yi = 1. Otherwise losing a
        // watch says nothing about the sk variables.
        if (!isWatchValid(w1)) {
            // Le watch1 n'est plus valide
            skyi[watchProduct[w2]].instantiate(marketIdx, this, false);
        }
    }


    /**
     * Sk variables and yi subscribe to different event masks, so their events go to different
     * handlers below.
     */
    public int getFilteredEventMask(int idx) {
        if (idx < split) {
            return 12;
        } else {
            return 8;
        }
    }

    public void awake() throws ContradictionException {
        propagate();
    }


    /**
     * Watches are rebuilt from the current domains on every full propagation, not kept from
     * earlier calls.
     */
    public void propagate() throws ContradictionException {
        // Algo:

        // initialize the two watches
        initWatches();

        // 0. y=1 if some sk is instantiated to marketIdx, searching thru all variables in this implementation...
        for (int i = 0; i < split; i++) {
            if (skyi[i].isInstantiatedTo(marketIdx)) {
                // This runs before the y = 0 test, so an sk fixed to marketIdx while yi is 0
                // raises a contradiction here.
                yi.instantiate(1, this, false);
                break;
            }
        }

        // 1. if y=0 propagate only down on the value of channeled variables
        if (yi.isInstantiatedTo(0)) {
            for (int i = 0; i < split; i++) {
                skyi[i].removeVal(marketIdx, this, false);
            }
            // Once marketIdx is removed from every sk, both sides agree for the rest of the
            // branch.
            setEntailed();
            return;
        } else {
            // if y=1, propagate ok when find a support
            // Otherwise y to false

            boolean isOkw0 = isWatchValid(0);
            boolean isOkw1 = isWatchValid(1);

            // Si Yi est instantie a 1 on peut propager sur le watch
            if (isOkw0 ^ isOkw1 && yi.isInstantiatedTo(1)) {
                // Un seul watch est valide, il est instantie a marketIdx
                if (isOkw0) {
                    propagateWatch(1, 0);
                } else {
                    propagateWatch(0, 1);
                }
                setEntailed();
                return;
            }
            // si les 2 wachtes ne sont pas valides alors on peut instantier y a 0
            else if (!isOkw0 && !isOkw1) {
                // With no sk able to take marketIdx, yi can only be 0. If yi is already 1, the
                // solver raises a contradiction.
                yi.instantiate(0, this, false);
            }
        }
    }


    /**
     * Only removals of marketIdx matter, and only when the variable is one of the two watches. A
     * removal at an unwatched index needs no work.
     */
    public void awakeOnRem(int varIdx, int val) throws ContradictionException {
        // A value of a sk var has been removed
        if (val == marketIdx) {

            if (watchProduct[0] == varIdx) {
                // si on peut changer de watch rien a propager
                if (!updateWatch(0, 1)) {
                    //but si Yi est deja a 1 alors on va propager W1 = marketIdx
                    if (yi.isInstantiatedTo(1)) {
                        propagateWatch(0, 1);
                        setEntailed();
                    }
                    // Ou encore si le watch 2 n'est plus valide faut instancier yi a 0
                    else if (!isWatchValid(1)) {
                        // Neither watch can be replaced and both have lost marketIdx, so no sk
                        // supports yi = 1.
                        yi.instantiate(0, this, false);
                        setEntailed();
                    }
                }
            } else if (watchProduct[1] == varIdx) {
                if (!updateWatch(1, 0)) {
                    //but si Yi est deja a 1 alors on va propager W0 = marketIdx
                    if (yi.isInstantiatedTo(1)) {
                        propagateWatch(1, 0);
                        setEntailed();
                    }
                    // Ou encore si le watch 1 n'est plus valide faut instancier yi a 0
                    else if (!isWatchValid(0)) {
                        yi.instantiate(0, this, false);
                        setEntailed();
                    }
                }
            }
        }
    }


    public void awakeOnInst(int idx) throws ContradictionException {
        // the yi variable has been instantiated
        if (idx == split) {
            // If Y is fixed, sk eq marketIdx or sk neq marketIdx is propagated
            int visit = yi.getVal();
            // yi = 0 forbids marketIdx for every sk.
            if (visit == 0) {
                for (int i = 0; i < split; i++) {
                    skyi[i].removeVal(marketIdx, this, false);
                }
                setEntailed();
            } else {
                boolean isOkw0 = isWatchValid(0);
                boolean isOkw1 = isWatchValid(1);

                // Exactly one is Valid
                if (isOkw0 ^ isOkw1) {
                    if (isOkw0) {
                        propagateWatch(1, 0);
                    } else {
                        propagateWatch(0, 1);
                    }

                    setEntailed();
                } else if (!isOkw0 && !isOkw1) {
                    // no sk can take marketIdx while yi = 1
                    fail();
                }
            }
        }
        // a sk variable has been instantiated: yi = 1 if it took marketIdx
        else {
            int shop =  skyi[idx].getVal();
            // Instantiation to any other value changes nothing here.
            if (shop == marketIdx) {
                yi.instantiate(1, this, false);
                setEntailed();
                return;
            }
        }
    }


    // Concrete constraint manager for ChannelingSkYi
    public static class ChannelingSkYiManager extends IntConstraintManager {

        /**
        * Creates a constraint.
        * @param solver the solver in which the constraint is created
        * @param variables the variables of the constraint (the sk variables followed by the yi variable)
        * @param parameters the parameters: a list whose first element is the channeled value
        * @param options the options
        * @return a constraint that is ready to be added to the solver
        */
        @SuppressWarnings("unchecked")
        public SConstraint makeConstraint(Solver solver, IntegerVariable[] variables, Object parameters, List<String> options) {
            // The first parameter must be a non-null Integer, or the cast and unboxing throw.
            int idx = (Integer)((List)parameters).get(0);
            if( solver instanceof CPSolver){
                // Solvers other than CPSolver get null instead of a constraint.
                return new ChannelingSkYi(solver.getVar(variables), idx );
            } else return null;
        }
    }

    /**
     * yi reports the number of variables that could take the value at construction, and each sk
     * reports 1.
     */
    public int getFineDegree(int idx) {
        if (idx == split) {
            return initialDegrees;
        } else {
            return 1;
        }
    }

}
