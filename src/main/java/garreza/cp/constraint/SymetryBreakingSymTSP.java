/*
 * Breaks the direction symmetry of a symmetric tour: until any successor variable is fixed, each
 * value removed from one successor is mirrored by removing the reverse arc. The variable count n
 * also serves as the value for city 0. A backtrackable flag records whether some variable has been
 * instantiated. Once it is true, removals are no longer mirrored and the constraint goes passive.
 */
package garreza.cp.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateBool;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

public class SymetryBreakingSymTSP extends AbstractLargeIntSConstraint {

    /**
     * Restored on backtrack, so mirroring resumes once the search undoes the instantiation that
     * set it.
     */
    protected IStateBool hasAtourBeenDirected;
    
    protected IEnvironment environment;
    
    public SymetryBreakingSymTSP(IntDomainVar[] vars, IEnvironment env) {
		super(vars);
        environment = env;
		hasAtourBeenDirected = env.makeBool(false);
    }
    
    public int getFilteredEventMask(int idx) {
		// value removal events only
		return 4; 
    }
    
    private void updateStoredBool() {
        if (!hasAtourBeenDirected.get()) {
            // The scan stops at the first instantiated variable it finds.
            for (int i=0; i<vars.length && !hasAtourBeenDirected.get(); i++) {
                if (vars[i].isInstantiated())
                    hasAtourBeenDirected.set(true);
            }
        }
    }

	@Override
	public void awakeOnRem(int varIdx, int val) throws ContradictionException {
        updateStoredBool();
        // Example with 5 variables: removing 5 from vars[2] removes 2 from vars[0], and removing 3
        // from vars[0] removes 5 from vars[3].
        if (!hasAtourBeenDirected.get()) {
            // remove the reverse arc
            if (val==vars.length)
                vars[0].removeVal(varIdx,this,false);
            else
                vars[val].removeVal(varIdx==0 ? vars.length : varIdx,this,false);
        }
        else
            // a tour has been directed, the constraint can be forced passive.
            setPassive();


	}
    
    
    @Override
	public void awakeOnInst(int idx) throws ContradictionException {
        // The event mask requests only removal events, so reaching this hook or the two below
        // throws an Error.
        throw new Error("TSP SUP SHOULD NOT BE CALLED");
	}

	@Override
	public void awakeOnSup(int varIdx) throws ContradictionException {
        throw new Error("TSP SUP SHOULD NOT BE CALLED");
	}


	@Override
	public void awakeOnInf(int varIdx) throws ContradictionException {
        throw new Error("TSP INF SHOULD NOT BE CALLED");
	}


	@Override
	public void awake() throws ContradictionException {
		// Only initializes the flag; since propagate is empty, removals made before posting are
		// not mirrored.
		updateStoredBool();
	}
	
	@Override
	public void propagate() throws ContradictionException  {}

    public static class SymetryBreakingSymTSPManager extends IntConstraintManager {

        public SConstraint makeConstraint(Solver solver, IntegerVariable[] variables, Object parameters, List<String> options) {
            if (solver instanceof CPSolver) {
                // The parameters and options are ignored, and a solver that is not a CPSolver gets
                // null.
                return new SymetryBreakingSymTSP(solver.getVar(variables), solver.getEnvironment());
            }
            return null;
        }
    }
}
