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

/**
 * For each k in Ai's kernel, enforces T[i] + tik[k] <= T[k]. Only kernel elements are used; values
 * that are only in the envelope add no bounds.
 */
public class LinkPrecATimeWindows extends AbstractLargeSetIntSConstraint {

	private int[] tik;
	private SetVar Ai;
	private int i;
	private IntDomainVar[] T;

	/**
	 * Kernel values of Ai must be valid indices into both Tk and tik, and i must index Tk.
	 */
	public LinkPrecATimeWindows(IntDomainVar[] Tk, SetVar Ai, int[] tik, int i) {
		super(Tk, new SetVar[] {Ai});
		this.tik = tik;
		this.i = i;
		this.T = Tk;
		this.Ai = Ai;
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
		DisposableIntIterator it = Ai.getDomain().getKernelIterator();
		while(it.hasNext()){
			int k = it.next();
			// The whole kernel is rescanned on every event, not just the element that changed.
			propagatePrecedence(T[i], T[k], tik[k]);
		}
		it.dispose();


	}

	@Override
	public boolean isSatisfied() {
		throw new Error("NOT YET IMPLEMENTED");
	}


	/**
	 * Propagate the precedence y+cste <= x on the bounds
	 * @throws ContradictionException
	 */
	protected final void propagatePrecedence(IntDomainVar y, IntDomainVar x, int cste) throws ContradictionException {
		// Example: T[i] in [0,10], T[k] in [3,8], cste 5 gives T[i] an upper bound of 3 and T[k] a
		// lower bound of 5.
		y.updateSup(x.getSup()-cste, this, false);
		x.updateInf(y.getInf()+cste, this, false);
	}

	public static class LinkPrecATimeWindowsManager extends MixedConstraintManager{
		
		@Override
		public SConstraint makeConstraint(Solver solver, Variable[] scope,
				Object config, List<String> options) {
			IntDomainVar[] x = new IntDomainVar[scope.length-1];
			for(int i = 0 ; i < scope.length-1 ; i++){
				x[i] = (IntDomainVar) solver.getVar(scope[i]);
			}
			SetVar Ai = (SetVar) solver.getVar(scope[scope.length-1]);
			if(solver instanceof CPSolver){
				// The scope is the time variables followed by the set as its last entry. The
				// config is [tik array, i].
				return new LinkPrecATimeWindows(x, Ai, (int[]) ((List) config).get(0), (Integer) ((List) config).get(1));
			}
			return null;
		}
		
	}

}
