// Part of the Choco 2 replacement (built by Choco.implies/and): hands the work on to Choco 4.10.17.
package choco.kernel.model.constraints;

import java.util.LinkedHashSet;
import java.util.Set;

import org.chocosolver.solver.Model;

import choco.cp.solver.CPSolver;
import choco.kernel.model.variables.Variable;

/**
 * The conjunction of constraints, or the implication parts[0] => parts[1].
 */
public class LogicConstraint implements Constraint {

	protected final boolean conjunction;
	protected final Constraint[] parts;

	public LogicConstraint(boolean conjunction, Constraint... parts) {
		this.conjunction = conjunction;
		this.parts = parts;
	}

	public Variable[] getVariables() {
		Set<Variable> vs = new LinkedHashSet<Variable>();
		for (Constraint c : parts) {
			for (Variable v : c.getVariables()) vs.add(v);
		}
		return vs.toArray(new Variable[0]);
	}

	public org.chocosolver.solver.constraints.Constraint makeChoco4(CPSolver solver) {
		Model m = solver.getModel();
		org.chocosolver.solver.constraints.Constraint[] cs = new org.chocosolver.solver.constraints.Constraint[parts.length];
		for (int i = 0; i < cs.length; i++) cs[i] = parts[i].makeChoco4(solver);
		if (conjunction) return m.and(cs);
		return m.arithm(cs[0].reify(), "<=", cs[1].reify());
	}
}
