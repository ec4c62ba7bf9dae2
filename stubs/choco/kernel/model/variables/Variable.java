// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.kernel.model.variables;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A model variable: a name and its option strings ("cp:bound", "cp:enum", "cp:no_decision", ...).
 * CPSolver.read turns it into a Choco 4 variable.
 */
public abstract class Variable {

	protected final String name;
	protected final Set<String> options = new LinkedHashSet<String>();

	protected Variable(String name, String... options) {
		this.name = name;
		for (String o : options) this.options.add(o);
	}

	public String getName() {
		return name;
	}

	public void addOption(String option) {
		options.add(option);
	}

	public boolean hasOption(String option) {
		return options.contains(option);
	}

	public String toString() {
		return name;
	}
}
