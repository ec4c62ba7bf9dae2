/*
 * Tightens a lower bound on Ca and prunes product and market variables using a Lagrangian
 * relaxation run over market variables yi, product variables sk and per-product variables ca. The
 * constructor splits the flat variable array in a fixed order, builds the relaxation and linear
 * solvers, and creates one backtrackable value per relaxation multiplier. Every wake-up goes to
 * propagate, which first runs two cheap tests. Only when both show that the upper bound of Nvisit
 * is below what the current state needs does it run the relaxation. The relaxation starts from the
 * stored multipliers, and its results raise Ca and Nvisit, remove shops and force markets to 1.
 */
package tpp.cpmodel.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateDouble;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tpp.TPP;
import tpp.pmedian.FilteredPair;
import tpp.pmedian.PMEDLagrangianSolver;
import tpp.pmedian.PMEDLagrangianSolver1;
import tpp.pmedian.PMEDLinearSolver;
import tpp.tools.algo.BipartiteSet;

public class PMEDLagrangianConstraint extends AbstractLargeIntSConstraint {

   protected boolean LRFiltering; // is Lagrangian filtering activated or not?

   protected TPP data; // the P-Med
   protected IntDomainVar[] yi, sk, ca; // the bounded constrained variables
   protected IntDomainVar Nvisit, Ca, Ct, cost; // the other CSP variables

   protected PMEDLagrangianSolver solverLR;
   protected PMEDLinearSolver solverLP;

   /**
    * Shared by every instance: it adds up the relaxation iterations of all runs.
    */
   public static int sumIterations = 0;

   // The Lagrangian multipliers
   public IStateDouble[] optimalLambdas;

   /**
    * Solver environment used to create the multipliers, so that their values are restored on
    * backtrack.
    */
   protected IEnvironment environment;

   /**
    * vars must hold nbMag market variables, then nbProd sk, then nbProd ca, then Nvisit, Ca, Ct
    * and cost. For example, 3 markets and 2 products give yi at 0-2, sk at 3-4, ca at 5-6, Nvisit
    * at 7, Ca at 8, Ct at 9 and cost at 10.
    */
   public PMEDLagrangianConstraint(IEnvironment environment, IntDomainVar vars[], TPP data, boolean LRFiltering) {
      super(vars);
      this.LRFiltering = LRFiltering;
      this.data = data;

      // collect data for quick access
      yi = new IntDomainVar[data.getNbMag()];
      sk = new IntDomainVar[data.getNbProd()];
      ca = new IntDomainVar[data.getNbProd()];
      int cpt = 0;
      for (int i = 0 ; i < data.getNbMag() ; i++)
         yi[i] = vars[cpt++];
      for (int i = 0 ; i < data.getNbProd() ; i++)
         sk[i] = vars[cpt++];
      for (int i = 0 ; i < data.getNbProd() ; i++)
         ca[i] = vars[cpt++];
      Nvisit = vars[cpt++];
      Ca = vars[cpt++];
      Ct = vars[cpt++];
      cost = vars[cpt];
      // Must come after Nvisit is assigned, because it reads Nvisit's upper bound, and before
      // initRestorableData, which sizes the multiplier array from solverLR.
      makePMEDLagSolver();
      solverLP = new PMEDLinearSolver(data, true, Nvisit.getSup());
      // Set before initRestorableData, which creates the stored values through this environment.
      this.environment = environment;
      initRestorableData();
   }

   public void makePMEDLagSolver() {
	  solverLR = new PMEDLagrangianSolver1(Nvisit.getSup(), data, LRFiltering);
   }


   public void initRestorableData() {
      optimalLambdas = new IStateDouble[solverLR.getNbLambda()];
      for (int i = 0 ; i < optimalLambdas.length ; i++){
         // Every multiplier starts at 0; being stored, its value reverts to the one saved at a
         // search state when the search backtracks to it.
         optimalLambdas[i] = environment.makeFloat(0);
      }
   }

   public int getFilteredEventMask(int idx) {
      // markets and products use a different event mask than the remaining variables
      if (idx < data.getNbMag() + data.getNbProd())
         return 8;
      return 11;
   }

   /**
    * Only instantiation of a market variable triggers propagation; instantiation events on the
    * other variables do nothing here.
    */
   public void awakeOnInst(int idx) throws ContradictionException {
      if (idx < data.getNbMag())
         constAwake(false);
   }

   public void awakeOnRem(int varIdx, int val) throws ContradictionException {
	  constAwake(false);
      throw new Error("REM SHOULD NOT BE CALLED");
   }

   public void awakeOnSup(int varIdx) throws ContradictionException {
      constAwake(false);
   }

