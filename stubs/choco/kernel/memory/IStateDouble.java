// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.memory;

/** A backtrackable double. */
public class IStateDouble {

	protected final org.chocosolver.memory.IStateDouble s;

	IStateDouble(org.chocosolver.memory.IStateDouble s) {
		this.s = s;
	}

	public double get() {
		return s.get();
	}

	public void set(double v) {
		s.set(v);
	}
}
