/*
 * Chooses a value for the market variable just picked by MarketSelector, reading its last stored
 * costs, so it must run right after that selectVar. It returns 0 unless the addition cost is
 * strictly below the removal cost.
 */
package tpp.cpmodel.heuristics;

import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class IncludeExcludeMarket implements ValSelector<IntDomainVar> {

	protected MarketSelector marketSelect;

	public IncludeExcludeMarket(MarketSelector ms) {
		this.marketSelect = ms;
	}

	public int getBestVal(IntDomainVar x) {
		if (x.isInstantiated())
			return x.getVal();
		int cadd = marketSelect.getCostAdditionOfLastVar();
		int crem = marketSelect.getCostRemovalOfLastVar();
		if (cadd > crem)
			return 0; // then try to exclude market
		else if (cadd < crem)
			return 1;
		return 0; //else try to exclude market
	}

}
