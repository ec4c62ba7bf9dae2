package tpp.pmedian;

import tpp.TPP;
import tpp.tools.ParseurLaporte;
import tpp.tools.algo.BipartiteSet;

/**
 * Lagrangian relaxation for NVALUE: open as few markets as possible so that every product is
 * bought somewhere. There is one multiplier per product on its covering constraint.
 */
public class NVALUELagrangianSolver extends PMEDLagrangianSolver {
	
	protected BipartiteSet tempProds;// intermediate data

	public NVALUELagrangianSolver(int ubNVisit, TPP data) {
		super(ubNVisit, data, true);
		initParamsLR();
	}
	
	public NVALUELagrangianSolver(int ubNVisit, TPP data, boolean LRFiltering) {
		super(ubNVisit, data, LRFiltering);
		initParamsLR();
	}
	
	public void initParamsLR(){
		MAXBOUNDITER = 30000;
		L0 = 1.0e6;
		RO = 0.995;
		// Scratch set for the products counted in one undecided market's benefit.
		tempProds=new BipartiteSet(data.getNbProd());
	}
	
	public void initSafeConvergenceParamsLR() {
		MAXBOUNDITER = 30000;
		L0 = 1.0e6;
		RO = 0.995;
		tempProds=new BipartiteSet(data.getNbProd());
	}

	@Override
	public void solveSubProblem() {

		this.resetSubProblem();

		computeFixedPartOfLB();

		computeKnownBenefitOfMarkets();

		computeBenefitOfUndecidedMarkets();

		// Subtracting D_PREC keeps rounding noise just above an integer from raising the bound.
		// With a sum of 3.0000001 and D_PREC above 1e-7, newLB is 3.
		this.newLB = (int) Math
				.ceil(this.fixedPartOfLowerBound
						+ this.variablePartOfLowerBound - D_PREC);

		if (this.LRFiltering) {// collect data for reduced-cost filtering
			collectImpossibleValues();
		}

	}
	
	public void computeKnownBenefitOfMarkets(){
		// Markets fixed open always count toward the bound, whatever the sign of their benefit.
		nbExistingYiToOne = fixedYiToOne.size();
		for (int i = 0; i < fixedYiToOne.size(); i++) {
			int mag = fixedYiToOne.get(i);

			// magasin i is open with cost 1
			this.benefitMarket[mag] = 1.0;

			// fixed prods of the market: subtract lambda_j for each buy(j,i)
			for (int k = 0; k < fixedProds[mag].size(); k++) {
				int prod = fixedProds[mag].get(k);
				this.benefitMarket[mag] -= this.lambda[prod];
				this.solutionLS[prod].add(mag);
			}

			// non fixed prods are also bought at this open market when lambda_j > 0
			for (int k = 0; k < unknownProds[mag].size(); k++) {
				int prod = unknownProds[mag].get(k);
				if (this.lambda[prod] > 0){
					this.benefitMarket[mag] -= this.lambda[prod];
					this.solutionLS[prod].add(mag);
				}
			}
			
			this.variablePartOfLowerBound  += this.benefitMarket[mag];

		}
	}
	
	
	public void computeBenefitOfUndecidedMarkets(){
		for (int i = 0; i < unknownYi.size(); i++) {
			int mag = unknownYi.get(i);

			this.benefitMarket[mag] = 1.0;

			// Cleared for each market so its products do not leak into the next market.
			this.tempProds.clear();
			

			for (int k = 0; k < unknownProds[mag].size(); k++) {
				int prod = unknownProds[mag].get(k);
				if (this.lambda[prod] > 0){
					this.benefitMarket[mag] -= this.lambda[prod];
					tempProds.add(prod);
				}
			}

			// an undecided market is opened only when its benefit is negative
			if (this.benefitMarket[mag] < 0) {
				this.variablePartOfLowerBound += this.benefitMarket[mag];

				for (int j = 0; j < tempProds.size(); j++) {
					int p = tempProds.list[j];
					this.solutionLS[p].add(mag);
				}
			}

		}
	}
	
	public void collectImpossibleValues() {

		/*
		 * reduction only on the unknown y_i
		 */
		if (unknownYi.size() > 0) {

			// Reduction applies only to undecided markets with positive benefit, which the
			// subproblem left closed. Forcing one open adds its benefit. With lb 8.4, benefit 0.7
			// and ubNvisit 9 the total is 9.1, so y_i=0 is deduced.
			double lb = this.fixedPartOfLowerBound
					+ this.variablePartOfLowerBound - D_PREC;

			for (int i = 0; i < unknownYi.size(); i++) {
				int mag = unknownYi.get(i);

				// opening the market (y_i=1) would exceed the upper bound,
				// so the market cannot be opened (y_i=0)
				if ((benefitMarket[mag] > 0.0)
						&& ((lb + benefitMarket[mag]) > ubNvisit)) {
					// The pair for product 0 and this market is the entry recorded for the market.
					this.lagrangianDeductionsList.add(preComputedAllPairs[0][mag]);
				}
			}
		}
	}
	
	@Override
	public boolean end(){
		// Stops at the iteration limit or once the lower bound passes the upper bound.
		return(iter >= MAXBOUNDITER || this.bestLB > this.bestUB);
	}
	
	// in problem NVALUE the subgradient is 1 - number of x_ki = 1
	@Override
	public void updateLambda(){
		for (int k = 0; k < data.getNbProd(); k++) {
			// lambda_k = max{ 0, lambda_k + L_k *(1 - s_k)}
			int surg=1-solutionLS[k].size();
			// Multipliers of the covering constraints stay nonnegative. A product bought at 3
			// markets gives surg -2 and lowers lambda by 2*Lk, never below 0. An uncovered product
			// gives surg 1 and raises lambda by Lk.
			double newLambda = Math.max(0.0, this.lambda[k] + surg * Lk);
			if (Math.abs(this.lambda[k] - newLambda) >= D_PREC) {// if change
				this.lambda[k] = newLambda;
				this.hasLambdaChanged = true;
			}
		}
	}
	
	public static void main(String[] args) {
		
		ParseurLaporte p=new ParseurLaporte("./data/Clase3/EEuclideo.50.50.1.tpp", 0);
		TPP data=p.parse();
		
		NVALUELinearSolver solverLP = new NVALUELinearSolver(data, true, 10);

		solverLP.buildLP();
		solverLP.solve();
		
		System.out.println(solverLP.getOptVal()+" "+solverLP.getTime());
		
		NVALUELagrangianSolver solverLR = new NVALUELagrangianSolver(10, data, false);
		
		debugLag = true;
		
		solverLR.everythingIsUnknown();
		
		solverLR.lagrangianRelaxation();
		
		System.out.println(solverLR.iter+" "+solverLR.newLB+" "+solverLR.getTime());
		

	}



}