   public void awakeOnInf(int varIdx) throws ContradictionException {
      constAwake(false);
   }

   public void awake() throws ContradictionException {
      constAwake(false);
   }


   public void propagate() throws ContradictionException {
      if(precondition1() && precondition2()){  // check if it is worth running the Lagrangian relaxation
    	  // Ca's current upper bound is passed as the best known upper bound to the relaxation.
    	  int lb1 = getLowerBoundByLR(Ca.getSup());
    	  sumIterations += solverLR.getNbIter();
    	  // Raising Ca above its upper bound throws a ContradictionException, which makes this
    	  // branch fail.
    	  Ca.updateInf(lb1, this, false);
    	  // Both the shop removals and the mandatory markets come from the same relaxation run
    	  // just made, so they must follow getLowerBoundByLR.
    	  filterImpossibleShops();
    	  enforceMandatoryMarkets();
    	  Nvisit.updateInf(solverLR.getBestLowerBoundOnNvisit(), this, false);
      }
   }

   /**
    * Counts markets not fixed to 0. If Nvisit's upper bound is at least that count, the visit
    * limit cuts nothing and the relaxation is skipped. For example, an upper bound of 2 with 5
    * open markets returns true.
    */
   public boolean precondition1() {
      int nbUnknownMag = 0;
	  for(int i=0 ; i<data.getNbMag() ; i++)
         if(!yi[i].isInstantiatedTo(0))
           nbUnknownMag++;
	  return Nvisit.getSup() < nbUnknownMag;
   }

   public boolean precondition2() {
	  int hittingSetOnMinPrices=0;

      /* Hitting set on min prices */
      // a product covers a shop m if m corresponds to one of min prices
      // we have to choose the minimum number of shops such that each product is covered by
      // at least one shop

      LinkedList<BitSet> shopcovering = buildHittingSetProblems();

      // Greedy cover: each round takes the shop covering the most products still uncovered and
      // counts it. For example, shop sets {0,1}, {1,2} and {2} take {0,1}, leave {2} and {2}, then
      // take {2}, giving a count of 2.
      while (!shopcovering.isEmpty()){
			BitSet largest = this.getMaxCardShop(shopcovering);
			hittingSetOnMinPrices++;
			// remove the bitset containing the shop, and remove the shop in each remaining bitset
			Iterator<BitSet> it = shopcovering.iterator();
			while(it.hasNext()){
				BitSet b = it.next();
				// An identity test, so only the chosen set is dropped, even when another set has
				// the same contents.
				if (b==largest)
					it.remove();
				else{
					// Works on a copy so that largest stays intact for the other sets; the xor
					// then clears from b exactly the products that largest covers.
					BitSet bclone = (BitSet)b.clone();
					bclone.and(largest);
					b.xor(bclone);
					if(b.cardinality()==0)
						it.remove();
				}
			}
		}

        return Nvisit.getSup() < hittingSetOnMinPrices;
   }

   /**
    * For each market not fixed to 0, collects the products that the market can still serve at a
    * price times quantity equal to ca's current lower bound, which is the cheapest price left.
    * Markets with no such product add no set.
    */
   public LinkedList<BitSet> buildHittingSetProblems() {

		LinkedList<BitSet> shopcovering = new LinkedList<BitSet>();

		for (int i=0 ; i<data.getNbMag() ; i++){

			if (!yi[i].isInstantiatedTo(0)) {
				BitSet b = new BitSet();
				BipartiteSet listOfProds = data.getProductsInShop(i);
				for (int j=0 ; j<listOfProds.size() ; j++) {
					int prod = listOfProds.list[j];
                   if(!sk[prod].canBeInstantiatedTo(i))
                      continue;
					int mincost = ca[prod].getInf();
					if (data.getSBPriceTimesQte(prod,i)==mincost)
						b.set(prod);
				}
				if (b.cardinality()>0)
					shopcovering.add(b);
			}
		}
		return shopcovering;
	}

	/**
	 * Needs a non-empty list, since it calls next before any check. The strict comparison keeps
	 * the earliest set among those of equal maximum size.
	 */
	public BitSet getMaxCardShop(LinkedList<BitSet> shopcovering) {
		Iterator<BitSet> it = shopcovering.iterator();
		BitSet best = it.next();
		int cardbest = best.cardinality();
		while (it.hasNext()){
			BitSet bset = it.next();
			if (cardbest < bset.cardinality()) {
				best = bset;
				cardbest = best.cardinality();
			}
		}
		return best;
	}

