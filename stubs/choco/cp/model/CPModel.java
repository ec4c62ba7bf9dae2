// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.cp.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.Variable;

/**
 * The model: its variables (in order of first mention) and constraints. CPSolver.read translates it.
 */
public class CPModel {

	protected final Set<Variable> variables = new LinkedHashSet<Variable>();
	protected final List<Constraint> constraints = new ArrayList<Constraint>();

	public void addConstraint(Constraint... cs) {
		for (Constraint c : cs) {
			constraints.add(c);
			addVariables(c.getVariables());
		}
	}

	public void addVariables(Variable... vs) {
		for (Variable v : vs) variables.add(v);
	}

	public void addOptions(String option, Variable... vs) {
		for (Variable v : vs) v.addOption(option);
	}

	public Set<Variable> getVariables() {
		return variables;
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}
}
