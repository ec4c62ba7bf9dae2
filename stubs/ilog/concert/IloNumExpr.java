// Replacement for the CPLEX class of this name: part of a thin layer that hands the work on to ojAlgo 55.0.1.
package ilog.concert;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ojalgo.optimisation.Variable;

/**
 * Linear expression: each ojAlgo variable with its coefficient.
 */
public class IloNumExpr {

	protected final Map<Variable, Double> terms = new LinkedHashMap<>();

	public Map<Variable, Double> getTerms() {
		return terms;
	}
}
