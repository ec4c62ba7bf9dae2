package tpp.gautier;

import java.io.File;
import java.util.Scanner;

import tpp.TPP;
import tpp.cpmodel.SingleTripModel;
import tpp.gautier.cpmodel.MultipleTripModel;
import tpp.gautier.cpmodel.MultipleTripWithDcAndPrefModel;
import tpp.gautier.cpmodel.MultipleTripWithDcModel;
import tpp.gautier.tools.BCCDataParser;
import tpp.gautier.tools.IDataParser;
import tpp.gautier.tools.ParseurLaporteMultipleTrip;
import tpp.gautier.tools.ParseurMichaelMultipleTrip;

/**
 * Holds the run configuration as constants and the last parsed instance in static fields.
 * Launchers write those fields and the models read the constants back through the static getters.
 */
public class Main {
	
	/**
	 * Created on the first getInstance() call. Only getNbTrip, getNbMaxVisitForEachTrip,
	 * getNbSource and getNbDest need an instance; every other getter is static.
	 */
	private static Main instance = null;
	private static TPP data;
	private static MultipleTripsTPP multipleTripData;
	private static MultipleTripsTPPWithCapacity multipleTripDataWithCapacity;
	private static MultipleTripsTPPWithDc multipleTripDataWithDc;
	private static MultipleTripsTPPWithDcAndPref multipleTripDataWithDcAndPref;
	
	private Main() {
	}

	public static Main getInstance() {
		if(null == instance){
			instance = new Main();
		}
		return instance;
	}
	
	/**
	 * complementary parameters
	 */
	//Printing
	private final static Boolean printInstance = false;
	private static final int printSolutionLevel = 2; 
	private final static boolean printSearch = false;
	private final static int timeLimitInS = 1; //maximum run time in seconds
	
	//Mendatory parameters:
	private final static int nbTrip = 2; //number of trips	
	private final static int nbMaxVisitForEachTrip = 5;// nb max shops by trip	
	
	/**
	 * Only exposed through getNbmaxvisit(); the launchers do not pass it to any model.
	 */
	private final static int nbMaxVisit = 10;//maximum number of shops for all trips (if non constraining: set to number of shops)
	
	//Source data:
	private final static int nbSource = 2;// number of departures points
	private final static int nbDest = 2;// number of destinations points
	
	//Capacitated problem data:
	private static double weight = 1;
	
	//Delivery costs data:
	private final static int nbOnlineShop = 49;//nb of shops available online
	/**
	 * Both counts are compared against point ids, and the sources sit at ids 0 and 1. So points
	 * 0..48 are marked online and visitable, the sources included.
	 */
	private final static int nbVisitableShop = 49;//nb of shops visitable (if equal to nb of shops : no constraints on visits)
	private final static int nbDeliveryLevel = 2;//nb of levels of delivery cost thresholds
	/**
	 * Level 1 covers [0,100] and level 2 starts at Ub1+1 = 101, so the two levels tile the
	 * integers with no gap.
	 */
	private final static int Lb1 = 0;//lowest bound
	private final static int Ub1 = 100;//highest bound
	private final static int DC1 = 0;//delivery cost 1
	private final static int Lb2 = 101;
	/**
	 * Integer.MAX_VALUE stands for an unbounded last level.
	 */
	private final static int Ub2 = Integer.MAX_VALUE;
	/**
	 * With DC1 = DC2 = 0, the delivery levels add no cost under this configuration.
	 */
	private final static int DC2 = 0;
	
