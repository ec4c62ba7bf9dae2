package tpp.pmedian;

import java.util.Arrays;
import java.util.Comparator;

import tpp.TPP;
import tpp.tools.ParseurLaporte;

/**
 * Lagrangian relaxation of the p-median model: the product assignment constraints are dualized
 * and the sub problem opens the most beneficial markets, within the bound on the number of visits.
 */
public class PMEDLagrangianSolver1 extends PMEDLagrangianSolver
{

	/**
	 * Filtering is on by default; the three-argument constructor also sets the same step
	 * parameters.
	 */
	public PMEDLagrangianSolver1(int ubNVisit, TPP data)
	{
		this(ubNVisit, data, true);
		initParamsLR();
	}

	public PMEDLagrangianSolver1(int ubNVisit, TPP data, boolean LRFiltering)
	{
		super(ubNVisit, data, LRFiltering);
		initParamsLR();
	}
	
	/**
	 * Overrides the base defaults (1000 iterations, RO 0.90). The step after iteration k is
	 * L0*RO^k, so with 0.99 it is still about 36600 after 100 iterations.
	 */
	public void initParamsLR()
	{
		MAXBOUNDITER = 10000;
		L0 = 100000;
		RO = 0.99;
	}
	
	/**
	 * Order matters: the fixed part, then the open markets (which set nbExistingYiToOne), then the
	 * undecided ones. Filtering last, because it reads benefitMarket and sortedMarkets from this
	 * call.
	 */
	@Override
	public void solveSubProblem()
	{
		resetSubProblem();
		computeFixedPartOfLB();
		computeKnownBenefitOfMarkets();
		// Undecided markets are only considered while the visit bound leaves a free slot.
		if(ubNvisit > nbExistingYiToOne)
			computeBenefitOfUndecidedMarkets();
		// D_PREC keeps rounding noise from pushing the bound up by one: 100.0004 - 0.001 gives 101
		// after ceil only if the true value exceeds 100.001.
		newLB = (int) Math.ceil(fixedPartOfLowerBound - variablePartOfLowerBound - D_PREC);
		
		if(LRFiltering) 
		{
			collectImpossibleValues(); 
			collectMandatoryValues();
		}
	}
	
	/**
	 * Open markets always count, even with a negative total, because they are already open. Fixed
	 * products count in full; undecided products count only for a positive reduced benefit.
	 */
	public void computeKnownBenefitOfMarkets()
	{
		nbExistingYiToOne = fixedYiToOne.size();
		// for each market already open
		for(int i = 0 ; i < fixedYiToOne.size(); i++)
		{
			int mag = fixedYiToOne.get(i);
			// benefitMarket is reused across iterations, so each entry is reset before summing.
			benefitMarket[mag] = 0;
			// for all its existing products add the revenue
			for(int k = 0; k < fixedProds[mag].size();k++)
			{
				int prod = fixedProds[mag].get(k);
				benefitMarket[mag] += (lambda[prod]-data.getSBPriceTimesQte(prod, mag) );
				// mark product as supplied by mag
				solutionLS[prod].add(mag);
			}
			// for all products which could be open by the market mag
			for(int k = 0; k < unknownProds[mag].size();k++)
			{
				int prod = unknownProds[mag].get(k);
				double benef= lambda[prod]-data.getSBPriceTimesQte(prod, mag) ;

				// a benefit is contributed only if lambda is greater than the sb price
				if(benef > 0)
				{
					benefitMarket[mag] += benef;
					// mark product as supplied by mag
					solutionLS[prod].add(mag);
				}
			}
			variablePartOfLowerBound += benefitMarket[mag];
		}
	}
	
