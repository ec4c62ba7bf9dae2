package garreza.cp.constraint;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateInt;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import gnu.trove.TIntArrayList;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the arcs fixed in next free of cycles and forces one path from orig to dest. The nodes are
 * 0..n, where n is the number of variables, and node dest has no variable of its own.
 */
public class FastNoCycle extends AbstractLargeIntSConstraint{
	
	public static boolean debug = false;
	
	private int n;
	private int orig;
	private int dest;
	
	/**
	 * Chain bookkeeping over the n+1 nodes is restored on backtrack. origin is read only at a
	 * chain's tail, and end and size only at its head, so inner entries go stale. Every node
	 * starts as a one-node chain.
	 */
	private IStateInt[] origin;
	private IStateInt[] end;
	private IStateInt[] size;

	protected IEnvironment environment;

	public FastNoCycle(final IEnvironment env, final IntDomainVar[] vars, int orig, int dest) {
        super(vars);
        this.environment = env;
        this.orig = orig;
        this.dest = dest;
        n = vars.length;
        origin = new IStateInt[n + 1];
        end = new IStateInt[n + 1];
        size = new IStateInt[n + 1];

        for(int i = 0; i <= n; i++) {
            origin[i] = environment.makeInt(i);
            end[i] = environment.makeInt(i);
            size[i] = environment.makeInt(1);
        }
    }
	
	
	public int getFilteredEventMask(int idx) {
		// instantiation events only
		return 8;
	}

	@Override
	public void awakeOnInst(int idx) throws ContradictionException {
		if (debug) System.out.print(" Awake On Inst "+idx+"->"+vars[idx].getVal());
        varInst(idx);
        if (debug) System.out.println(" OK");
	}
	
	private final void varInst(int idx) throws ContradictionException {     
		int val = vars[idx].getVal();
        // These are read before the chain update below, which overwrites these entries.
        int last = end[val].get();
        int start = origin[idx].get();

        if (val == start) {
            // the new arc would close a cycle
			fail();
			
        } else {
            size[start].add(size[val].get());
            // update chain
            origin[last].set(start);
            // Only the two endpoints of the merged chain are updated.
            end[start].set(last);
            // decide whether to propagate bound
            if (size[start].get() == n) {      
                // This guard is needed because dest has no variable, and vars[dest] would be out
                // of range.
                if (last != dest)
                    vars[last].instantiate(dest, this, false); // constraint last to finish at destination
                if (start != orig)
                    vars[orig].instantiate(start, this, false);
            }

            if (size[start].get() < n) {
                if (last != dest) {
                    // An arc from the tail back to the head would close a cycle.
                    vars[last].removeVal(start, this, false);}
                /*
                 * When a new arc has been added, we propagate an edge of the
                 * subpath from the origin to the destination if and only if the
                 * number of arcs is still respected without forming a cycle.
                 */
                boolean shortcutToPrune = areThereNodesLeft();

                // Linking the orig chain straight to the dest chain would finish the path while
                // nodes are still outside both. This is only checked when the new arc grew one of
                // them. The chains are read as updated; end[orig] is dest only when two arcs have
                // entered one node before allDifferent rejected them, and dest has no variable.
                if (shortcutToPrune && end[orig].get() != dest) {
                    if (start == orig)  
                        vars[end[orig].get()].removeVal(origin[dest].get(), this, false);
                    else if (last == dest)
                    	vars[end[orig].get()].removeVal(origin[dest].get(), this, false);
                }
            }
        }
	}
	
	private final boolean areThereNodesLeft() {
        // For example, with n=9 there are 10 nodes, and chains of 3 and 4 sum to 7 <= 9, leaving
        // three nodes outside.
        return size[orig].get() + size[origin[dest].get()].get() <= n;
    }
	
	@Override
	public void awake() throws ContradictionException {
		propagate();
	}

	@Override
	public void propagate() throws ContradictionException {
		TIntArrayList fixedVar = new TIntArrayList();
		// Going straight from orig to dest would skip every other node.
		vars[orig].removeVal(dest, this, false);
		for (int i = 0; i < n; i++) {
			vars[i].removeVal(i, this, false);
			// orig is the start of the path, so it is no node's successor.
			vars[i].removeVal(orig, this, false);
			vars[i].updateInf(1, this, false);
			vars[i].updateSup(n, this, false);
			// Instantiations collected here are replayed through awakeOnInst so the chains account
			// for them.
			if (vars[i].isInstantiated()) fixedVar.add(i);
		}
		for (int i = 0; i < fixedVar.size(); i++) {
			awakeOnInst(fixedVar.get(i));
		}
	}
	
	public static class FastNoCycleManager extends IntConstraintManager {
	
	    public SConstraint makeConstraint(Solver solver, IntegerVariable[] variables, Object parameters, List<String> options) {
	        if (solver instanceof CPSolver) {
	        	// orig is node 0 and dest is node n, so value n in a domain means going to the
	        	// destination.
	        	return new FastNoCycle(solver.getEnvironment(), solver.getVar(variables), 
	        			0,variables.length);
	        }
	        return null;
	    }
	}
	
	public static void main(String[] args) {
		// Each run builds the same model with a different random search order.
		int nbTest = 100; 	// Number of simulation to launch
		for (int seed = 0; seed < nbTest; seed++) {
			int n = 9; // Number of TSP cities
			CPModel model = new CPModel();
			IntegerVariable[] next = Choco.makeIntVarArray("next", n, 0, n);
			List parameters = new LinkedList();
			model.addConstraint(new ComponentConstraint(FastNoCycleManager.class,parameters,next));
			model.addVariables(next);
			model.addConstraint(Choco.allDifferent("cp:bc",next));
			CPSolver solver = new CPSolver();
			solver.read(model);
			solver.setRandomSelectors(new Random(seed));
			solver.solve();
			int nbsol = 0;
			if (solver.isFeasible()) {
				do {
					nbsol++;
					int cpt = 0;
					String path = "";
					do {
						path = path+cpt+" -> ";
						cpt = solver.getVar(next[cpt]).getVal();
						
					}while (cpt != n);
					path = path+""+n;
					if (debug) System.out.println(path);
				}while (solver.nextSolution() == Boolean.TRUE);
			}
			System.out.println(seed+" END NBSOL: "+nbsol+" BACK: "+solver.getBackTrackCount());
		}
	}
}
