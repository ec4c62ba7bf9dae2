// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.kernel.model.variables.set;

import choco.kernel.model.variables.Variable;

/**
 * A model set variable: an empty kernel and the given envelope.
 */
public class SetVariable extends Variable {

	protected final int[] envelope;

	public SetVariable(String name, int[] envelope, String... options) {
		super(name, options);
		this.envelope = envelope.clone();
	}

	public int[] getEnvelope() {
		return envelope;
	}
}