	/**
	 * Takes at most ubNvisit - nbExistingYiToOne undecided markets with positive benefit, best
	 * first. Example: bound 15, 12 open, benefits 9, 4, 0, -2 gives 9 and 4 only.
	 */
	public void computeBenefitOfUndecidedMarkets()
	{
		// for each undecided market, compute the profit achievable
		for(int i = 0 ; i < unknownYi.size(); i++)
		{
			int mag = unknownYi.get(i);
			benefitMarket[mag] = 0;
			// for all products which could be open by the market mag
			for(int k = 0; k < unknownProds[mag].size();k++)
			{
				int prod = unknownProds[mag].get(k);
					// a benefit is contributed only if lambda is greater than the sb price
					double benef= lambda[prod]-data.getSBPriceTimesQte(prod, mag) ;
					if(benef > 0)
					{
						benefitMarket[mag]+= benef;
					}
			}
		}
		if(unknownYi.size()>0)
		{
			sortMarkets();
			int newlowerboundOnNvisit = nbExistingYiToOne;
			// computes the ubNVisit-nbExistingYiToOne most benefitials markets.
			for(int i = 0; i < Math.min(ubNvisit - nbExistingYiToOne, sortedMarkets.length); i++)
			{
				// the markets are sorted by decreasing benefit
				int mag = sortedMarkets[i];
				if(benefitMarket[mag] > 0)
				{
					// Tested before this market's benefit is added: if the bound is still above
					// bestUB without it, one more visit is counted as needed.
					if(fixedPartOfLowerBound-variablePartOfLowerBound-D_PREC> bestUB)
						newlowerboundOnNvisit++;
					variablePartOfLowerBound+= benefitMarket[mag];
					for(int k = 0; k<unknownProds[mag].size();k++)
					{
						int prod = unknownProds[mag].get(k);
						double benef= lambda[prod]-data.getSBPriceTimesQte(prod, mag) ;
						if(benef > 0)
						{
							solutionLS[prod].add( mag);
						}
					}
				}
			}
			// The bound on visits only grows across iterations.
			bestLowerBoundOnNvisit = Math.max(bestLowerBoundOnNvisit, newlowerboundOnNvisit);
		}
		
	}


	/**
	 * Sorts the unknown market index by decreasing benefit for opening them.
	 * If the number of unknown market is big, Arrays.sort is used.
	 * Otherwise, an insertion sort is conducted.
	 */
	public final void sortMarkets()
	{
		// Both branches keep ties in the order of unknownYi: Arrays.sort on objects is stable, and
		// the insertion sort moves only on strict >.
		sortedMarkets = new int[unknownYi.size()];
		
		if(unknownYi.size() > 500)
		{
			Integer[] sMarkets=new Integer[unknownYi.size()];
			
			for(int i = 0; i < unknownYi.size(); i++)
				sMarkets[i] = unknownYi.get(i);

			Arrays.sort(sMarkets,new MarketComparator());

			for(int i = 0; i < unknownYi.size(); i++)
				sortedMarkets[i] = sMarkets[i];
		}
		
		else 
		{
			sortedMarkets = new int[unknownYi.size()];
			// Only the first size() entries of the backing list are meaningful.
			System.arraycopy(unknownYi.list, 0, sortedMarkets, 0, unknownYi.size());
			triInsertion(sortedMarkets);
		}
	}

	public class MarketComparator implements Comparator<Integer>
	{	
		@Override
		public int compare(Integer o1, Integer o2)
		{		
			double benef1=benefitMarket[o1];
			double benef2=benefitMarket[o2];
			if (benef1>benef2)	return -1;
			else if (benef1<benef2)	return 1;
			else	return 0;
		}	
		@Override
		public boolean equals(Object obj) {
			return false;
		}	
	}
	
	public void triInsertion(int[] tab)
	{
		int taille = tab.length;
		for(int i = 1; i < taille; i++)
		{
			int k = i;
			// Saved because shifting overwrites tab[i].
			int tabi = tab[i];
			double val = benefitMarket[tab[i]];
			while(k >= 1 && val > benefitMarket[tab[k-1]])
			{
				tab[k] = tab[k-1];
				k--;
			}
			tab[k] = tabi;
		}

	}
	

