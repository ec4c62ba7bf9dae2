/*
 * Picks a value for a successor variable by following the Lagrangian 1-tree held by the
 * constraint's solver. The constructor maps each variable to its position in next, and getBestVal
 * uses that position as the source city. It returns the first domain value whose edge is in the
 * tree, or else the domain's lower bound.
 */
package garreza.cp.heuristics;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.HashMap;

import garreza.TSPInstance;
import garreza.cp.constraint.LagrangianTSPConstraint;

import tpp.spanningtree.KruskalOneTree;

/**
 * On choisit la premiere valeur du domaine dont l'arete est dans le 1-arbre
 * de la relaxation lagrangienne, sinon la borne inferieure du domaine
 */
public class EdgeSelector implements ValSelector<IntDomainVar> {
	
	protected TSPInstance data;
	protected HashMap<IntDomainVar, Integer> varmap;
	protected LagrangianTSPConstraint tspct;
	
	public EdgeSelector(TSPInstance data, LagrangianTSPConstraint ltsp, IntDomainVar[] next) {
		super();
		this.data = data;
		varmap = new HashMap<IntDomainVar, Integer>();
		tspct = ltsp;
		// A variable that was not in next has no entry, so varmap.get returns null and unboxing it
		// in getBestVal throws a NullPointerException.
		for(int i = 0; i < next.length; i++) {
			varmap.put(next[i], i);
		}
	}
	
	@Override
	public int getBestVal(IntDomainVar x) {		
		KruskalOneTree tree = tspct.getSolverLR().getOneTree();
		int source = varmap.get(x);
		
		DisposableIntIterator domainit = x.getDomain().getIterator();
		while(domainit.hasNext()) {
			int dest = domainit.next();
			if(tree.isInTour(source, dest)) {
				// The iterator is disposed on both exit paths, before the early return and after
				// the loop.
				domainit.dispose();
				return dest;
			}			
		}
		domainit.dispose();
		// Reached only when no remaining value forms an edge of the 1-tree.
		return x.getInf();
	}	
}
