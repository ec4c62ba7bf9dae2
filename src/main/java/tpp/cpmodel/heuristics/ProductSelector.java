/*
 * Picks the next product variable. It gathers the open products of smallest domain size, then
 * returns the one whose first domain value, read as a shop, gives the highest data.getSBPrice. It
 * returns null when every product is instantiated.
 */
package tpp.cpmodel.heuristics;

import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.search.integer.IntHeuristicIntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.LinkedList;

import tpp.TPP;

/*
 * Among the products with the smallest domain, select the one whose first possible shop has the highest price
 */
public class ProductSelector extends IntHeuristicIntVarSelector {

	protected TPP data;
	protected LinkedList<Integer> ties;

	public ProductSelector(TPP data, CPSolver solver, IntDomainVar[] products) {
		super(solver, products);
		this.data = data;
		ties = new LinkedList<Integer>();
	}

	public int getHeuristic(IntDomainVar v){
      return v.getDomainSize();
   }


   public void selectTiedProducts(){
		// ties is cleared whenever a smaller size appears, so it holds only products of the
		// current minimum. For example, sizes 3, 2 and 2 give ties {1, 2}.
		ties.clear();
		int minValue = Integer.MAX_VALUE - 1;
		for (int prod=0 ; prod<vars.length ; prod++){
			if (!vars[prod].isInstantiated()){
				int val = vars[prod].getDomainSize();
				if (val<minValue) {
					ties.clear();
					ties.add(prod);
					minValue = val;
				}
				else if (val==minValue)
					ties.add(prod);
			}
		}
   }

   public IntDomainVar selectVar(){
      selectTiedProducts();
      // Starting at -1 lets the first tied product win even at price 0; on equal prices the
      // earliest product in ties is kept.
      double cost = -1;
      IntDomainVar mostExpensiveProduct = null;
		for (int prodidx : ties){
         double vcost = 0;
         IntDomainVar v = vars[prodidx];
         DisposableIntIterator it = v.getDomain().getIterator();
         if (it.hasNext()){
            int mag = it.next();
            vcost += data.getSBPrice(prodidx, mag);
         }
         if (vcost > cost)
         {
            mostExpensiveProduct = v;
            cost = vcost;
         }
      }
      return mostExpensiveProduct;
   }


}
