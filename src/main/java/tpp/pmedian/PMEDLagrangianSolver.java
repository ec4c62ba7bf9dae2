package tpp.pmedian;

import java.util.BitSet;
import java.util.LinkedList;

import tpp.TPP;
import tpp.tools.algo.BipartiteSet;

/**
 * Shared state for Lagrangian solvers over market variables y_i and product-market assignments
 * x_ki. The partial assignment is split into fixed and unknown sets.
 */
public abstract class PMEDLagrangianSolver extends SurGradientAlgo {
	
	/////////////////////////////////////////////////
	// Bool Input parameters                       //
	/////////////////////////////////////////////////
	
	/**
	 * bool activated filtering based on lagrangian relaxation (default true)
	 */
	protected boolean LRFiltering = true;
	
	/////////////////////////////////////////////////
	// Static input attributes from constructor    //
	/////////////////////////////////////////////////
	
	/**
	 * Data model
	 */
	protected TPP data;
	
	/**
	 * current upper bound on the number of markets to be visited
	 */
	protected int ubNvisit;

	/////////////////////////////////////////////////
	// Attributs of partial num assignment (state) //
	/////////////////////////////////////////////////
	
	/**
	 * data structure of Y_i : SET of market choosen y_i = 1 
	 */
	protected BipartiteSet fixedYiToOne;
	protected int nbExistingYiToOne;
	
	/**
	 * data structure of Y_i : SET of market not yet choosen
	 */
	protected BipartiteSet unknownYi;// between 0 and data.getNbMag()-1
	
	/**
	 * data structure of fixedXki : which jobs x_ki = 1
	 */
	protected BipartiteSet[] fixedProds;// for each mag, which prods (Set)
	
	/**
	 * data structure of all (j,i) so that x_ji is not assigned n partial solution
	 */
	protected BipartiteSet[] unknownProds;// for each mag, which prods (Set)
	
	/////////////////////////////////////////////////////////////
	// Additional Auxiliary data structure and Lag components  //
	/////////////////////////////////////////////////////////////
	
	/**
	 * solutionLS[k] = S^k = {i : x^L_ki = 1} where x^L is the solution of the Lagrangian subproblem
	 */
	protected BipartiteSet[] solutionLS;

	/**
	 *  benefitMarket[i] = 1 - sum of lambda_k over the products k bought at market i
	 */
	protected double[] benefitMarket;

	protected int[] sortedMarkets;
	
	//////////////////////////////////////////////////
	//       Lagrangian reduced cost filtering      //
	//////////////////////////////////////////////////
	
	/**
	 * which value of x_ji are impossible to take with lagrangian approach
	 */
	protected LinkedList<FilteredPair> lagrangianDeductionsList;
	
	protected FilteredPair[][] preComputedAllPairs;
	
	/**
	 * lagrangianDeductions[j] = BitSet of all filtered i (mag) for x_ji (prod j)
	 */
	protected BitSet[] lagrangianDeductions;// [prod][mag] => many mag for a prod
	
	/**
	 *  set of i for which y_i must be equal to 1 in optimal solution 
	 */
	protected BipartiteSet lagrangianMandatoryMarkets;
	
	/**
	 * Best Lagrangian LowerBound (nVisit parameter in p/nVALUE)
	 */
	protected int bestLowerBoundOnNvisit;// like bestLB but used with LR filtering

	
	/**
	 * constructor
	 * @param ubNVisit current k
	 * @param data data model
	 * @param LRFiltering default true
	 */
	protected PMEDLagrangianSolver(int ubNVisit, TPP data,boolean LRFiltering) {
		
		// The product count is passed because lambda is indexed by product below.
		super(data.getNbProd());
		
		this.data = data;
		
		this.ubNvisit = ubNVisit;
		
		this.LRFiltering = LRFiltering;
		
		this.lagrangianDeductionsList = new LinkedList<>();
		// lagrangianDeductions[j].get(i) => x_ji = 0
		this.lagrangianDeductions = new BitSet[data.getNbProd()];
		// preComputedAllPairs[prod][mag] holds FilteredPair(mag, prod). Deductions add these
		// shared objects instead of allocating new ones on each iteration.
		this.preComputedAllPairs=new FilteredPair[data.getNbProd()][data.getNbMag()];
		for (int i = 0; i < data.getNbProd(); i++) {
			this.lagrangianDeductions[i] = new BitSet(data.getNbMag());
			for (int j = 0; j < data.getNbMag(); j++) {
				preComputedAllPairs[i][j]=new FilteredPair(j, i);
			}
		}
		
		this.lagrangianMandatoryMarkets = new BipartiteSet(data.getNbMag());

		// This runs inside the constructor, before subclass constructors assign their own fields,
		// so overrides of initSubProblem must not read them.
		this.initSubProblem();

	}//END Constructor

	/**
	 * @param ubNvisit upper bound to set
	 */
	public void setUbNVisit(int ubNvisit) {
		this.ubNvisit = ubNvisit;
	}
	
