// Replacement for the CPLEX class of this name: part of a thin layer that hands the work on to ojAlgo 55.0.1.
package ilog.concert;

import org.ojalgo.optimisation.Variable;

/**
 * A variable of the model, as the expression 1 * variable.
 */
public class IloNumVar extends IloNumExpr {

	public IloNumVar(Variable var) {
		terms.put(var, 1.0);
	}
}
