/*
 * Solves the k-TSP exactly with a Choco constraint model. One boolean per market says whether it
 * is visited, and their sum is fixed to k. A tour constraint over those booleans, an integer cost
 * variable and a visit count fixed to k ties the cost to the chosen markets, and the solver
 * minimises that cost. buildModel must run before solve, because buildVariables creates the model
 * that solve reads.
 */
package tpp.ktsp;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.LinkedList;
import java.util.List;

import tpp.TPP;
import tpp.cpmodel.constraint.GarreZaConstraint;
import tpp.tools.ParseurLaporte;

/**
 * Class implementing the exact and fixed k-TSP for the TPP using Choco.
 */
public class ExactKTSP {

    protected TPP data;
    protected CPModel model;
    protected CPSolver solver;

    protected int k;

    protected IntegerVariable[] yi;

    protected IntegerVariable travelingCost;
    /**
     * Upper end of the cost variable's domain; a tour cost above this value cannot be represented.
     */
    protected int costUB = 20000000;


    public ExactKTSP(TPP data, int k) {
        this.data = data;
        this.k = k;
    }

    public CPSolver getSolver() {
        return solver;
    }

    /**
     * Builds the model: variables, cardinality constraint and TSP constraint
     */
    public void buildModel() {
        buildVariables();
        model.addConstraint(Choco.eq(Choco.sum(yi), k));
        buildTSP();
    }

    public void buildVariables() {
        model = new CPModel();
        travelingCost = Choco.makeIntVar("TRAVELING OBJ", 0, costUB, "cp:bound", "cp:no_decision");
        yi = Choco.makeBooleanVarArray("yi", data.getNbMag());
    }

    public void buildTSP() {
        IntegerVariable[] vars = new IntegerVariable[data.getNbMag() + 2];

        //fill the array with the variables
        System.arraycopy(yi, 0, vars, 0, yi.length);
        vars[data.getNbMag()] = travelingCost;
        // The domain [k, k] makes the visit count a constant equal to k.
        vars[data.getNbMag() + 1] = Choco.makeIntVar("Nvisit", k, k);

        //add the constraint
        List parameters = new LinkedList();
        parameters.add(0);
        parameters.add(0);
        parameters.add(data);
        parameters.add(false);
        // The constraint receives the variables in this layout: all yi first, then the cost at
        // index nbMag, then the count at nbMag + 1. The copy and the two assignments above must
        // keep that order.
        model.addConstraint(new ComponentConstraint(GarreZaConstraint.SmalleTSPManager.class, parameters, vars));
    }

    public void solve() {
        solver = new CPSolver();
        solver.read(model);

        boolean isFeas = solver.minimize(solver.getVar(travelingCost), false);
        if (isFeas) {
            solver.printRuntimeStatistics();
        }
    }


    public static void main(String[] args) {
        ParseurLaporte p = new ParseurLaporte("./data/Clase3/EEuclideo.50.50.1.tpp", 1);
        TPP data = p.parse();

        ExactKTSP stm = new ExactKTSP(data, 9);
        stm.buildModel();
        stm.solve();
        System.out.println(stm.getSolver().getNodeCount() + " " + stm.getSolver().getBackTrackCount() + " " + stm.getSolver().getTimeCount());

    }

}
