/*
 * Propagates a lower bound on the cost of a route in a Choco solver. The route starts at source,
 * visits every shop whose yi is fixed to one, and ends at puits. propagate collects those shops
 * through countNbYiToOne, then raises the lower bound of tcost. It uses a direct sum for zero or
 * one shop, a full search over orders for two to four shops, and the dynamic program run by
 * optValByDP for five to fourteen. Once every yi is fixed, it computes the exact cost and fixes
 * tcost to it. The nested manager builds the constraint from a positional parameter list.
 */
package tpp.gautier.cpmodel.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.memory.IEnvironment;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

import garreza.TSPInstance;

import tpp.TPP;
import tpp.cpmodel.constraint.GarreZaConstraint;
import tpp.gautier.MultipleTripsTPP;
import tpp.gautier.garreza.TSPwithSourceAndDestinationDynSolver;

/**
 * yi, sureshops, nbToOne, nbToZero, tcost, nVisits, data, source and puits are not declared here
 * and come from GarreZaConstraint.
 */
public class GarreZaConstraintWithSourceAndDest extends GarreZaConstraint{
	
	/**
	 * The trip data seen as MultipleTripsTPP. Only the second constructor sets it, and
	 * createMultipleTSPTempInstance reads it on every optValByDP call.
	 */
	protected MultipleTripsTPP multipleTripData;
	/**
	 * The dynamic-programming solver from the latest optValByDP call; each call replaces it.
	 */
	protected TSPwithSourceAndDestinationDynSolver pdynsolver;
	/**
	 * The instance handed to pdynsolver on the latest optValByDP call.
	 */
	protected TSPInstance TSPInstWithSrc;
	
	/**
	 * Leaves multipleTripData unset, while optValByDP reads it through
	 * createMultipleTSPTempInstance.
	 */
	public GarreZaConstraintWithSourceAndDest(IEnvironment env, IntDomainVar[] vars, int source, int puits, TPP data, boolean kbound) {
		super(env, vars, source, puits, data, kbound);
	}
	
	public GarreZaConstraintWithSourceAndDest(IEnvironment env, IntDomainVar[] vars, int source, int puits, MultipleTripsTPP data, boolean kbound) {
        super(env, vars, source, puits, data, kbound);
        multipleTripData = data;
	}
	
	@Override
    public int optValByDP(boolean withTriangularEq){
        TSPInstWithSrc = createMultipleTSPTempInstance(withTriangularEq);	
        pdynsolver = new  TSPwithSourceAndDestinationDynSolver(TSPInstWithSrc);	
		pdynsolver.init();
		pdynsolver.progDynSolver();
		tspinst = null;//to let the GC act on it.
		return pdynsolver.extractOptValue();
    }
	
	
	/**
	 * Copies only the first nbToOne entries of sureshops, the shops counted as fixed to one, so
	 * entries past that count stay out of the instance. Example: with nbToOne 3 and sureshops
	 * starting 7, 2, 9, 4, the instance gets shops 7, 2 and 9 between source and puits.
	 */
	public TSPInstance createMultipleTSPTempInstance(boolean exact){
        int[] magIn = new int[nbToOne];
        System.arraycopy(sureshops, 0, magIn, 0, nbToOne);
      return multipleTripData.extractTSPWithSourceInstance(magIn, source, puits, exact);
        
    }
	
	public static class GarreZaManager extends IntConstraintManager {

		public GarreZaManager() {
			super();
		}

		/**
		 * Reads the parameter list by position: index 0 is the source, 1 the destination, 2 the
		 * MultipleTripsTPP data and 3 the kbound flag. A value of another type at any index makes
		 * its cast throw ClassCastException. For a solver that is not a CPSolver it returns null.
		 */
		public SConstraint makeConstraint(Solver solver,IntegerVariable[] variables, Object parameters, List<String> options) {
			int source = (Integer) ((List)parameters).get(0);
			int puit = (Integer) ((List)parameters).get(1);
			MultipleTripsTPP data = (MultipleTripsTPP) ((List)parameters).get(2); 
			boolean ktsplb = (Boolean) ((List)parameters).get(3); 
			if (solver instanceof CPSolver) {
				return new GarreZaConstraintWithSourceAndDest(solver.getEnvironment(), solver.getVar(variables), source, puit, data, ktsplb);
			}
			return null;
		}
	}
	