	/**
	 * computes fixedPartOfLowerBound = sum lambda_k
	 */
	public void computeFixedPartOfLB(){
		// Relaxing each covering constraint sum_i x_ki >= 1 leaves the constant lambda_k * 1, so
		// this part is the sum of the multipliers.
		this.fixedPartOfLowerBound = 0;
		for (int k = 0; k < data.getNbProd(); k++) {
			this.fixedPartOfLowerBound += this.lambda[k];
		}
		
	}
	
	/**
	 * clean state partial state
	 */
	public void resetPartialStateData(){
		// Only the partial assignment is cleared; lambda and solutionLS are kept.
		this.fixedYiToOne.clear();
		this.unknownYi.clear();
		for (int i = 0; i < data.getNbMag(); i++) {
			this.fixedProds[i].clear();
			this.unknownProds[i].clear();
		}
	}

	public final void setFixedYi(int idxMag) {
		// add mag
		this.fixedYiToOne.add(idxMag);
	}

	public final void setUnknownYi(int idxMag) {
		this.unknownYi.add(idxMag);
	}

	public void setFixedXki(int prodidx, int magidx) {
		// add mag x_ji=1
		this.fixedProds[magidx].add(prodidx);
		
		// Fixing x_ki to 1 implies market i is open. The contain check keeps the market from being
		// added twice.
		if(!this.fixedYiToOne.contain(magidx)){
			this.fixedYiToOne.add(magidx);
		}
	}

	public void setUnknownXki(int prodidx, int magidx) {
		this.unknownProds[magidx].add(prodidx);
	}

	
	/**
	 * Every market becomes undecided, and every pair where the market offers the product becomes
	 * unknown. isDispo takes the product first.
	 */
	public void everythingIsUnknown() {
		this.resetPartialStateData();

		for (int i = 0; i < data.getNbMag(); i++) {
			this.setUnknownYi(i);
			for (int j = 0; j < data.getNbProd(); j++) {
				if (data.isDispo(j,i)) {
					this.setUnknownXki(j, i);
				}
			}
		}
	}
	
	

	public void initSubProblem() {
		this.createExistingSolutionData();
		this.benefitMarket = new double[data.getNbMag()];
		this.sortedMarkets = new int[data.getNbMag()];
		for(int i = 0; i < data.getNbMag(); i++){
			// Starts as the identity order.
			this.sortedMarkets[i] = i;
		}
		this.newLB = 0;
	}
	
	/**
	 * Allocates the partial state and Lagrangian solution data structures
	 */
	public void createExistingSolutionData() {
		// state 
		this.fixedYiToOne = new BipartiteSet(data.getNbMag());
		this.unknownYi = new BipartiteSet(data.getNbMag());
		this.solutionLS = new BipartiteSet[data.getNbProd()];
		this.fixedProds=new BipartiteSet[data.getNbMag()];
		this.unknownProds = new BipartiteSet[data.getNbMag()];
		
		for (int i = 0; i < data.getNbProd(); i++) {
			this.solutionLS[i] = new BipartiteSet(data.getNbMag());
		}
		
		for (int i = 0; i < data.getNbMag(); i++) {
			this.fixedProds[i]=new BipartiteSet(data.getNbProd());
			this.unknownProds[i] = new BipartiteSet(data.getNbProd());
		}
		
   }
	
	/**
	 * Runs at the start of each subproblem. The solutions and bound parts are cleared, but lambda
	 * carries over between iterations.
	 */
	public void resetSubProblem() {
		this.variablePartOfLowerBound = 0.0;
		this.fixedPartOfLowerBound = 0.0;
		this.newLB = 0;
		for (int i = 0; i < data.getNbProd(); i++) {
			this.solutionLS[i].clear();
		}
	}//END RESET LOWER BOUND DATA
	
	
	public LinkedList<FilteredPair> getLagrangianDeductions(){
		return this.lagrangianDeductionsList;
	}
	
	public BipartiteSet getMandatoryMarkets(){
		return this.lagrangianMandatoryMarkets;
	}
	
	public int getBestLowerBoundOnNvisit(){
		return bestLowerBoundOnNvisit;
	}
	
	
	@Override
	public void cleanRelaxation(){
		// Deductions from one relaxation run must not carry into the next.
		this.bestLowerBoundOnNvisit = 0;
		this.lagrangianDeductionsList.clear();
		this.lagrangianMandatoryMarkets.clear();
		for(int i=0;i<data.getNbProd();i++){
			this.lagrangianDeductions[i].clear();
		}
	}
	
	
	@Override
	public void updateLambda() {
		
		for (int k = 0; k < data.getNbProd(); k++) {
			// lambda_k = lambda_k + L_k *(1 - s_k)
			int surg=1-solutionLS[k].size();
			// No projection here, so lambda may go negative. A product bought nowhere gives surg 1
			// and raises lambda by Lk.
			double newLambda = this.lambda[k] + surg * Lk;
			// Moves smaller than D_PREC are ignored, so hasLambdaChanged records only real
			// changes.
			if (Math.abs(this.lambda[k] - newLambda) >= D_PREC) {// if change
				this.lambda[k] = newLambda;
				this.hasLambdaChanged = true;
			}
		}
		
	}
	
}