	//Pref data:
	private final static int NbPrefs = 4;//maximum number of apparition of an preference in an offer
	/**
	 * Passed unchanged to setPourcentageRespectOfPrefs; 0 means no preference changes are
	 * admitted.
	 */
	private final static int respectPref = 0;//pourcentage of admissible preference changes (in solution)
	
	
	public static void main(String[] args) {
		
		boolean answerdCorrectly = false;
		Scanner sc = new Scanner(System.in);
		System.out.println("Choose your model:" +
				"\n\t\t- 1 for singleTripModel" +
				"\n\t\t- 2 for multipleTripModel" +
				"\n\t\t- 3 for multipleTripModelWithDc" +		
				"\n\t\t- 4 for multipleTripModelWithDcAndPref" +
				"\n\t\t- 5 for launching on all instances of a directory\n");

		// Loops until the user enters 1 to 5. Non-integer input makes nextInt() throw
		// InputMismatchException instead of reprompting.
		while(!answerdCorrectly){
			int i = sc.nextInt();
			if(i==1){
				answerdCorrectly = true;
				singleTripModelLauncher("./data/exemples_BCC/dump1.ds2lo",2);

			}else if(i==2){
				answerdCorrectly = true;
				
				multipleTripModelLauncher("./data/Clase3/EEuclideo.50.200.5.tpp",1);

			}else if(i==3){
				answerdCorrectly = true;

				multipleTripModelWithDCLauncher("./data/Clase3/EEuclideo.50.50.3.tpp",1);


			}else if(i==4){
				answerdCorrectly = true;

				multipleTripModelWithDCAndPrefLauncher("./data/Clase3/EEuclideo.50.50.3.tpp",1);


			}else if(i==5){
				answerdCorrectly = true;

				String repositoryLocation = "./data/Clase3";
				File repertoire = new File(repositoryLocation);
				// The directory must exist, because File.list() returns null otherwise. The
				// listing order is not specified.
				String[] listefichiers = repertoire.list();

				for (int t = 0; t < listefichiers.length; t++)
				{
					// on vire les fichiers qu'on veut pas
					if (!(listefichiers[t]).startsWith("EEuclideo.50")) 
						continue;
					// et on lance la méthode de résolution
					System.out.println("File name : "+listefichiers[t]);
					System.out.println("--------------------------------");

					// Every matching file goes through the Laporte parser and the delivery-cost
					// model. The static data field is overwritten on each iteration.
					multipleTripModelWithDCLauncher(repositoryLocation+"/"+listefichiers[t],1);
					
					System.out.println("--------------------------------");
				}
			}else
				System.out.println("wrong input.");
		}		
		
		// Closing the Scanner also closes System.in.
		sc.close();
	
	}
	
	/**
	 * Launches single trip optimization model
	 * @param sourceFileLocation location of the instance file
	 * @param ParserType type of parser to use
	 */
	public static void singleTripModelLauncher(String sourceFileLocation, int ParserType) {

			// createParser returns null for any type other than 0, 1 or 2, so the next line would
			// then throw.
			IDataParser p = createParser(sourceFileLocation, ParserType);	
			setData(p.parseTpp());		
			SingleTripModel stm = new SingleTripModel(data);
			stm.start();
	}
	
	/**
	 * Launches multiple trip optimization model
	 * @param sourceFileLocation 
	 * @param ParserType 
	 */
	public static void multipleTripModelLauncher(String sourceFileLocation, int ParserType) {
						
			IDataParser p = createParser(sourceFileLocation,ParserType);
			setMultipleTripData(p.parseMTpp());
			
			// This must run after parsing and before building the model, because it fixes which
			// point ids are sources, shops and sinks, and it zeroes their stock.
			multipleTripData.createMultipleSourceAndDest(nbSource, nbDest);
			
			MultipleTripModel mtm = new MultipleTripModel(getMultipleTripData());
			mtm.setNbTrip(nbTrip);
			mtm.setNbMaxVisitByTrip(nbMaxVisitForEachTrip);
			mtm.setPrintinstance(printInstance);
			mtm.setPrintSolutionLevel(printSolutionLevel);
			mtm.setTimelimitInS(timeLimitInS);
			mtm.start();
	}
	
	/**
	 * Launches multiple trip optimization model with delivery costs
	 * @param sourceFileLocation 
	 * @param ParserType 
	 */
	public static void multipleTripModelWithDCLauncher(String sourceFileLocation, int ParserType) {
		
		IDataParser p = createParser(sourceFileLocation,ParserType);
		setMultipleTripDataWithDc(p.parseMTppWithDc());

		// The point layout must exist before setDeliveryCosts, which allocates its arrays over all
		// nb_mag points.
		multipleTripDataWithDc.createMultipleSourceAndDest(nbSource, nbDest);
		multipleTripDataWithDc.setDeliveryCosts(nbOnlineShop, nbVisitableShop);
		if(printInstance)
			multipleTripDataWithDc.print();		
		
		MultipleTripWithDcModel mtm = new MultipleTripWithDcModel(getMultipleTripDataWithDc());
		mtm.setNbTrip(nbTrip);
		mtm.setNbMaxVisitByTrip(nbMaxVisitForEachTrip);	
		mtm.setPrintinstance(printInstance);
		mtm.setPrintSolutionLevel(printSolutionLevel);
		mtm.setTimelimitInS(timeLimitInS);
		mtm.start();

	}
	
