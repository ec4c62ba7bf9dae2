package tpp.pmedian;

import tpp.TPP;
import tpp.tools.ParseurLaporte;

/**
 * The visit limit is dualized as well, with multiplier lambda[nbProd]. LR filtering is disabled.
 */
public class PMEDLagrangianSolver2 extends PMEDLagrangianSolver
{
	
	public PMEDLagrangianSolver2(int ubNVisit, TPP data)
	{
		super(ubNVisit, data,false);
		MAXBOUNDITER = 100000;
		L0 = 1000000;
		RO = 0.999;
	}
	
	
	@Override
	public void computeFixedPartOfLB()
	{
		// ubNvisit * multiplier of the visit constraint
	    fixedPartOfLowerBound = lambda[data.getNbProd()]*ubNvisit;
		// sum of the product multipliers
		for(int k = 0; k < data.getNbProd() ; k++)
			fixedPartOfLowerBound += lambda[k];
		
	}
	
	@Override
	public void initSurGradient() 
	{
		// Runs from the base constructor, so it may rely only on nbLambda. The extra slot holds
		// the visit multiplier.
		lambda = new double[nbLambda+1];
		initlambda = new double[nbLambda+1];
	}
	
	@Override
	public void solveSubProblem()
	{
		resetSubProblem();
		computeFixedPartOfLB();
		computeKnownBenefitOfMarkets();
		// No visit bound here: every market with positive benefit is opened.
		computeBenefitOfUndecidedMarkets();
		
		newLB = (int) Math.ceil(fixedPartOfLowerBound - variablePartOfLowerBound - D_PREC);
	}
	
	public void computeKnownBenefitOfMarkets()
	{
		nbExistingYiToOne= fixedYiToOne.size();
		// for each market already open
		for(int i = 0 ; i < fixedYiToOne.size(); i++)
		{
			int mag = fixedYiToOne.get(i);
			// initial benefit is the multiplier of the visit constraint
			benefitMarket[mag] = lambda[data.getNbProd()];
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
	
	public void computeBenefitOfUndecidedMarkets()
	{
		// for each undecided market, compute the profit achievable
		for(int i = 0 ; i < unknownYi.size(); i++)
		{
			int mag = unknownYi.get(i);
			benefitMarket[mag] = lambda[data.getNbProd()];
			// for all products wich could be open by the market mag
			for(int k = 0; k < unknownProds[mag].size();k++)
			{
				int prod = unknownProds[mag].get(k);
				double benef= lambda[prod]-data.getSBPriceTimesQte(prod, mag) ;
				if(benef > 0)
					benefitMarket[mag] += benef;
			}
			if(benefitMarket[mag]> 0)
			{
				variablePartOfLowerBound += benefitMarket[mag];
				// Counts opened markets; updateLambda uses this as the visit subgradient.
				nbExistingYiToOne++;
				for(int k = 0; k<unknownProds[mag].size();k++)
				{
					int prod = unknownProds[mag].get(k);
					double benef= lambda[prod]-data.getSBPriceTimesQte(prod, mag);
					if(benef > 0)
					{
						solutionLS[prod].add( mag);
					}
				}
			}
		}
		
	}


	
	@Override
	public void updateLambda()
	{
		super.updateLambda();
		// Subgradient ubNvisit - opened. With 18 opened, bound 15 and Lk 0.5, the multiplier drops
		// by 1.5, making markets less attractive. It never rises above 0, as the visit limit is an
		// upper bound.
		double newLambda = Math.min(0.0, lambda[data.getNbProd()] + (ubNvisit - nbExistingYiToOne) * Lk); 
		if((Math.abs(lambda[data.getNbProd()]-newLambda)) >= D_PREC)
		{
			lambda[data.getNbProd()] = newLambda;
			hasLambdaChanged = true;
		}
	}
	
	@Override
	public boolean end()
	{
		// The plateau stop applies only once a positive bound has been found.
		return (iter >= MAXBOUNDITER || bestLB > bestUB|| (iterOnPlateau >= maxIterOnAPlateau && bestLB > 0));
	}
	

	
	
	/**
	 * Main function
	 * @param args
	 */
	public static void main(String[] args)
	{
		ParseurLaporte p = new ParseurLaporte("./data/Clase3/EEuclideo.200.200.3.tpp" , 0);
		
		// Parseur pour des données au format Laporte
		TPP data = p.parse();

		
		PMEDLagrangianSolver2 solverLR = new PMEDLagrangianSolver2(15, data);
		SurGradientAlgo.debugLag = true;
		solverLR.resetPartialStateData();
		solverLR.everythingIsUnknown();
		solverLR.lagrangianRelaxation();
		System.out.println(solverLR.iter + " "  + solverLR.newLB + " " + solverLR.getTime());
		
	}

}
