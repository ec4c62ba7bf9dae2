// Replacement for the CPLEX class of this name: part of a thin layer that hands the work on to ojAlgo 55.0.1.
package ilog.concert;

/**
 * Linear expression built term by term; terms on the same variable are merged.
 */
public class IloLinearNumExpr extends IloNumExpr {

	public void addTerm(double coef, IloNumVar var) throws IloException {
		var.terms.forEach((v, c) -> terms.merge(v, coef * c, Double::sum));
	}
}
