package tpp.pmedian;

import java.util.Arrays;

/**
 * Subclasses provide the sub problem and the multiplier update; this class runs the loop and step
 * schedule.
 */
public abstract class SurGradientAlgo
{
	// debug message
	public static boolean debugLag = false;
	
	// the last measured timestart
	protected long timestart, timeend;
	
	/** limit on the number of iteration on a plateau */
	protected int maxIterOnAPlateau = 100; 
	
	protected int bestLB;
	/**
	 * At MAX_VALUE the bound test in end() never stops the loop until an upper bound is set.
	 */
	protected int bestUB = Integer.MAX_VALUE;
	// Propriété: maj après chaque résolution d'un sp (Dual)
	protected int newLB;
	
	/** the variable part of the lowerBound */
	protected double variablePartOfLowerBound;
	// Propriété: maj après l'appel à la fonction computeFixedPartOfLB()
	protected double fixedPartOfLowerBound;
	
	protected int nbLambda ;

	
	/**
	 * constructer
	 */
	protected SurGradientAlgo(int nbLambda)
	{
		this.nbLambda = nbLambda;
		// Runs before subclass fields are initialised, so overrides may rely only on nbLambda.
		initSurGradient();
	}
	
	/**
	 * @return Returns the elapsed time of the last relaxation in ms.
	 */
	public int getTime()
	{
		return (int) (timeend - timestart);
	}
	
	/**
	 * @return Returns the nbIter.
	 */
	public int getNbIter()
	{
		return iter;
	}
	
	/**
	 * @return Returns the best lower bound.
	 */
	public int getNewLB()
	{
		return bestLB;
	}
	/**
	 * @return Returns the bestUB.
	 */
	public int getBestUB()
	{
		return bestUB;
	}
	/**
	 * 
	 * @param bestUB The bestUB to set.
	 */
	public void setBestUB(int bestUB)
	{
		this.bestUB = bestUB;
	}
	
/*************************************************************
 * 
 * 		methods to be overriden
 * 
 *************************************************************/
	
	
	
	/**
	 * Computes an optimal solution of the relaxed problem, 
	 * using the modified parameters lambda 
	 */
	public abstract void solveSubProblem();
	
	/**
	 * Clean some mat struct before LR loop
	 */
	public abstract void cleanRelaxation();
	
	/**
	 * method to run the sur gradient algorithm:
	 * updates lambda and solves the sub problem until end() holds
	 * or lambda no longer changes
	 */
	public void lagrangianRelaxation() 
	{
		// bestLB restarts at 0 each run; newLB keeps its last value.
		bestLB = 0;
		timestart=System.currentTimeMillis();
		
		if(debugLag) System.out.println("Start LR --------------------");

		startSurGradientAlgo();
		// launch the relaxation 
		cleanRelaxation();

		do 
		{
			// update the lambda array
			nextLambda();
			// With unchanged multipliers the sub problem would give the same bound.
			if(!hasLambdaChanged)
				break;
			int tempNewLB = newLB;
			// solve the sub problem and store the resulting lower bound
			solveSubProblem();
			if(debugLag) System.out.println("[" + iter + "]" + "  LB: " + newLB);
			// if the current lower bound is better
			
			bestLB = Math.max(bestLB, newLB);
				
			
			// Compares consecutive bounds, not bestLB.
			if(newLB==tempNewLB)
				iterOnPlateau++;
			else
				iterOnPlateau=0;

		} 
		while(!end());
		
		if(debugLag) System.out.println("End LR --------------------");

		timeend = System.currentTimeMillis();

	}

/*************************************************************
 * 
 * 		Data structures to manage SG parameters
 *   to be overiden for hybrid
 * 
 *************************************************************/
	
	/** Precision to compute zero double */
	public final static double D_PREC = Math.pow(10, -3);
	
	/** Maximum nb of loops for computing the lagrangian bound */
	public int MAXBOUNDITER = 1000;
	
	/** Initial Lk */
	public double L0 = 100000;
	
	/** Lk update parameter */
	public double RO = 0.90;
	
	protected int iter; 
	protected int iterOnPlateau;
	
	/** The initial set of lambda */
	protected double initlambda[];
	
	/** the current lambda values */
	protected double lambda[];
	
	/** the step size used in the next iter */
	protected double Lk;
	
	/** true if lambda changed during the last update */
	protected boolean hasLambdaChanged=false;

	/**
	 * @return Returns the nbLambda.
	 */
	public int getNbLambda()
	{
		// Solver2 adds a slot, so this can be nbLambda + 1.
		return lambda.length;
	}

	/**
	 * @param i
	 * @return lambda(i)
	 */
	public double getLambda(int i)
	{
		return lambda[i];
	}
	
	/** 
	 * Initialise les paramètres de lambda
	 */
	public void initSurGradient() 
	{
		lambda = new double[nbLambda];
		initlambda = new double[nbLambda];
	}

	/**
	 * 
	 * @param i the index to 
	 * @param l the double val to store
	 */
	public void setInitLambda(int i, double l)
	{
		initlambda[i] = l; 
	}
	
	/**
	 * reset the iteration counter, the plateau counter, the step size and lambda
	 */
	public void startSurGradientAlgo()
	{
		// Starts at -1 so the first nextLambda call is iteration 0, which loads initlambda.
		iter = -1;
		iterOnPlateau = 0;
		Lk = L0;
		Arrays.fill(lambda, 0);
	}

	/**
	 * @return the current multiplier.
	 */
	public double[] nextLambda()
	{
		hasLambdaChanged=false;
		iter ++;
		if(iter==0)
		{
			for(int i = 0; i < lambda.length; i++)
				lambda[i] = initlambda[i];
			Lk = L0;
			hasLambdaChanged=true;
		}
		else
		{
			updateLambda();
			// Example: L0 100000, RO 0.9, iteration 10 gives about 34868.
			Lk = (float) L0 * Math.pow(RO,iter);
		}
		return lambda;
	}

	/**
	 * the computing method of lagrangian multipliers for the next subproblem
	 */
	public abstract void updateLambda();
	
	public boolean end()
	{
		return (iter >= MAXBOUNDITER || bestLB > bestUB || iterOnPlateau >= maxIterOnAPlateau );
	}
	
	/**
	 * show the relaxation state
	 */
	public void printRelaxationState()
	{
		if(debugLag)
		{
			System.out.println("[" + iter + "] : ");
			System.out.print("  ");
			for(int i = 0 ; i < lambda.length; i++)
				System.out.print(lambda[i] + " ");
			System.out.println("");
		}
	}

	/** 
	 * The precision of the LR algo
	 */
	public static final int PRECISION = 3;
	
}