	/**
	 * Launches multiple trip optimization model with delivery costs and Pref
	 * @param sourceFileLocation 
	 * @param ParserType 
	 */
	public static void multipleTripModelWithDCAndPrefLauncher(String sourceFileLocation, int ParserType) {
		
		IDataParser p = createParser(sourceFileLocation,ParserType);
		setMultipleTripDataWithDcAndPref(p.parseMTppWithDcAndPref());
		
		multipleTripDataWithDcAndPref.createMultipleSourceAndDest(nbSource, nbDest);		
		multipleTripDataWithDcAndPref.setDeliveryCosts(nbOnlineShop, nbVisitableShop);
		multipleTripDataWithDcAndPref.setOffers();
		
		if(printInstance)
			multipleTripDataWithDcAndPref.print();	
		
		MultipleTripWithDcAndPrefModel mtm = new MultipleTripWithDcAndPrefModel(getMultipleTripDataWithDcAndPref());
		mtm.setNbTrip(nbTrip);
		mtm.setNbMaxVisitByTrip(nbMaxVisitForEachTrip);	
		mtm.setPrintinstance(printInstance);
		mtm.setPrintSolutionLevel(printSolutionLevel);
		mtm.setPourcentageRespectOfPrefs(respectPref);
		mtm.setTimelimitInS(timeLimitInS);
		mtm.start();
	
	}
	
	/**
	 * Creates a dataparser of type {@link BCCDataParser}, {@link ParseurMichaelMultipleTrip} or {@link ParseurLaporteMultipleTrip}
	 * @param sourceFileLocation
	 * @param ParserType
	 * @return the parser, or null for an unknown type
	 */
	private static IDataParser createParser(String sourceFileLocation, int ParserType ){
		// Type 0 selects the Michael parser, 1 the Laporte parser and 2 the BCC parser; any other
		// value returns null.
		IDataParser p = null;
		switch (ParserType) {		
		case 0:
			p = new ParseurMichaelMultipleTrip(sourceFileLocation);
			break;
		case 1:
			p = new ParseurLaporteMultipleTrip(sourceFileLocation,0);
			break;
		case 2:
			p = new BCCDataParser(sourceFileLocation);
			break;
		default:
			break;
		}
		return p;
	}

	public static TPP getData() {
		return data;
	}

	public static void setData(TPP data) {
		Main.data = data;
	}
	
	public static void setMultipleTripData(MultipleTripsTPP _multipleTripData) {
		Main.multipleTripData = _multipleTripData;
	}
	
	public static MultipleTripsTPP getMultipleTripData() {
		return multipleTripData;
	}

	public static MultipleTripsTPPWithDc getMultipleTripDataWithDc() {
		return multipleTripDataWithDc;
	}

	public static void setMultipleTripDataWithDc(
			MultipleTripsTPPWithDc _multipleTripDataWithDc) {
		Main.multipleTripDataWithDc = _multipleTripDataWithDc;
	}
	
	public static void setMultipleTripDataWithDcAndPref(
			MultipleTripsTPPWithDcAndPref _multipleTripDataWithDcAndPref) {
		Main.multipleTripDataWithDcAndPref = _multipleTripDataWithDcAndPref;
	}
	
	public static int getNbmaxvisit() {
		return nbMaxVisit;
	}

	/**
	 * This is an instance getter, so it needs getInstance() first, unlike the static ones.
	 */
	public int getNbTrip() {
		return nbTrip;
	}

	public int getNbMaxVisitForEachTrip() {
		return nbMaxVisitForEachTrip;
	}

	public static int getNbVisitableShop() {
		return nbVisitableShop;
	}

	public static int getNbOnlineShop() {
		return nbOnlineShop;
	}

	public static int getNbdeliverylevel() {
		return nbDeliveryLevel;
	}

	public static int getLb1() {
		return Lb1;
	}

	public static int getUb1() {
		return Ub1;
	}

	public static int getDc1() {
		return DC1;
	}

	public static int getLb2() {
		return Lb2;
	}

	public static int getUb2() {
		return Ub2;
	}

	public static int getDc2() {
		return DC2;
	}

	public int getNbSource() {
		return nbSource;
	}

	public int getNbDest() {
		return nbDest;
	}

	public static int getPrintSolutionLevel() {
		return Main.printSolutionLevel;
	}
	
	public static Boolean getPrintinstance() {
		return Main.printInstance;
	}
	
	public static int getTimelimitInSecond() {
		return timeLimitInS;
	}

	public static boolean isPrintSearch() {
		return printSearch;
	}	

	public static MultipleTripsTPPWithDcAndPref getMultipleTripDataWithDcAndPref() {
		return multipleTripDataWithDcAndPref;
	}

	public static int getNbprefs() {
		return NbPrefs;
	}

	public static int getRespectpref() {
		return respectPref;
	}

	public static MultipleTripsTPPWithCapacity getMultipleTripDataWithCapacity() {
		return multipleTripDataWithCapacity;
	}

	public static void setMultipleTripDataWithCapacity(
			MultipleTripsTPPWithCapacity multipleTripDataWithCapacity) {
		Main.multipleTripDataWithCapacity = multipleTripDataWithCapacity;
	}

	public static double getWeight() {
		return weight;
	}

	public static void setWeight(double weight) {
		Main.weight = weight;
	}

}
