package tpp.pmedian;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import ilog.cplex.IloCplex;

import tpp.TPP;
import tpp.tools.ParseurLaporte;

/**
 * Solution d'une relaxation linéaire d'un modèle PTPP
 */
public class PMEDLinearSolver
{

	/*** DATA ***/
	
	// Données du problèmes provenant d'un parseur
	protected TPP data;
	
	// bound used for the number of magasins to be visited
	protected int ubNvisit;

	// Try to solve the LP relaxation
	protected boolean lprelax = false;
	
	/*** CPLEX OBJECTS ***/
	
	// L'objet Cplex
	protected IloCplex cplex;
	
	// Les variables:
	// -- supply the k product by a magasin a
	protected IloNumVar x[][];
	// -- open a magasin index a
	protected IloNumVar open[];
	// -- alias pour le coût de la solution
	protected IloNumVar cost;
	
		
	/*** SOLUTION DATA ***/
	
	/** The optimum:
	 *   	-1 if infeasible, 
	 * 		-2 if stopped whithout opt, no sol or no proof,
	 * 		x the optimum value */
	protected double optVal = -1;
	/**
	 * Kept without rounding, unlike optVal.
	 */
	protected double relaxVal= -1;
	// hack for numerical issue
	protected double epsilon=0.000001;
	
	/** time to solve */
	protected int time = -1;
	
	/** number of node to solve */
	protected int nbnodes = -1;
	
	/** 
	 * limite de temps pour résoudre le problème en s, 
	 * -1 si aucune limite 
	 */
	protected int timelimit = -1;
	
	/**
	 * Constructeur
	 */
	public PMEDLinearSolver(TPP data, boolean lprelax, int ubNvisit)
	{
		this.data=data;
		this.lprelax = lprelax;
		this.ubNvisit = ubNvisit;
	}
	

	/**
	 * @return the opt value
	 */
	public double getOptVal()
	{
		return optVal;
	}
	
	/**
	 * @return the time needed to solve  : in ms
	 */
	public int getTime()
	{
		return time;
	}
	
	/**
	 * set the limit on the number of magasins to be visited
	 * @param ubNvisit new number of visited magasins
	 */
	public void setUbNVisit(int ubNvisit)
	{
		this.ubNvisit = ubNvisit;
	}

	/*****************************************************
	 * 
	 * Création du modèle
	 * 
	 *****************************************************/
	
	/**
	 * étape preliminary de création du model Cplex
	 */
	public void initializeCplex()
	{
		// Displays are off; both gaps are 0, so a MIP stops only on proven optimality. A time
		// limit is set only when timelimit is not -1.
		try
		{
			// Création d'un nveau modèle
			cplex = new IloCplex();
			// Paramétrage pour éviter les affichages à l'écran
			cplex.setParam(IloCplex.IntParam.MIPDisplay, 0);
			cplex.setParam(IloCplex.IntParam.VarSel, 0);
			cplex.setParam(IloCplex.IntParam.BarDisplay, 0);
			cplex.setParam(IloCplex.IntParam.ConflictDisplay, 0);
			cplex.setParam(IloCplex.IntParam.NetDisplay, 0);
			cplex.setParam(IloCplex.IntParam.SiftDisplay, 0);
			cplex.setParam(IloCplex.IntParam.SimDisplay, 0);
			
			// Parallelisme 
			cplex.setParam(IloCplex.IntParam.ParallelMode, 1);
			// One thread.
			cplex.setParam(IloCplex.IntParam.Threads, 1);
			// Optimality gap absolute and relative tolerances
			// The absolute MIP gap tolerance.
			cplex.setParam(IloCplex.DoubleParam.EpAGap, 0);
			// The relative MIP gap tolerance. CPLEX stops when this tolerance is reached. 
			// This is the relative difference between the best integer objective and 
			// the objective of the best node remaining.
			cplex.setParam(IloCplex.DoubleParam.EpGap, 0);
			
			// Mise en place de la limite de temps si nécessaire
			if(timelimit!=-1)
				cplex.setParam(IloCplex.DoubleParam.TiLim, timelimit);	
		}
		catch(IloException e){e.printStackTrace();}
	}

	/**
	 * Create to the variable: continuous or boolean depending on the relaxation
	 * @param name the given name
	 * @return the corresponding boolean variable
	 */
	public IloNumVar getBooleanVar(String name) throws IloException
	{
		// With lprelax the 0/1 variables become continuous in [0,1], giving the LP bound.
		if(lprelax)
			return cplex.numVar(0, 1, name);
		return cplex.boolVar(name);
	}
	
	/**
	 * création des variables associées au model:
	 *  - contient les variables 
	 *  	x mag i et k (contains edges) 
	 *  - note: les variables pour les edges may be not dispo fixed to 0
	 */
	public void createAllVariables() throws IloException
	{
		int nk = data.getNbProd();
		int nmag = data.getNbMag();
			
		// Définition des variables xij: si le produit i est acheté au magasin j
		x=new IloNumVar[nk][nmag];
		// x stays a full nk by nmag matrix. Unavailable pairs are fixed to 0 by bounds, so
		// sum(x[i]) can cover every market.
		open = new IloNumVar[nmag];
		// Edge matrix
		for(int i = 0; i < nk; i++)
			for(int j = 0; j < nmag; j++)
				if(data.isDispo(i, j))
				 x[i][j] = getBooleanVar("x"+i+"_" + j) ;
				else
					x[i][j] = cplex.numVar(0, 0, "x"+i+"_" + j);
		for(int j = 0; j < nmag; j++)
			open[j] = getBooleanVar("open_" + j);
		
	}