	/**
	 * Forcing prod at mag means mag replaces the weakest chosen slot, and any cost above lambda is
	 * added. Example: lb 100, weakest 5, mag 2, bestUB 104, cost 10, lambda 8 gives 103 + 2 = 105,
	 * so the pair is marked.
	 */
	public void collectImpossibleValues()
	{
		// The weakest chosen slot must be an index of sortedMarkets, so a free slot must be left.
		if(unknownYi.size()>0 && ubNvisit > nbExistingYiToOne && (ubNvisit - nbExistingYiToOne - 1 < sortedMarkets.length))
		{

			double lb= (fixedPartOfLowerBound-variablePartOfLowerBound-D_PREC);

			// lbcompensated: one part of lb always needs to be paid
			//   take the worst but beneficial market index
			int worstButBeneficialMarketIdx = sortedMarkets[ubNvisit - nbExistingYiToOne - 1]; 
			// for all the products that can be possibly satisfied by an undecided market
			for(int i = 0 ; i < unknownYi.size(); i++)
			{
				int mag = unknownYi.get(i);
				// a supplementary markets must be open instead of mag
				double lbcompensated = lb + benefitMarket[worstButBeneficialMarketIdx] - benefitMarket[mag];
				
				for(int k = 0; k < unknownProds[mag].size();k++)
				{				
					int prod = unknownProds[mag].get(k);
					// skip pairs already deduced
					if(!lagrangianDeductions[prod].get(mag))
					{
						// a pos contrib is compensated by the benefit of lambda. A neg contrib [to fix the product price
						// maximized at lambda] is not counted
						double contrib = data.getSBPriceTimesQte(prod, mag) - lambda[prod];  
						double finallb = lbcompensated + ( contrib > 0 ? contrib: 0); 						
						if(finallb > bestUB)
						{
							lagrangianDeductionsList.add(preComputedAllPairs[prod][mag]);
							lagrangianDeductions[prod].set(mag);
						}
					}
				}
			}			
		}	
		
	}
	
	
	/**
	 * A chosen market is mandatory if replacing it by the first unchosen one lifts the bound above
	 * bestUB. Example: lb 100, benefit 7, next 2, bestUB 104 gives 105.
	 */
	public void collectMandatoryValues()
	{
		// A next-best market exists only when undecided markets outnumber free slots, and no more
		// markets are open than the visit bound allows.
		if(ubNvisit >= nbExistingYiToOne && ubNvisit - nbExistingYiToOne < sortedMarkets.length)
		{
			double lb = (fixedPartOfLowerBound-variablePartOfLowerBound-D_PREC);
			int nextBestMarketIdx = sortedMarkets[ubNvisit - nbExistingYiToOne]; 
			
			// computes the ubNVisit-nbExistingYiToOne most benefitials markets.
			for(int i = 0 ; i < Math.min(ubNvisit - nbExistingYiToOne, sortedMarkets.length); i++)
			{
				int mag = sortedMarkets[i]; 

				if(benefitMarket[mag] > 0 && !lagrangianMandatoryMarkets.contain(mag))
				{
					// mag replaced by the next best market
					double lbcompensated = lb + benefitMarket[mag] - benefitMarket[nextBestMarketIdx];
					if(lbcompensated> bestUB)
						lagrangianMandatoryMarkets.add(mag);
				}
			}
			
		}
			
	}
	

	
	
	/**
	 * Main function
	 * @param args
	 */
	public static void main(String[] args)
	{
		ParseurLaporte p = new ParseurLaporte("./data/Clase1/Singh33_2.33.50.1.500.tpp" , 0);
		
		// Parseur pour des données au format Laporte
		TPP data = p.parse();

		// Resolution du problème par un PLNE
		PMEDLinearSolver solverLP = new PMEDLinearSolver(data,true,15);
		solverLP.buildLP();
		solverLP.solve();
		System.out.println(solverLP.getOptVal() + " " );
		
		// Same visit bound 15 as the LP above, so the two bounds compare.
		PMEDLagrangianSolver1 solverLR = new PMEDLagrangianSolver1(15, data);
		SurGradientAlgo.debugLag = false;
		solverLR.everythingIsUnknown();
		solverLR.lagrangianRelaxation();
		System.out.println(solverLR.iter + " "  + solverLR.newLB + " " + solverLR.getTime());
		

		
	}

}
