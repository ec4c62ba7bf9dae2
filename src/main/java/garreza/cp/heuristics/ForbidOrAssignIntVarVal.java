/*
 * Binary branching that reverses the usual assign-then-forbid order: on the first branch the
 * chosen value is removed from the variable's domain, and on the second it is assigned.
 */
package garreza.cp.heuristics;

import choco.cp.solver.search.integer.branching.AssignOrForbidIntVarVal;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.branch.VarSelector;
import choco.kernel.solver.search.IntBranchingDecision;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class ForbidOrAssignIntVarVal extends AssignOrForbidIntVarVal {
	private VarSelector varHeuristic;

	public ForbidOrAssignIntVarVal(VarSelector<IntDomainVar> varHeuristic,
			ValSelector<IntDomainVar> valSHeuristic) {
		super(varHeuristic, valSHeuristic);
	}	

	@Override
    public void goDownBranch(IntBranchingDecision ctx) throws ContradictionException {
        // Branch index 0 is the first branch explored, so refuting the value comes before trying
        // it.
        if (ctx.getBranchIndex() == 0) ctx.remIntVal();
        else ctx.setIntVal();
    }


    @Override
    public String getDecisionLogMessage(IntBranchingDecision decision) {
        // The log text follows the same order: branch 0 prints the removal (!=) and any other
        // branch prints the assignment (==).
        return decision.getBranchingObject() + (decision.getBranchIndex() == 0 ? " != " : "==")
                + decision.getBranchingValue();
    }

}