	/**
	 * Creation du modèle Cplex associé au problème et stockage dans l'attribut "cplex" de l'objet
	 */
	public void buildLP()
	{
		try 
		{	 
			int nk = data.getNbProd();
			int nmag = data.getNbMag();
			initializeCplex();
			// creates: the variables
			createAllVariables();
			
			// contraintes
			// 1- chaque produit doit être vendu par exactement un magasin
			for(int i = 0; i < nk; i++)
			{
				// Unavailable pairs are included but held at 0.
				IloRange ct = cplex.eq(cplex.sum(x[i]), 1.0);
				cplex.add(ct);
			}
			
			// 2- open magasin variable is set to 1 if it serves at least one product
			for(int i = 0; i < nk; i++)
				for(int j = 0; j < nmag; j++)
					cplex.add(cplex.ge(open[j], x[i][j]));

			
			// 3- at most n magasin to provide all products simultaneously
			cplex.add(cplex.le(cplex.sum(open),ubNvisit));			
			
			// Objectif : somme des prod
			cost = cplex.numVar(0, Double.MAX_VALUE, "COST");
			// Flat index is i*nmag + j. Unavailable pairs get cost 0; their variables are 0
			// anyway.
			IloNumVar[] alledges = new IloNumVar[nmag*nk];
			double[] costs = new double[nmag*nk];
			int cpt = 0;
			for(int i = 0; i < nk; i++)
			{
				for(int j = 0; j < nmag; j++)
				{
					if(data.isDispo(i, j))
					{
						costs[cpt] = data.getSBPriceTimesQte(i, j);
					}
					else
					{
						costs[cpt] = 0;
					}
					alledges[cpt++] = x[i][j];
					
				}
			}
			cplex.add(cplex.eq(cplex.scalProd(alledges, costs), cost));
			cplex.addMinimize(cost);
		} 
		catch (IloException e) {e.printStackTrace();}
	
	}

	/**
	 * set the existing yi variables
	 * @param the index idx of the variable yi
	 */
	public void setExistingYi(int val, int idx)
	{
		try 
		{	 
			// -1 means undecided, so no constraint is added. Each call adds a constraint, and the
			// model must already be built.
			if(val!=-1)
				cplex.add(cplex.eq(open[idx], val));
		} catch (IloException e) {e.printStackTrace();}		
	}

	/**
	 * set the existing xki variables add may be not dispo
	 * @param the index idx of the variable yi
	 */
	public void setExistingXki(int val, int prodidx, int magidx)
	{
		try 
		{	 
			// Same -1 convention as setExistingYi; needs buildLP first.
			if(val!=-1)
				cplex.add(cplex.eq(x[prodidx][magidx], val));
		} catch (IloException e) {e.printStackTrace();}		
	}

	
	/*****************************************************
	 * 
	 * Résolution du modèle
	 * 
	 *****************************************************/
	
	/**
	 * Resolution du modèle Cplex 
	 * stocke optVal et time
	 */
	public void solve()
	{
		// The model is ended here, so setting values or solving again needs a new buildLP.
		try 
		{	
			// prise du temps
			long tps = System.currentTimeMillis();
			
			// résolution
			cplex.solve();
			
			// Test si le modèle n'a pas été résolu
			if(cplex.getStatus().equals(IloCplex.Status.Unknown))
			{
				// Any status other than Unknown or Infeasible, such as feasible at a time limit,
				// reads the objective.
				optVal=-2;
			}
			// Test si le problème n'a pas de solution réalisable
			else if(cplex.getStatus().equals(IloCplex.Status.Infeasible))
			{
				optVal=-1;
			}	
			// Récupération de la solution
			else
			{
				// Epsilon absorbs solver noise before ceil: 41.0000004 - 0.000001 gives 41, not
				// 42.
				relaxVal= cplex.getObjValue()-epsilon;
				if(lprelax)
					optVal=(long) Math.ceil(cplex.getObjValue()-epsilon);
				else
					optVal=Math.round(cplex.getObjValue());
			}
			// Mesure du temps écoulé
			time = (int)(System.currentTimeMillis() - tps);
						
			// nb node
			nbnodes = cplex.getNnodes();
		} 
		catch (IloException e) {e.printStackTrace();}
		finally
		{
			// fermeture de l'objet Cplex
			cplex.end();
		}
	}

	/**
	 * Main function
	 * @param args
	 */
	public static void main(String[] args)
	{
		ParseurLaporte p = new ParseurLaporte("./data/Clase3/EEuclideo.50.50.4.tpp" , 0);
		
		// Parseur pour des données au format Laporte
		TPP data = p.parse();

		// Resolution du problème par un PLNE
		PMEDLinearSolver solver = new PMEDLinearSolver(data,true,13);
		// lprelax is true, so optVal is the LP bound rounded up.
		solver.buildLP();
		solver.solve();
		
		// Affichage de la solution
		System.out.println("Optval " + solver.optVal + " time " + solver.time + " ms");
		
	}

}