   /**
    * Computes the lower bound of the Lagrangian relaxation solver
    * @return the lower bound computed by the Lagrangian relaxation heuristic
    */
   public int getLowerBoundByLR(int bestUB) {
      // Lambdas initialization
      for(int i=0 ; i<optimalLambdas.length ; i++)
      	solverLR.setInitLambda(i, optimalLambdas[i].get());

      // Global state data initialization
      solverLR.setUbNVisit(Nvisit.getSup());
      // The multipliers are loaded from the stored values just above and written back after the
      // run, so each run starts from the last ones saved at this point of the search.
      solverLR.setBestUB(bestUB);

      // Partial state data initialization
      setCurrentStateInLRSolver();

      // Resolution
      solverLR.lagrangianRelaxation();

      // Update optimal lambdas
      for(int i=0 ; i<optimalLambdas.length ; i++)
      	optimalLambdas[i].set(solverLR.getLambda(i));

      // return new lower bound
      return solverLR.getNewLB();
   }

   /**
    * Resets the solver's partial state, then marks markets fixed to 1 as fixed and open markets as
    * unknown; markets fixed to 0 are not passed on. Each product is given either its fixed shop or
    * every shop still in its domain.
    */
   public void setCurrentStateInLRSolver() {
      // sets the partial data which depends of the current choco propagation
	  // (instantiated, removed or still remaining markets/products...)

      solverLR.resetPartialStateData();

      // markets
      for(int i=0 ; i<data.getNbMag() ; i++){
         if(yi[i].isInstantiated()) {
            if(yi[i].getVal() == 1)
               solverLR.setFixedYi(i);
         } else
            solverLR.setUnknownYi(i);
      }

      // products
      for(int j=0 ; j<data.getNbProd() ; j++){
         if(sk[j].isInstantiated())
            solverLR.setFixedXki(j, sk[j].getVal());
         else {
        	DisposableIntIterator iter = sk[j].getDomain().getIterator();
        	while(iter.hasNext()){
        	  int val = iter.next();
        	  solverLR.setUnknownXki(j, val);
        	}
        	iter.dispose();
         }
      }
   }


   /**
    * Rebuilds the LP on every call before loading the current state. The cast truncates the
    * optimum, so 12.7 becomes 12.
    */
   public int getLowerBoundByLP() {
      solverLP.setUbNVisit(Nvisit.getSup());
      solverLP.buildLP();
      setCurrentStateInLPSolver();
      solverLP.solve();
      return (int)solverLP.getOptVal();
   }


   /**
    * Markets get their fixed value, or -1 when open; every market-product pair gets a code from
    * the sk domain.
    */
   public void setCurrentStateInLPSolver() {
      for(int i=0 ; i<data.getNbMag() ; i++){
         if(yi[i].isInstantiated())
         	solverLP.setExistingYi(yi[i].getVal(), i); // (instantiated)
         else solverLP.setExistingYi(-1, i); // (removed or still remaining)
         for(int j=0 ; j<data.getNbProd() ; j++){
            if(!sk[j].canBeInstantiatedTo(i))
               solverLP.setExistingXki(0, j, i); // 0: impossible, no var
            else if(sk[j].isInstantiatedTo(i))
               solverLP.setExistingXki(1, j, i); // 1: assigned, no var
            else solverLP.setExistingXki(-1, j, i); // -1: not assigned, var to fix
         }
      }
   }

   /**
    * The product index is offset by nbMag because the sk variables follow the markets in vars;
    * each pair removes that market from the product's domain.
    */
   public void filterImpossibleShops() throws ContradictionException {
      LinkedList<FilteredPair> deducs = solverLR.getLagrangianDeductions();
		for (FilteredPair fp : deducs)
      	vars[data.getNbMag()+fp.getProduit()].removeVal(fp.getMag(), this, false);
   }

   /**
    * Market indices map directly onto vars, since the market variables fill its first nbMag slots.
    */
   public void enforceMandatoryMarkets() throws ContradictionException {
	   BipartiteSet mandatMarkets = solverLR.getMandatoryMarkets();
	   for (int i=0 ; i<mandatMarkets.size() ; i++){
		   int ma = mandatMarkets.list[i];
		   vars[ma].instantiate(1, this, false);
	   }
   }

   /**
    * Expects parameters to be a List with the TPP at index 0 and a Boolean filtering flag at index
    * 1; for any solver other than a CPSolver it returns null.
    */
   public static class PMEDLagrangianManager extends IntConstraintManager {
      public SConstraint makeConstraint(Solver solver, IntegerVariable[] variables, Object parameters, List<String> options) {
         TPP data = (TPP)((List) parameters).get(0);
         Boolean filter = (Boolean)((List) parameters).get(1);
         if (solver instanceof CPSolver) {
            return new PMEDLagrangianConstraint(solver.getEnvironment(), solver.getVar(variables), data, filter.booleanValue());
         }
         return null;
      }
   }


}
