/*
 * Raises the lower bound of the visit-count variable Nvisit using a Lagrangian relaxation, then
 * fixes to 0 the variables that the relaxation rules out. The parent class holds the shared state;
 * makePMEDLagSolver supplies the NVALUE solver, and propagate reads the solver's bound and then
 * its deductions. A nested manager builds the constraint from a parameter list.
 */
package tpp.cpmodel.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.logging.ChocoLogging;
import choco.kernel.memory.IEnvironment;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.LinkedList;
import java.util.List;

import tpp.TPP;
import tpp.pmedian.FilteredPair;
import tpp.pmedian.NVALUELagrangianSolver;

public class NValueLagrangianConstraint extends PMEDLagrangianConstraint {

    public NValueLagrangianConstraint(IEnvironment environment, IntDomainVar[] vars, TPP data, boolean LRFiltering) {
        super(environment, vars, data, LRFiltering);
    }

    /**
     * The solver is sized with Nvisit's upper bound as it stands when this method runs.
     */
    public void makePMEDLagSolver() {
        this.solverLR = new NVALUELagrangianSolver(Nvisit.getSup(), data, LRFiltering);
    }

    @Override
    public void propagate() throws ContradictionException {
        // lower bound from the Lagrangian relaxation
        int lb1 = getLowerBoundByLR(Nvisit.getSup());
        // Keeps a running total of relaxation iterations across every propagation.
        sumIterations += solverLR.getNbIter();
        // Only the lower bound moves; if lb1 is above Nvisit's upper bound, updateInf throws a
        // ContradictionException and filtering is skipped.
        Nvisit.updateInf(lb1, this, false);


        filterImpossibleShops();
    }

    @Override
    public void filterImpossibleShops() throws ContradictionException {
        ChocoLogging.flushLogs();
        LinkedList<FilteredPair> deducs = solverLR.getLagrangianDeductions();
        for (FilteredPair fp : deducs) {
            // Each deduced pair's getMag value indexes into vars, and that variable is fixed to 0.
            vars[fp.getMag()].instantiate(0, this, false);
        }
    }

    public static class NValueLagrangianManager extends IntConstraintManager {

        @SuppressWarnings("unchecked")
        public SConstraint makeConstraint(Solver solver, IntegerVariable[] variables, Object parameters, List<String> options) {
            // The parameter list must hold the TPP data first and the Boolean filtering flag
            // second; any solver other than a CPSolver gets null.
            TPP data = (TPP) ((List) parameters).get(0);
            Boolean filter = (Boolean) ((List) parameters).get(1);
            if (solver instanceof CPSolver) {
                return new NValueLagrangianConstraint(solver.getEnvironment(), solver.getVar(variables), data, filter);
            } else return null;
        }
    }
}