	@Override 
    public void propagate() throws ContradictionException {
    	countNbYiToOne();
    	
    	// First pass: a bound that holds while some yi are still open, since it uses only the
    	// shops already fixed to one.
    	int triangularopttour = 0;
    	if(nbToOne == 0){
    		// No sure shop: the bound is the direct source-to-puits cost from the triangular
    		// table.
    		triangularopttour = data.getSDTriangularCost(source, puits);
    	}
    	else if(nbToOne == 1){
    		// One sure shop s: the bound is source to s plus s to puits, for example 4 + 6 = 10.
    		triangularopttour = data.getSDTriangularCost(source, sureshops[0])+data.getSDTriangularCost(sureshops[0],puits);	
    	}
    	else if(nbToOne == 2){
    		// Two to four shops are solved exactly by trying each visiting order. This uses
    		// getSDCost rather than the triangular table.
    		triangularopttour = solveTSPSize2();
    	}
    	else if(nbToOne == 3){
    		triangularopttour = solveTSPSize3();
    	}
    	else if(nbToOne == 4){
    		triangularopttour =  solveTSPSize4();
    	}
    	else if (nbToOne > 4) {
    		// From 15 sure shops on, propagation stops with an Error rather than running the
    		// dynamic program.
    		if(nbToOne>=15)
    			throw new Error("LR should be adapted for source + destination");
			// Five to fourteen shops: the dynamic program with exact set to false.
			triangularopttour = optValByDP(false);
		}
	
    	 	
    	int ktspbound=0;
    	int ktspUpperBoundNvisit = nVisits.getSup();
    	int add = 0;
		
    	int insertUpperBoundNvisit = nVisits.getSup();
    	
    	nVisits.updateSup(Math.min(ktspUpperBoundNvisit,insertUpperBoundNvisit), this,false);
    	// add and ktspbound are both zero, so the new lower bound of tcost is triangularopttour.
    	// Its upper bound and the yi are left as they are.
    	tcost.updateInf( Math.max(triangularopttour+add,ktspbound), this, false);
    	
       
    	
    	if ((nbToOne+nbToZero)<yi.length) {
    		
    	}
        // All yi fixed: the shop set is final, so the cost of the best route through exactly those
        // shops becomes the value of tcost.
        if((nbToOne+nbToZero)==yi.length){
            int opttour =0;
            	if(nbToOne == 0){
            		opttour = data.getSDCost(source, puits);
            	}
            	else if(nbToOne == 1){
            		opttour = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],puits);	
            	}
            	else if(nbToOne == 2){
            		opttour = solveTSPSize2();
            	}
            	else if(nbToOne == 3){
            		opttour = solveTSPSize3();
            	}
            	else if(nbToOne == 4){
            		opttour =  solveTSPSize4();
            	}
            	else if(nbToOne<=20){
            		opttour = optValByDP(true);
    			}
            	else{
        			opttour = optValByCP(true);
            	}
			// The first-pass bound must not exceed the exact cost. Enabled assertions check this
			// before tcost is fixed.
			assert triangularopttour <= opttour;
        	// A value outside tcost's current domain makes this call fail with
        	// ContradictionException, which ends this branch of the search.
        	tcost.instantiate( opttour, this, false);
        
        
        }
	}
	
	 @Override
	public int solveTSPSize2(){
	    int opttour = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[1]) +data.getSDCost(sureshops[1],puits);
    	int t1 = data.getSDCost(source,sureshops[1])+data.getSDCost(sureshops[1],sureshops[0]) +data.getSDCost(sureshops[0],puits);
    	if(opttour>t1){opttour=t1;}
		return opttour;
	}

	@Override
	public int solveTSPSize3(){
		int opttour = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[2]) +data.getSDCost(sureshops[2],puits);
    	int t1 = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[1]) +data.getSDCost(sureshops[1],puits);
    	int t2 = data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[2]) +data.getSDCost(sureshops[2],puits);
    	int t3 = data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[0]) +data.getSDCost(sureshops[0],puits);
    	int t4 = data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[1]) +data.getSDCost(sureshops[1],puits);
    	int t5 = data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[0]) +data.getSDCost(sureshops[0],puits);
    				
				if(opttour>t1){opttour=t1;}
				if(opttour>t2){opttour=t2;}
				if(opttour>t3){opttour=t3;}
				if(opttour>t4){opttour=t4;}
	    	 	if(opttour>t5){opttour=t5;}
	return opttour;
	}
    
	@Override
	public int solveTSPSize4(){
		int opttour = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[3])+data.getSDCost(sureshops[3],puits);
    	
		int t1 = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[3])+data.getSDCost(sureshops[3],sureshops[2])+data.getSDCost(sureshops[2],puits);
    	int t2 = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[3])+data.getSDCost(sureshops[3],puits);
    	int t3 = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[1])+data.getSDCost(sureshops[1],puits);
    	int t4 = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[2])+data.getSDCost(sureshops[2],puits);
    	int t5 = data.getSDCost(source, sureshops[0])+data.getSDCost(sureshops[0],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[1])+data.getSDCost(sureshops[1],puits);
    	int t6 = data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[3])+data.getSDCost(sureshops[3],puits);
    	int t7 = data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[2])+data.getSDCost(sureshops[2],puits);
    	int t8 = data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[3])+data.getSDCost(sureshops[3],puits);
    	int t9 = data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[0])+data.getSDCost(sureshops[0],puits);
		int t10= data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[2])+data.getSDCost(sureshops[2],puits);
    	int t11= data.getSDCost(source, sureshops[1])+data.getSDCost(sureshops[1],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[0])+data.getSDCost(sureshops[0],puits);
    	int t12= data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[3])+data.getSDCost(sureshops[3],puits);
    	int t13= data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[1])+data.getSDCost(sureshops[1],puits);
    	int t14= data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[3])+data.getSDCost(sureshops[3],puits);
    	int t15= data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[0])+data.getSDCost(sureshops[0],puits);
		int t16= data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[1])+data.getSDCost(sureshops[1],puits);
    	int t17= data.getSDCost(source, sureshops[2])+data.getSDCost(sureshops[2],sureshops[3]) +data.getSDCost(sureshops[3],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[0])+data.getSDCost(sureshops[0],puits);
    	int t18= data.getSDCost(source, sureshops[3])+data.getSDCost(sureshops[3],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[2])+data.getSDCost(sureshops[2],puits);
    	int t19= data.getSDCost(source, sureshops[3])+data.getSDCost(sureshops[3],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[1])+data.getSDCost(sureshops[1],puits);
		int t20= data.getSDCost(source, sureshops[3])+data.getSDCost(sureshops[3],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[2])+data.getSDCost(sureshops[2],puits);
    	int t21= data.getSDCost(source, sureshops[3])+data.getSDCost(sureshops[3],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[0])+data.getSDCost(sureshops[0],puits);
    	int t22= data.getSDCost(source, sureshops[3])+data.getSDCost(sureshops[3],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[0]) +data.getSDCost(sureshops[0],sureshops[1])+data.getSDCost(sureshops[1],puits);
    	int t23= data.getSDCost(source, sureshops[3])+data.getSDCost(sureshops[3],sureshops[2]) +data.getSDCost(sureshops[2],sureshops[1]) +data.getSDCost(sureshops[1],sureshops[0])+data.getSDCost(sureshops[0],puits);

    				
				// Each comparison keeps the smaller value. After t23, opttour holds the cheapest
				// of the 24 orders, and ties do not change it.
				if(opttour>t1){opttour=t1;}
				if(opttour>t2){opttour=t2;}
				if(opttour>t3){opttour=t3;}
				if(opttour>t4){opttour=t4;}
	    	 	if(opttour>t5){opttour=t5;}
				if(opttour>t6){opttour=t6;}
				if(opttour>t7){opttour=t7;}
				if(opttour>t8){opttour=t8;}
				if(opttour>t9){opttour=t9;}
	    		if(opttour>t10){opttour=t10;}
				if(opttour>t11){opttour=t11;}
				if(opttour>t12){opttour=t12;}
				if(opttour>t13){opttour=t13;}
				if(opttour>t14){opttour=t14;}
	    		if(opttour>t15){opttour=t15;}
				if(opttour>t16){opttour=t16;}
				if(opttour>t17){opttour=t17;}
				if(opttour>t18){opttour=t18;}
				if(opttour>t19){opttour=t19;}
	    		if(opttour>t20){opttour=t20;}
				if(opttour>t21){opttour=t21;}
				if(opttour>t22){opttour=t22;}
				if(opttour>t23){opttour=t23;}

	return opttour;
    }
    
	
}
