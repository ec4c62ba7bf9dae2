/*
 * Ties time variable Ti = Tk[i] to index variables pred and next, requiring T[pred] + tki[pred] <=
 * Ti and Ti <= T[next] - tik[next] on bounds. Each pass first removes index values that cannot be
 * supported, then moves Ti to the loosest bound the surviving candidates allow. Index 0 skips the
 * pred side and index n, the last of Tk, skips the next side.
 */
package altelio.cp.constraint;

import choco.cp.model.managers.MixedConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.model.variables.Variable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

public class LinkSuccPredToTime extends AbstractLargeIntSConstraint{

	protected int n;
	protected IntDomainVar next;
	protected IntDomainVar pred;
	protected IntDomainVar Ti;
	protected int i;
	protected IntDomainVar[] Tk;
	protected int[] tik;
	protected int[] tki;
	
	public LinkSuccPredToTime(IntDomainVar[] Tk, IntDomainVar next, IntDomainVar pred, int i, int[] tki, int[] tik) {
		// makeVars fixes the order Tk, next, pred, and both the event mask and the manager depend
		// on it.
		super(LinkSuccPredToTime.makeVars(Tk, next, pred));
		this.n = Tk.length-1;
		this.i = i;
		this.next = next;
		this.pred = pred;
		this.Ti = Tk[i];
		this.Tk = Tk;
		this.tki = tki;
		this.tik = tik;
	}

	@Override
	public void awakeOnInst(int idx) throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnRemovals(int idx, DisposableIntIterator deltaDomain)
			throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnBounds(int varIndex) throws ContradictionException {
		propagate();
	}

	@Override
	public int getFilteredEventMask(int idx) {
		if(idx>=Tk.length) return 12;
		else return 11;
	}

	@Override
	public void propagate() throws ContradictionException {
		if(i!=0){
			propLowerBound();
		}
		if(i!=n){
			propUpperBound();
		}
	}

	public void propLowerBound() throws ContradictionException {
		// Example: pred in {1,2}, T1.inf 4 with tki[1]=3 gives 7, T2.inf 10 with tki[2]=2 gives
		// 12. If Ti.sup is 9, value 2 is removed and Ti.inf rises to 7. Removed candidates all
		// exceed Ti.sup, so the minimum comes from a surviving one.
		int minQte = Integer.MAX_VALUE;
		DisposableIntIterator iter = pred.getDomain().getIterator();
		while(iter.hasNext()){
			int k = iter.next();
			int newLb = Tk[k].getInf()+tki[k];
			if(minQte >= newLb) minQte = newLb;
			if(newLb>Ti.getSup()){
				pred.removeVal(k, this, false);
			}
		}
		iter.dispose();
		Ti.updateInf(minQte, this, false);
	}

	public void propUpperBound() throws ContradictionException {
		// This mirrors propLowerBound. Successors k whose T[k].sup - tik[k] is below Ti.inf are
		// removed, and Ti.sup drops to the largest candidate, with the running maximum starting at
		// 0.
		int maxQte = 0;
		DisposableIntIterator iter = next.getDomain().getIterator();
		while(iter.hasNext()){
			int k = iter.next();
			int newUb = Tk[k].getSup()-tik[k];
			if(maxQte <= newUb) maxQte = newUb;
			if(Ti.getInf()>newUb){
				next.removeVal(k, this, false);
			}
		}
		iter.dispose();
		Ti.updateSup(maxQte, this, false);
	}

	public static class LinkSuccPredToTimeManager extends MixedConstraintManager{
		
		@Override
		public SConstraint makeConstraint(Solver solver, Variable[] scope,
				Object config, List<String> options) {
			IntDomainVar[] t = new IntDomainVar[scope.length-2];
			for(int i = 0 ; i < t.length; i++){
				t[i] = (IntDomainVar) solver.getVar(scope[i]);
			}
			IntDomainVar next = (IntDomainVar) solver.getVar(scope[scope.length-2]);
			IntDomainVar pred = (IntDomainVar) solver.getVar(scope[scope.length-1]);
			if(solver instanceof CPSolver){
				// The config is [i, tki, tik], and the last two scope entries are next then pred.
				return new LinkSuccPredToTime(t, next, pred, (Integer) ((List) config).get(0), (int[]) ((List) config).get(1), (int[]) ((List) config).get(2));
			}
			return null;
		}
		
	}
	
	public static IntDomainVar[] makeVars(IntDomainVar[] Tk, IntDomainVar next, IntDomainVar pred){
		IntDomainVar[] vars = new IntDomainVar[Tk.length+2];
		System.arraycopy(Tk, 0, vars, 0, Tk.length);
		vars[Tk.length] = next;
		vars[Tk.length+1] = pred;
		return vars;
	}
}
