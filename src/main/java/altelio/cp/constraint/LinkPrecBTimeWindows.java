/*
 * Enforces T[k] + tki[k] <= T[i] on bounds for each k in the kernel of set Bi, so every element
 * forced into Bi must precede T[i] by its lag. Each event reruns propagate, which rescans the
 * whole kernel rather than the delta. Bound changes on the time variables wake it again, so later
 * tightenings keep flowing through. Values only in Bi's envelope impose nothing, and Bi itself is
 * never modified.
 */
package altelio.cp.constraint;

import choco.cp.model.managers.MixedConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.model.variables.Variable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.set.AbstractLargeSetIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;
import choco.kernel.solver.variables.set.SetVar;

import java.util.List;

public class LinkPrecBTimeWindows extends AbstractLargeSetIntSConstraint {

	private int[] tki;
	private SetVar Bi;
	private int i;
	private IntDomainVar[] T;

	/**
	 * Kernel values of Bi must be valid indices into both Tk and tki, and i must index Tk.
	 */
	public LinkPrecBTimeWindows(IntDomainVar[] Tk, SetVar Bi, int[] tki, int i) {
		super(Tk, new SetVar[] {Bi});
		this.tki = tki;
		this.i = i;
		this.T = Tk;
		this.Bi = Bi;
	}

	/**
	 * event masks for the set variable and for the integer variables
	 */
	@Override
	public int getFilteredEventMask(int idx) {
		if(idx>0) return 11;
		else 	return 3;
	}

	@Override
	public void awakeOnEnvRemovals(int idx, DisposableIntIterator deltaDomain)
			throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnkerAdditions(int idx, DisposableIntIterator deltaDomain)
			throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnInf(int varIdx) throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnSup(int varIdx) throws ContradictionException {
		propagate();
	}

	@Override
	public void propagate() throws ContradictionException {
			DisposableIntIterator it = Bi.getDomain().getKernelIterator();
			while(it.hasNext()){
				int k = it.next();
				// Here y is T[i] and x is T[k], so T[k] must come at least tki[k] before T[i].
				propagatePrecedence(T[i], T[k], tki[k]);
			}
			it.dispose();

		
	}

	@Override
	public boolean isSatisfied() {
		throw new Error("NOT YET IMPLEMENTED");
	}


	/**
	 * Propagate the precedence on the bounds
	 * @param y : the variable which should follow
	 * @param x : the variable which should precede
	 * @param cste : the constant such that x+cste <= y
	 * @throws ContradictionException
	 */
	protected final void propagatePrecedence(IntDomainVar y, IntDomainVar x, int cste) throws ContradictionException {
		// Example: with y in [0,8], x in [2,10] and cste 3, x's sup drops to 5 and y's inf rises
		// to 5.
		x.updateSup(y.getSup()-cste, this, false);
		y.updateInf(x.getInf()+cste, this, false);
	}

	public static class LinkPrecBTimeWindowsManager extends MixedConstraintManager{
		
		@Override
		public SConstraint makeConstraint(Solver solver, Variable[] scope,
				Object config, List<String> options) {
			IntDomainVar[] x = new IntDomainVar[scope.length-1];
			for(int i = 0 ; i < scope.length-1 ; i++){
				x[i] = (IntDomainVar) solver.getVar(scope[i]);
			}
			SetVar b = (SetVar) solver.getVar(scope[scope.length-1]);
			if(solver instanceof CPSolver){
				// The scope is the time variables with Bi as the last entry. The config is [tki
				// array, i].
				return new LinkPrecBTimeWindows(x, b, (int[]) ((List) config).get(0), (Integer) ((List) config).get(1));
			}
			return null;
		}
		
	}
	
}
