/*
 * Lower-bounds the total travel cost of a multi-trip route in a Choco solver. Each propagation
 * collects the shops whose yi is fixed to one and raises the lower bound of tcost to the optimum
 * found by the inherited optValByDP. createTempInstance builds its problem from those shops
 * together with the sources and puits arrays. awake resets the stored levels to zero before the
 * first propagation.
 */
package tpp.gautier.cpmodel.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateInt;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

import garreza.TSPInstance;

import tpp.cpmodel.constraint.GarreZaConstraint;
import tpp.gautier.MultipleTripsTPP;

public class MultiTSPPLBConstraint extends GarreZaConstraint {

    protected MultipleTripsTPP data;
    protected int[] sources;
    protected int[] puits;
    
    public MultiTSPPLBConstraint(IntDomainVar[] vars){
        super(vars);
    }
   

    /**
     * The variable array holds the yi first, then tcost, with nVisits last. sureshops,
     * bestInsertionCosts and levels each get one slot per shop in data. levels are stored ints
     * created from env.
     */
    public MultiTSPPLBConstraint(IEnvironment env, IntDomainVar[] vars, int[] sources, int[] puits, MultipleTripsTPP data) {
        super(vars);
        nVisits = vars[vars.length-1];
        tcost = vars[vars.length-2];
        yi = new  IntDomainVar[vars.length-2];
        for(int i = 0; i<yi.length;i++){
            yi[i] = vars[i];
        }
        
        this.sources = sources;
        this.puits = puits;
        
        this.data = data;
        sureshops = new int[data.getNbMag()];
        bestInsertionCosts = new int[data.getNbMag()];
                
        levels = new IStateInt[data.getNbMag()];
        for(int i= 0; i<data.getNbMag();i++){
        	levels[i] = env.makeInt();
        }
    }

   
	@Override
	public  TSPInstance createTempInstance(boolean exact, boolean symetric){
        int[] magIn = new int[nbToOne];
        System.arraycopy(sureshops, 0, magIn, 0, nbToOne);

      // The exact and symetric arguments do not change the result.
      return data.extractTSPFromMultiTSPP(magIn, sources, puits);
        
    }
	
	@Override
	public void awake() throws ContradictionException {
		for(int i= 0; i<data.getNbMag();i++){
			levels[i].set(0);
		}
		propagate();
		
    }
	
    @Override 
    public void propagate() throws ContradictionException {
    	
    	// Only the lower bound of tcost moves, even once every yi is fixed. nVisits is not
    	// touched.
    	countNbYiToOne();
    	int opttour =0;
        opttour = optValByDP(true);		
		tcost.updateInf( opttour, this, false);
	
	}



	public static class MultiTSPPManager extends IntConstraintManager {

		public MultiTSPPManager() {
			super();
		}

		/**
		 * Reads parameters by position: index 0 is the sources array, 1 the puits array and 2 the
		 * data. Returns null for a solver that is not a CPSolver.
		 */
		public SConstraint makeConstraint(Solver solver,IntegerVariable[] variables, Object parameters, List<String> options) {
			int[] sources = (int[]) ((List)parameters).get(0);
			int[] puits = (int[]) ((List)parameters).get(1);
			MultipleTripsTPP data = (MultipleTripsTPP) ((List)parameters).get(2);
			if (solver instanceof CPSolver) {
				return new MultiTSPPLBConstraint(solver.getEnvironment(), solver.getVar(variables), sources, puits, data);
			}
			return null;
		}
	}

}
