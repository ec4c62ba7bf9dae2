/*
 * Picks a value for a product variable: the shop in its current domain with the lowest
 * data.getSBPrice. It finds the product's index through a map built from the array given to the
 * constructor.
 */
package tpp.cpmodel.heuristics;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.HashMap;
import java.util.LinkedList;

import tpp.TPP;

/*
 * selects the shops in order to have the cheapest prices for each product
 */

public class ShopSelector implements ValSelector<IntDomainVar> {

	protected TPP data;
	protected HashMap<IntDomainVar, Integer> prods;
	protected IntDomainVar[] yi;
	protected LinkedList<Integer> notAlreadyOpenShop;

	public ShopSelector(TPP data, IntDomainVar[] products, IntDomainVar[] yi) {
		this.data = data;
		this.yi = yi;
		prods = new HashMap<IntDomainVar, Integer>();
		for (int i=0 ; i<products.length ; i++) {
			prods.put(products[i],i);
		}
		notAlreadyOpenShop = new LinkedList<Integer>();
	}

	/**
	 * Fills notAlreadyOpenShop with the indices of markets not yet instantiated.
	 */
	public void computeNotAlreadyOpenShop(){
		notAlreadyOpenShop.clear();
		for (int i=0; i<yi.length; i++){
			if (!yi[i].isInstantiated()) {
				notAlreadyOpenShop.add(i);
			}
		}
	}
	

	public int getBestVal(IntDomainVar x) {
		// x must be one of the product variables given to the constructor; otherwise get returns
		// null and unboxing it throws.
		int produit = prods.get(x);
		int bestCostShop = Integer.MAX_VALUE;
		int bestShop = -1;
		DisposableIntIterator domainit = x.getDomain().getIterator();
		while (domainit.hasNext()){
			int shop= domainit.next();
			int cost = data.getSBPrice(produit,shop);
			// The strict comparison keeps the first shop reached at the lowest price. For example,
			// prices 5, 3 and 3 for shops 0, 1 and 2 give shop 1. An empty domain gives -1.
			if (cost<bestCostShop) {
				bestShop = shop;
				bestCostShop = cost;
			}
		}
		domainit.dispose();
		return bestShop;
	}

}
