/*
 * Picks the next market to branch on. Each call first records the markets fixed to 1. It then
 * scores every open market as estimated cost of addition plus cost of removal and returns the
 * highest, or null when none is open. The winner's two part costs are kept for
 * IncludeExcludeMarket.
 */
package tpp.cpmodel.heuristics;

import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.search.integer.AbstractIntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;
import java.util.HashMap;

import tpp.TPP;
import tpp.tools.algo.BipartiteSet;

/*
 * Select the uninstantiated market with the highest sum of estimated addition and removal costs
 */
public class MarketSelector extends AbstractIntVarSelector {

	protected TPP data;
	protected int[] sureshops;
	protected int nbToOne;
	/**
	 * Maps each market variable to its index in yi.
	 */
	protected HashMap<IntDomainVar, Integer> markets;

	protected int costAdditionOfLastVar, costRemovalOfLastVar;
	protected IntDomainVar[] ca, sk;

	public MarketSelector(TPP data, CPSolver solver, IntDomainVar[] yi, IntDomainVar[] ca, IntDomainVar[] sk) {
		super(solver, yi);
		this.ca = ca;
		this.sk = sk;
		this.data = data;
		sureshops = new int[data.getNbMag()];
		costAdditionOfLastVar = 0;
		costRemovalOfLastVar = 0;
		markets = new HashMap<IntDomainVar, Integer>();
		for (int i=0 ; i<yi.length ; i++) {
			markets.put(yi[i],i);
		}
	}

	public int getMarketFromVar(IntDomainVar v) {
		return markets.get(v);
	}

	public int getCostAdditionOfLastVar() {
		return costAdditionOfLastVar;
	}

	public int getCostRemovalOfLastVar() {
		return costRemovalOfLastVar;
	}

	public IntDomainVar selectVar() {
		countNbYiToOne();
		// Starting at -1 lets a market with score 0 still be chosen; on equal scores the earliest
		// index is kept.
		int costBestY = -1;
		int bestVar = -1;
		for (int i=0 ; i<vars.length ; i++) {
			IntDomainVar y = vars[i];
			if(!y.isInstantiated()) {
				int costOfAddingY = estimateCostOfAddition(i);
				int costOfRemovalY = estimateCostOfRemoval(i);
				int costOfYi = costOfAddingY + costOfRemovalY;
				if (costOfYi>costBestY) {
					costBestY = costOfYi;
					costAdditionOfLastVar = costOfAddingY;
					costRemovalOfLastVar = costOfRemovalY;
					bestVar = i;
				}
			}
		}
		if (bestVar == -1) {
			return null;
		}
		return vars[bestVar];
	}

	/**
	 * Only the first nbToOne entries of sureshops are passed, so countNbYiToOne must run first, as
	 * selectVar does.
	 */
	public final int estimateCostOfAddition(int market) {
		return data.getBestInsertionCost(market, Arrays.copyOf(sureshops, nbToOne));
	}

	/**
	 * For each product where this market is currently the cheapest, adds the gap up to the next
	 * cheapest shop still in that product's domain. For example, a price of 10 here and 14
	 * elsewhere adds 4.
	 */
	public int estimateCostOfRemoval(int market) {
		int increaseOfMinimumOfBuyingCost = 0;
		BipartiteSet bset = data.getProductsInShop(market);

		for (int j=0 ; j<bset.size() ; j++){
			int p = bset.list[j];
			int currentBestBuyingPrice = ca[p].getInf();
			if (data.getSBPriceTimesQte(p,market)==currentBestBuyingPrice) {
				int nextMin = Integer.MAX_VALUE;
				DisposableIntIterator iter = sk[p].getDomain().getIterator();
				while (iter.hasNext()) {
					int potshop = iter.next();
					if (potshop != market) {
						if (nextMin > data.getSBPriceTimesQte(p, potshop))
							nextMin = data.getSBPriceTimesQte(p, potshop);
					}
				}
				increaseOfMinimumOfBuyingCost += nextMin-currentBestBuyingPrice;
			}
		}
		return increaseOfMinimumOfBuyingCost;
	}

	/**
	 * Refills the front of sureshops; entries past nbToOne may hold old indices, and they are
	 * never read.
	 */
	public void countNbYiToOne(){
    	nbToOne=0;
    	int cpt=0;
    	for (int i = 0; i < vars.length; i++){
    		if (vars[i].isInstantiatedTo(1)){
    			sureshops[cpt++]=i;
    			nbToOne++;
    		}
    	}
    }

}
