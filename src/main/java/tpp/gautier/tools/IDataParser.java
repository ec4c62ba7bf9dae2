/*
 * Declares the four parse methods a data parser provides, each building one TPP variant from the
 * parser's input.
 */
package tpp.gautier.tools;

import tpp.TPP;
import tpp.gautier.MultipleTripsTPP;
import tpp.gautier.MultipleTripsTPPWithDc;
import tpp.gautier.MultipleTripsTPPWithDcAndPref;

public interface IDataParser {
	public TPP parseTpp();
	public MultipleTripsTPP parseMTpp();
	public MultipleTripsTPPWithDc parseMTppWithDc();
	public MultipleTripsTPPWithDcAndPref parseMTppWithDcAndPref();
	
}
