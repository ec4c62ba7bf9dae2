package tpp.cpmodel.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

/**
 * Propagation of dominant shops
 */
public class DominanceConstraint extends AbstractLargeIntSConstraint {
    

    /** sk variable **/
    protected IntDomainVar sk;

    /** yi variables */
    protected IntDomainVar[] yi;

    /** cost of each shop **/
    protected int[] pcost;

    
    /**
     * @param vars the yi variables followed by the sk variable
     * @param cost the cost of each shop
     */
    public DominanceConstraint(IntDomainVar[] vars, int[] cost) {
        super(vars);
        // pcost is a private copy, so later changes to the caller's array do not affect pruning.
        pcost = new int[cost.length];
        System.arraycopy(cost, 0, pcost, 0, cost.length);
        yi = new IntDomainVar[vars.length - 1];
        for (int i = 0; i < yi.length; i++) {
            yi[i] = vars[i];
        }
        // Yi index i stands for shop value i of sk, so sk values must be valid indices into pcost.
        sk = vars[yi.length];
    }


    public int getFilteredEventMask(int idx) {
        if (idx < yi.length) {
            return 8;
        } else {
            return 8;
        }
    }


    public void awakeOnInst(int idx) throws ContradictionException {
        // a yi is instantiated
        if (idx < yi.length) {
            int val = yi[idx].getVal();
            // Pruning happens only while shop idx is still open to sk. Otherwise other shops must
            // stay available.
            if (val == 1 && sk.canBeInstantiatedTo(idx)) {
                // prune all domination k for the dual
                DisposableIntIterator it = sk.getDomain().getIterator();
                while (it.hasNext()) {
                    int v = it.next();
                    // Ties are removed too: among equal costs only idx survives. For example, with
                    // costs {5, 3, 5} and y2 = 1, values 0 and 2 are removed.
                    if (pcost[v] >= pcost[idx] && v != idx) {
                        sk.removeVal(v, this, false);
                    }
                }
                it.dispose();
            }
        } 
        // else the dual is instantiated, entailed
        else {
            // Once sk is fixed no further pruning is possible.
            setEntailed();
        }

    }


    public void awake() throws ContradictionException {
        propagate();
    }


    public void propagate() throws ContradictionException {
        // for each y instantiated
        for (int i = 0; i < yi.length; i++) {
            if (yi[i].isInstantiated()) {
                // Yi values fixed before the constraint woke up are replayed, because no
                // instantiation event was received for them.
                awakeOnInst(i);
            }
        }
    }


    
    
    
    // Concrete constraint manager for DominanceConstraint
    public static class DominanceConstraintManager extends IntConstraintManager {

        /**
        * Creates a constraint.
        * @param solver the solver in which the constraint is created
        * @param variables the variables of the constraint (the yi variables followed by the sk variable)
        * @param parameters the parameters: a list whose first element is the cost array
        * @param options the options
        * @return a constraint that is ready to be added to the solver
        */
        @SuppressWarnings("unchecked")
        public SConstraint makeConstraint(Solver solver, IntegerVariable[] variables, Object parameters, List<String> options) {
            int[] cost = (int[])((List)parameters).get(0);
            if( solver instanceof CPSolver){
                return new DominanceConstraint(solver.getVar(variables), cost );
            } else return null;
        }
    }
}
