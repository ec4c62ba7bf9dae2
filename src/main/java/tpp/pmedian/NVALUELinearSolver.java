/*
 * Builds a CPLEX model that opens markets so that each product is available at one or more open
 * markets, and minimises the number of markets opened. There is one boolean variable per market,
 * and main calls buildLP before solve.
 */
package tpp.pmedian;

import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;

import tpp.TPP;
import tpp.tools.ParseurLaporte;

public class NVALUELinearSolver extends PMEDLinearSolver {

	public NVALUELinearSolver(TPP data, boolean lprelax, int ubNvisit) {
		super(data, lprelax, ubNvisit);
	}
	
	@Override
	public void createAllVariables() throws IloException{
		this.open=new IloNumVar[data.getNbMag()];
		
		// Variables Y(j)
		for (int j = 0; j < data.getNbMag(); j++) {
			open[j] = getBooleanVar("open_" + j);
		}
		
	}

	@Override
	public void buildLP() {

		try {

			this.initializeCplex();

			this.createAllVariables();

			// Contraintes : each product is available in at least one open market
			for (int i = 0; i < data.getNbProd(); i++) {
				IloLinearNumExpr expr = cplex.linearNumExpr();
				for (int j = 0; j < data.getNbMag(); j++) {
					if (data.isDispo(i, j)) {
						expr.addTerm(1, open[j]);
					}
				}		
				// A product with no available market gives an empty sum that must be at least 1,
				// which makes the model infeasible.
				cplex.add(cplex.ge(expr, 1));
			}
			
			// COST is tied to the sum of every open variable, so minimising it counts the opened
			// markets.
			this.cost=cplex.numVar(0.0, Double.MAX_VALUE,"COST");
			cplex.add(cplex.eq(cplex.sum(this.open),this.cost));
			
			// Fonction Objectif
			cplex.addMinimize(this.cost);
			

		} catch (IloException e) {
			// The error is only printed, so buildLP returns normally and leaves whatever part of
			// the model was already built.
			e.printStackTrace();
		}

	}



	public static void main(String[] args) {

		
		ParseurLaporte p=new ParseurLaporte("./data/Clase3/EEuclideo.50.50.1.tpp", 0);
		TPP data=p.parse();
		
		NVALUELinearSolver solver = new NVALUELinearSolver(data, false, 10);

		solver.buildLP();

		solver.solve();
		System.out.println("Optval "+solver.optVal+" time "+solver.time+" ms");
		

	}

}
