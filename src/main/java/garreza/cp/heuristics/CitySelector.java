package garreza.cp.heuristics;

import choco.kernel.solver.branch.VarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import garreza.TSPInstance;

/**
 * On selectionne d'abord les villes ayant le plus petit indice (0 commence)
 * parmi celles dont le successeur n'est pas encore fixe
 */
public class CitySelector implements VarSelector<IntDomainVar> {
	protected TSPInstance data;
	protected IntDomainVar[] next;
	
	public CitySelector(TSPInstance data, IntDomainVar[] next) {
		super();
		this.data = data;
		this.next = next;
	}

	/**
	 * Scans successors in index order and returns the first one not yet fixed; returns null once
	 * every successor is instantiated.
	 */
	@Override
	public IntDomainVar selectVar() {		
		int cpt = 0;
		while(cpt != next.length && next[cpt].isInstantiated()) {
			cpt++;
		}
		if(cpt < next.length) {
			return next[cpt];
		}
		return null;
	}	
}
