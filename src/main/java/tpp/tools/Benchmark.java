/*
 * Runs a benchmark of the single-trip CP model over two families of TPP instance files and prints
 * each result as a LaTeX table row. A runner parses each file, builds and solves one
 * SingleTripModel per solver configuration, and checks the best value against reference values
 * held in static tables. It then prints a header cell group, one cell group per configuration and
 * a row terminator. The first family is indexed from 1 into parallel arrays of optimal values,
 * visit counts and reference times. The second is described by InstanceLaporte objects, whose
 * computed offset points into flat triples of reference results; main runs only this second
 * family.
 */
package tpp.tools;

import java.util.LinkedList;

import tpp.TPP;
import tpp.cpmodel.SingleTripModel;

/**
 * Classe visant à  lancer un ensemble d'instances et à  en faire un benchmark simple
 *
 */
public class Benchmark {
	
	/**
	 * Known optimal values of the 25 instances under exemples_commun1, stored at position i-1 for
	 * instance i; checkOptValMichael compares against them whenever the solver ends without
	 * hitting a limit.
	 */
	public static final int[] optval={
			114127,
			217977,
			109749,
			366993,
			692264,
			569298,
			455652,
			299261,
			511143,
			272954,
			507707,
			648232,
			1202479,
			909126,
			1661046,
			1269506,
			318132,
			1280919,
			2571940,
			5026074,
			1820449,
			577630,
			293540,
			322307,
			277578
	};
	
	/**
	 * Known optimal values of the 23 instances under exemples_gros, indexed the same way as
	 * optval.
	 */
	public static final int[] optvalGros={
			90881,
			66496,
			206936,
			13837,
			33725,
			41090,
			35684,
			25744,
			40184,
			37939,
			31740,
			35627,
			41089,
			35090,
			26530,
			31051,
			77594,
			80366,
			76965,
			77294,
			60040,
			58088,
			53077
	};
	
	/**
	 * Visit counts printed beside the known optimum, one per common instance; slot i-1 belongs to
	 * instance i.
	 */
	public static int[] nbVisitCommuns={2,2,1,3,2,4,2,4,3,2,3,4,4,7,4,4,3,5,5,4,3,2,3,2,3};
	/**
	 * Visit counts for the large instances, same indexing.
	 */
	public static int[] nbVisitGros={1,1,2,1,1,1,1,2,2,2,1,1,1,3,2,1,1,2,2,1,1,2,2};
	
	/**
	 * One-line entry point to convertRes, used by print and runCP for the reference-time cell.
	 */
	public static String convert(String s){
		
		return convertRes(s);
	}
	
	/**
	 * Turns a reference time such as "1m40.828s" into seconds: the first character is read as the
	 * minute count and the text from index 2 up to the last character as seconds, giving
	 * 60*1+40.828 = "100.828". The input must have a one-digit minute count, 'm' at index 1 and
	 * one trailing unit character.
	 */
	public static String convertRes(String res){
		// Entries such as "> 300s" carry no exact time and are returned untouched, so the table
		// shows them as written.
		if(res.contains(">")){
			return res;
		}
		res=res.trim();
		int min1=Integer.parseInt(""+res.charAt(0));
		double s1=60*min1+Double.parseDouble(""+res.subSequence(2,res.length()-1));
		return ""+s1;
		
	}
	
	/**
	 * Instance numbers start at 1, so i-1 selects the slot; i outside 1..25 (or 1..23 when gros)
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int getKnownOptVal(boolean gros, int i){
		
		return gros? optvalGros[i-1]:optval[i-1];
		
	}
	
	public static int getKnownOptVisits(boolean gros, int i){
		
		return gros? nbVisitGros[i-1]:nbVisitCommuns[i-1];
		
	}
	
	public static void main(String[] args) {
		
		
		runAllCPLaporte();

		
	}
	
	/**
	 * Keeps two decimals: 3.14159 becomes 314.159, rounds to 314, and divides back to 3.14.
	 */
	public static double round(double val){
		return Math.round(val*100.0)/100.0;
	}
	
	/**
	 * Verifie la qualité de la solution optimal produit par le modèle.
	 */
	public static void checkOptValMichael( SingleTripModel stm, boolean gros, int i ) {
		int objval=stm.getBestValue();
		// A run cut short by a limit has no proven optimum, so only completed runs are compared; a
		// mismatch prints the solution and then both values.
		if(!stm.getSolver().isEncounteredLimit() && objval!=getKnownOptVal(gros, i)){
			stm.printSol();
			System.out.println("Opt solution incorrect on instance "+i+ " value found: "+objval+" vs Martin result:"+getKnownOptVal(gros, i));
		}
	}
	
	public static void printEntete(TPP data, int i, boolean gros){
		
		// Opens a LaTeX row without a line end: instance name, with G for the large family and an
		// escaped underscore, then shop and product counts from the parsed data, known optimum and
		// visit count.
		System.out.print("exemple"+(gros?"G":"")+"\\_"+i+" & "+data.getNbMag()+" & "+data.getNbProd()+" & "+ getKnownOptVal(gros, i)
						+" & "+ getKnownOptVisits(gros, i));
		
	}
	
	public static void printRes(SingleTripModel stm){
		// Timed-out runs show the limit as a lower bound instead of a measured time; the backtrack
		// count is printed in both cases.
		if(stm.hasReachedTimeLimit()){
			System.out.print(" & $>$ "+stm.getTimelimitInS()+"s & "+ stm.getBackTrackCount());
		}else{
			// getTime is in seconds, rounded to two decimals.
			System.out.print(" & "+ round(stm.getTime()) +" & "+ stm.getBackTrackCount());
		}
	}
	
	/**
	 * Prints a full row comparing two models: header, one cell group per model, then the reference
	 * time in seconds and the LaTeX line break.
	 */
	public static void print(SingleTripModel stm, SingleTripModel stm2, TPP data, int i, boolean gros){
		printEntete(data,  i,  gros);
		printRes(stm);
		printRes( stm2);
		System.out.println(" & "+( gros? convert(resultatBandCutGros[i-1]):convert(resultatBandCutCommuns[i-1]))+" \\\\");
	}
	
	/**
	 * Reference run times for the common instances as minutes-and-seconds text, read through
	 * convert; slot i-1 belongs to instance i.
	 */
	public static String[] resultatBandCutCommuns={"0m0.096s",
		"0m0.071s",
		"0m0.057s",
		"0m0.347s",
		"0m0.083s",
		"0m0.663s",
		"0m0.058s",
		"0m0.398s",
		"0m0.386s",
		"0m0.203s",
		"0m0.069s",
		"0m0.723s",
		"0m0.162s",
		"0m0.394s",
		"0m6.100s",
		"0m19.543s",
		"0m1.581s",
		"0m16.503s",
		"0m8.217s",
		"0m14.885s",
		"0m1.911s",
		"0m0.732s",
		"0m2.527s",
		"0m24.564s",
		"0m38.877s"
	};
	
	/**
	 * Reference times for the large instances; the "> 300s" entries pass through convertRes
	 * unchanged.
	 */
	public static String[] resultatBandCutGros={"0m0.774s",
		"0m0.604s",
		"0m9.069s",
		"0m1.955s",
		"0m9.383s",
		"0m11.634s",
		"0m22.323s",
		"0m58.458s",
		"0m0.775s",
		"0m2.520s",
		"0m9.125s",
		"0m6.546s",
		"0m11.791s",
		"0m27.857s",
		"> 300s",
		"4m50.766s",
		"0m0.750s",
		"0m15.575s",
		"1m40.828s",
		"0m2.438s",
		"0m32.356s",
		"2m23.028s",	
		"> 300s"};
	
	/**
	 * Parses and benchmarks every instance of the first family, 25 common then 23 large, with the
	 * loop counter as the 1-based index into the reference arrays.
	 */
	public static void runAllCPMichael(){
		for(int i=1;i<=25;i++){
			ParseurMichael p=new ParseurMichael("./data/exemples_commun1/exemple"+i+".dat");
			TPP data = p.parse();
			runCP(data,  i, false);
		}
		for(int i=1;i<=23;i++){
			ParseurMichael p=new ParseurMichael("./data/exemples_gros/exemple"+i+".dat");
			TPP data = p.parse();
			runCP(data,  i, true);
		}
	}

	/**
	 * Solves one instance under six configurations, each with a 20 s limit, and prints their
	 * results in run order after the header. The first two runs set prodbranching and the other
	 * four clear it; dominance, LR and filtering in LR are then added one at a time.
	 */
	public static void runCP(TPP data, int i, boolean gros){
		
		SingleTripModel stm=runCPMichael(data, 20, true, false, false,false,  gros, i);
		
		SingleTripModel stm1=runCPMichael(data, 20, true, true, false,false,  gros, i);
		
		SingleTripModel stm2=runCPMichael(data, 20, false, false, false,false,  gros, i);
		
		SingleTripModel stm22=runCPMichael(data, 20, false, true, false,false,  gros, i);
		
		SingleTripModel stm23=runCPMichael(data, 20, false, true, true, false,  gros, i);
		
		SingleTripModel stm24=runCPMichael(data, 20, false, true, true, true,  gros, i);
		
		printEntete(data,  i,  gros);
		printRes(stm);
		printRes( stm1);
		printRes( stm2);
		printRes( stm22);
		printRes( stm23);
		printRes( stm24);
		System.out.println(" & "+( gros? convert(resultatBandCutGros[i-1]):convert(resultatBandCutCommuns[i-1]))+" \\\\");
	}

	/**
	 * Configures a fresh model with both heuristic options off, calling every setter before
	 * buildModel and solve(false), the order each runner here keeps. The solved model is checked
	 * against the known optimum and returned for printing.
	 */
	public static SingleTripModel runCPMichael(TPP data,int timelimit, boolean prodbranching, boolean dominance,
			boolean LR, boolean FilteringLR, boolean gros, int i) {
		SingleTripModel stm=new SingleTripModel(data);
		stm.setTimelimitInS(timelimit);
		stm.setImpactBranching(prodbranching);
		stm.setHeuristicAtEachNewSolution(false);
		stm.setDominance(dominance);
		stm.setLR(LR);
		stm.setFilteringInLR(FilteringLR);
		stm.setHeuristicUB(false);
		stm.buildModel();
		
		stm.solve(false);
		checkOptValMichael(stm, gros, i);
		return stm;
	}
	
	
	/**
	 * Reference results for class 3 as consecutive triples per instance: visit count plus one,
	 * objective value and time. InstanceLaporte.idxres points at the first item of a triple, and
	 * getLaporteInstances lists the 100 instances in the same order.
	 */
	public static int[] resLaporteClass3={9,
		1856,
		3,
		9,
		1070,
		0,
		10,
		1553,
		9,
		7,
		1394,
		10,
		3,
		1536,
		10,
		13,
		2397,
		15,
		12,
		2138,
		23,
		11,
		1852,
		10,
		16,
		3093,
		39,
		13,
		2603,
		21,
		16,
		2784,
		32,
		12,
		2137,
		12,
		15,
		2308,
		49,
		15,
		2524,
		15,
		17,
		3150,
		53,
		20,
		3354,
		18,
		16,
		2397,
		17,
		12,
		2319,
		62,
		17,
		2858,
		27,
		18,
		3575,
		53,
		10,
		1468,
		139,
		8,
		971,
		66,
		11,
		1623,
		159,
		11,
		1718,
		80,
		12,
		2494,
		168,
		17,
		2121,
		130,
		14,
		1906,
		405,
		14,
		1822,
		199,
		10,
		1649,
		55,
		16,
		2925,
		758,
		15,
		2195,
		534,
		17,
		2806,
		423,
		19,
		2257,
		440,
		20,
		2625,
		234,
		19,
		3150,
		484,
		11,
		1883,
		166,
		25,
		3077,
		369,
		24,
		2791,
		356,
		20,
		3409,
		455,
		19,
		2732,
		376,
		13,
		1658,
		498,
		8,
		1383,
		512,
		8,
		821,
		516,
		11,
		1676,
		1612,
		13,
		1823,
		1647,
		18,
		1717,
		1243,
		12,
		1798,
		1419,
		17,
		1959,
		2304,
		15,
		1609,
		3408,
		15,
		1585,
		1216,
		20,
		1669,
		367,
		25,
		2526,
		1801,
		20,
		2456,
		3092,
		17,
		1761,
		1268,
		19,
		2355,
		3155,
		20,
		1760,
		365,
		25,
		2312,
		1732,
		26,
		2594,
		1317,
		16,
		1889,
		3431,
		23,
		2472,
		3787,
		14,
		1102,
		1644,
		7,
		607,
		337,
		7,
		530,
		550,
		10,
		908,
		849,
		12,
		1067,
		2248,
		13,
		949,
		490,
		19,
		2271,
		8188,
		14,
		1611,
		2515,
		18,
		1799,
		4697,
		29,
		3161,
		8599,
		17,
		1730,
		1574,
		28,
		2745,
		15951,
		21,
		1861,
		2613,
		24,
		2460,
		18024,
		19,
		2079,
		11505,
		19,
		1736,
		3937,
		23,
		2352,
		10647,
		24,
		2505,
		7873,
		21,
		3314,
		18053,
		24,
		2427,
		5481,
		7,
		533,
		556,
		11,
		1103,
		5451,
		13,
		1295,
		14030,
		14,
		1553,
		15487,
		6,
		1142,
		17399,
		12,
		2447,
		18057,
		13,
		932,
		2771,
		18,
		1361,
		16376,
		17,
		1759,
		18029,
		15,
		1708,
		18059,
		16,
		1168,
		1453,
		23,
		2205,
		7999,
		16,
		1582,
		10211,
		19,
		2636,
		18078,
		16,
		2121,
		18074,
		21,
		1677,
		15189,
		26,
		2787,
		18019,
		26,
		3555,
		18065,
		18,
		2432,
		18045,
		19,
		2771,
		18071};
	
	/**
	 * Class 1 reference triples with the same layout, 50 instances; the first 25 belong to v=33,
	 * and the offset of 25 that InstanceLaporte uses for any other v selects the rest.
	 */
	public static int[] resLaporteClass1={9,
		5389,
		3,
		8,
		4712,
		1,
		8,
		4586,
		0,
		8,
		5084,
		3,
		9,
		5023,
		1,
		11,
		7604,
		6,
		10,
		6969,
		4,
		11,
		7106,
		9,
		11,
		7237,
		6,
		9,
		7875,
		18,
		12,
		9259,
		14,
		14,
		9233,
		16,
		13,
		9337,
		33,
		13,
		9283,
		24,
		14,
		9337,
		2,
		12,
		10626,
		10,
		14,
		11361,
		55,
		14,
		10925,
		107,
		15,
		11352,
		44,
		14,
		10878,
		30,
		15,
		12848,
		123,
		15,
		12520,
		44,
		15,
		11886,
		24,
		16,
		12489,
		38,
		15,
		12957,
		86,
		25,
		941,
		1,
		23,
		706,
		2,
		22,
		690,
		3,
		26,
		774,
		1,
		22,
		571,
		1,
		33,
		1478,
		2,
		32,
		1330,
		2,
		30,
		1317,
		2,
		31,
		1355,
		6,
		27,
		1418,
		3,
		34,
		2159,
		6,
		35,
		2028,
		7,
		36,
		1876,
		2,
		36,
		2216,
		8,
		31,
		2190,
		4,
		39,
		2919,
		9,
		38,
		2533,
		4,
		39,
		2534,
		9,
		35,
		2745,
		4,
		36,
		2706,
		4,
		40,
		3059,
		5,
		39,
		3154,
		5,
		39,
		3141,
		11,
		41,
		3091,
		5,
		37,
		3317,
		7};
	
	public static int[] resLaporteClass2={25,
		166,
		0,
		31,
		184,
		2,
		31,
		176,
		1,
		25,
		343,
		1,
		17,
		90,
		3,
		36,
		480,
		1,
		42,
		506,
		2,
		41,
		466,
		1,
		41,
		657,
		2,
		26,
		158,
		4,
		45,
		890,
		1,
		47,
		1003,
		1,
		45,
		1002,
		1,
		38,
		485,
		1,
		40,
		523,
		2,
		47,
		1571,
		3,
		45,
		1758,
		2,
		50,
		2068,
		1,
		39,
		419,
		4,
		46,
		757,
		4,
		39,
		110,
		14,
		39,
		122,
		18,
		39,
		128,
		27,
		35,
		185,
		3,
		22,
		48,
		43,
		54,
		278,
		7,
		53,
		305,
		7,
		59,
		304,
		6,
		51,
		324,
		3,
		39,
		100,
		14,
		65,
		516,
		10,
		73,
		629,
		5,
		79,
		582,
		8,
		74,
		599,
		5,
		63,
		439,
		12,
		67,
		476,
		19,
		81,
		840,
		5,
		86,
		993,
		15,
		83,
		1036,
		18,
		62,
		244,
		4,
		37,
		86,
		19,
		41,
		97,
		104,
		42,
		99,
		57,
		45,
		90,
		25,
		24,
		35,
		196,
		71,
		200,
		34,
		68,
		236,
		16,
		53,
		118,
		76,
		65,
		227,
		144,
		42,
		72,
		1229,
		85,
		368,
		49,
		74,
		608,
		43,
		87,
		426,
		18,
		90,
		405,
		61,
		56,
		123,
		560,
		87,
		350,
		97,
		105,
		716,
		20,
		96,
		658,
		16,
		105,
		698,
		17,
		67,
		165,
		27,
		32,
		78,
		32,
		40,
		74,
		158,
		35,
		76,
		43,
		40,
		71,
		95,
		21,
		33,
		7904,
		67,
		224,
		51,
		75,
		160,
		76,
		73,
		180,
		251,
		72,
		187,
		77,
		40,
		57,
		196,
		98,
		278,
		111,
		103,
		325,
		129,
		89,
		333,
		87,
		103,
		349,
		46,
		59,
		110,
		686,
		92,
		1055,
		63,
		116,
		452,
		85,
		114,
		537,
		33,
		121,
		670,
		34,
		83,
		185,
		117,
		44,
		63,
		371,
		38,
		63,
		212,
		40,
		84,
		46,
		40,
		70,
		405,
		39,
		57,
		1546,
		67,
		140,
		514,
		72,
		123,
		106,
		74,
		161,
		224,
		75,
		151,
		698,
		37,
		46,
		1681,
		96,
		249,
		169,
		107,
		335,
		377,
		104,
		292,
		79,
		105,
		276,
		214,
		66,
		140,
		292,
		119,
		401,
		75,
		119,
		438,
		565,
		122,
		419,
		92,
		128,
		434,
		85,
		70,
		170,
		389,
		43,
		58,
		662,
		39,
		58,
		420,
		42,
		72,
		550,
		15,
		72,
		18004,
		16,
		67,
		18005,
		77,
		139,
		475,
		67,
		115,
		283,
		71,
		387,
		111,
		70,
		131,
		276,
		44,
		64,
		3828,
		99,
		219,
		212,
		98,
		216,
		344,
		107,
		233,
		265,
		102,
		282,
		284,
		91,
		172,
		18054,
		127,
		749,
		87,
		129,
		330,
		425,
		71,
		2946,
		126,
		127,
		393,
		186};
	
	/**
	 * Classe enapsulant une instance du papier de Laporte
	 *
	 */
	public static class InstanceLaporte {
		
		/**
		 * Label "v.k.i", printed as the first table cell and returned by toString.
		 */
		protected String name;
		/**
		 * Path of the instance file; stays null for a class other than 1 or 3.
		 */
		protected String file;
		/**
		 * Shop count, passed in as nbshop by getLaporteInstances.
		 */
		protected int v;
		protected int k;
		protected int i;
		/**
		 * Offset of this instance's triple in the reference array of its class.
		 */
		protected int idxres;
		/**
		 * Instance class; only 1 and 3 get a file and reference data.
		 */
		protected int classe;
		
		public InstanceLaporte(int v, int k, int i, int classe){
			name=v+"."+k+"."+i;
			this.classe=classe;
			if(classe==3){
				file="./data/Clase3/EEuclideo."+v+"."+k+"."+i+".tpp";
				// Class 3 groups v in steps of 50 (20 instances each), k in steps of 50 (5 each)
				// and i from 1; v=100, k=150, i=2 gives (20+10+1)*3 = 93.
				idxres=(((v/50)-1)*20+((k/50)-1)*5+(i-1))*3;
			}else if(classe==1){
				file="./data/Clase1/Singh33_2."+v+"."+k+"."+i+".500.tpp";
				// Class 1 starts v=33 at 0 and any other v at 25; v=33, k=100, i=3 gives (0+5+2)*3
				// = 21, whose triple is 11, 7106, 9.
				idxres=(((v==33)?0:25)+((k/50)-1)*5+(i-1))*3;
			}
			this.v=v;
			this.k=k;
			this.i=i;
			
				
		}

		public String getFile(){
			return file;
		}

		public int getIdxres(){
			return idxres;
		}
		
		public int getV() {
			return v;
		}

		public int getK() {
			return k;
		}
		
		/**
		 * Middle item of the triple, the reference objective; -1 for an unsupported class.
		 */
		public int getOptVal(){
			if(classe==3){
				return resLaporteClass3[idxres+1];
			}else if(classe==1){
				return resLaporteClass1[idxres+1];
			}
			return -1;
		}
		
		/**
		 * Last item of the triple, the reference time; checkOptValLaporte picks its rule by
		 * comparing this value with 18000.
		 */
		public int getTime(){
			if(classe==3){
				return resLaporteClass3[idxres+2];
			}else if(classe==1){
				return resLaporteClass1[idxres+2];
			}
			return -1;
		}
		
		/**
		 * Returns the first item minus one, so the triple 9, 1856, 3 (class 3, v=50, k=50, i=1)
		 * reports 8 visits.
		 */
		public int getNbVisits(){
			
			if(classe==3){
				return resLaporteClass3[idxres]-1;
			}else if(classe==1){
				return resLaporteClass1[idxres]-1;
			}
			return -1;
		}
		
		public String toString(){
			return name;
			
		}
	}
	
	/**
	 * Retourne l'ensemble des instances de Laporte d'une classe donnée.
	 * @param classe
	 * @return une linked list contenant toutes les instances, ou null si la classe n'est pas gérée.
	 */
	public static LinkedList<InstanceLaporte> getAllLaporteInstances(int classe){
		
		// Returns null for any class but 1 and 3.
		if(classe==3){
			return getAllClasse3LaporteInstances();
		}else if(classe==1){
			return getAllClasse1LaporteInstances();
		}
		return null;
	}

	/**
	 * Retourne l'ensemble des instances de Laporte de classe 3.
	 * @return une linked list contenant toutes les instances.
	 */
	public static LinkedList<InstanceLaporte> getAllClasse3LaporteInstances(){
		
		LinkedList<InstanceLaporte> allinsts=new LinkedList<InstanceLaporte>();
		
		// Five shop counts, each with four k values and five i values, yield 100 instances in the
		// order of resLaporteClass3.
		int Vvalues[]={50,100,150,200,250};
		
		for(int vidx=0;vidx<Vvalues.length;vidx++){
			allinsts.addAll(getLaporteInstances(Vvalues[vidx], 3));
		}
		
		return allinsts;
		
	}
	

	/**
	 * Retourne l'ensemble des instances de Laporte de classe 1.
	 * @return une linked list contenant toutes les instances.
	 */
	public static LinkedList<InstanceLaporte> getAllClasse1LaporteInstances(){
			
		LinkedList<InstanceLaporte> allinsts=new LinkedList<InstanceLaporte>();
			
			// Only v=33 is listed, giving 25 instances, which map to the first half of
			// resLaporteClass1.
			int Vvalues[]={33};
			
			for(int vidx=0;vidx<Vvalues.length;vidx++){
				allinsts.addAll(getLaporteInstances(Vvalues[vidx], 1));
			}
			
			return allinsts;
			
		}


	/**
	 * Retourne une liste d'instance fonction du nombre de boutique et du type d'instance
	 * @return une liste d'instance.
	 */
	public static LinkedList<InstanceLaporte> getLaporteInstances(int nbshop, int classe){
	
		LinkedList<InstanceLaporte> allinsts=new LinkedList<InstanceLaporte>();
		int[] Kvalues=null;
		
		// classe must be 1 or 3; any other value leaves Kvalues null and the loop below throws
		// NullPointerException.
		if(classe==3){
			Kvalues=new int[]{50,100,150,200};
		}else if(classe==1){
			Kvalues=new int[]{50,100,150,200,250};
		}
		// k outer and i inner, both ascending, the same order as the offsets computed in
		// InstanceLaporte.
		for(int kidx=0;kidx<Kvalues.length;kidx++){
			int k=Kvalues[kidx];
			for(int i=1;i<=5;i++){
				allinsts.add(new InstanceLaporte(nbshop, k, i, classe));
			}
		}
		return allinsts;
	}
	
	/**
	 * Runs every class 3 instance, then every class 1 instance, printing one table row each.
	 */
	public static void runAllCPLaporte(){
		LinkedList<InstanceLaporte> alli=getAllClasse3LaporteInstances();
		
		for(InstanceLaporte namei: alli){
			
			ParseurLaporte p=new ParseurLaporte(namei.file,-1);
			TPP data = p.parse();
			runCPLaporte(data,  namei);
		}
		
		alli=getAllClasse1LaporteInstances();
		
		for(InstanceLaporte namei: alli){
			
			ParseurLaporte p=new ParseurLaporte(namei.file,-1);
			TPP data = p.parse();
			runCPLaporte(data,  namei);
		}
	}
	
	/**
	 * Verifie la qualité de la solution optimal produit par le modèle.
	 */
	public static void checkOptValLaporte( SingleTripModel stm, InstanceLaporte namei ) {
		int objval=stm.getBestValue();
		int objvalLaporte=namei.getOptVal();
		boolean resOK=false;
		int timelaporte=namei.getTime();
		// Four cases. A finished run must equal a reference timed under 18000, or be no greater
		// than a reference timed at 18000 or more. A run stopped by a limit must not fall below a
		// reference timed under 18000, and is accepted against any other.
		if(!stm.getSolver().isEncounteredLimit()){
			if(timelaporte<18000){
				resOK |= objvalLaporte==objval;
			}else{
				resOK |= objvalLaporte>=objval;
			}
		}else{
			if(timelaporte<18000){
				resOK |= objvalLaporte<=objval;
			}else{
				resOK = true;
			}
		}
		// On failure the message comes first, then the solution, the solver statistics and the
		// heuristic cost.
		if(!resOK){
			System.out.println("Opt solution incorrect on instance "+namei+ " value found: "+objval+" vs laporte result:"+objvalLaporte+" within "+timelaporte);
			stm.printSol();
			stm.getSolver().printRuntimeStatistics();
			System.out.println("Heuristic: "+stm.getHeuristic().getCost());
		}
		
		
	}
	
	
	public static void printEnteteLaporte(InstanceLaporte namei){
		
		// Row header for the second family: name, reference visits, value and time, each followed
		// by a cell separator.
		System.out.print(namei.name+ " & "+ namei.getNbVisits()+" & "+ namei.getOptVal()+" & "+ namei.getTime()+" & " );
		
	}
	
	public static void printResLaporte(SingleTripModel stm){
		// Four cells per model: visits, best value, time or the limit as a lower bound, and
		// backtracks.
		if(stm.hasReachedTimeLimit()){
			System.out.print(stm.getNbVisit()+" & "+stm.getBestValue()+" & $>$ "+stm.getTimelimitInS()+"s & "+ stm.getBackTrackCount()+" & ");
		}else{
			System.out.print(stm.getNbVisit()+" & "+stm.getBestValue()+" & "+ round(stm.getTime()) +" & "+ stm.getBackTrackCount()+" & ");
		}
	}

	

	
	public static void runCPLaporte(TPP data, InstanceLaporte namei) {
		printEnteteLaporte(namei);
		
		
		// Two runs with a 1200 s limit and with product branching and dominance on: the first adds
		// LR with filtering, the second leaves both off; the k-TSP bound and nvalue stay off in
		// both.
		try{
		SingleTripModel stm1=runCPLaporte(data, namei, 1200, true, true,  true,true,  false, false);
		printResLaporte(stm1);
		stm1=null;
		}catch(OutOfMemoryError e){
			System.out.print(" & -1 & -1 & -1 & ");
		}
		try{
		SingleTripModel stm3=runCPLaporte(data, namei, 1200, true, true,  false,false,  false, false);
		printResLaporte( stm3);
		stm3=null;
		}catch(OutOfMemoryError e){
			System.out.print(" & -1 & -1 & -1 & ");
		}
		
		// Ends the LaTeX row.
		System.out.println(" \\\\");
		
	}

	/**
	 * Unlike runCPMichael, this runner turns on the heuristic upper bound and passes the k-TSP
	 * lower bound and nvalue flags to the model.
	 */
	public static SingleTripModel runCPLaporte(TPP data, InstanceLaporte namei, int timelimit, boolean prodbranching, boolean dominance,
			boolean LR, boolean FilteringLR, boolean ktsp, boolean nvalue) {
		
		SingleTripModel stm=new SingleTripModel(data);
		stm.setTimelimitInS(timelimit);
		stm.setHeuristicAtEachNewSolution(false);
		stm.setImpactBranching(prodbranching);
		stm.setDominance(dominance);
		stm.setLR(LR);
		stm.setFilteringInLR(FilteringLR);
		stm.setkTSPLb(ktsp);
		stm.setLRNvalue(nvalue);
		stm.setHeuristicUB(true);
		stm.buildModel();
		
		stm.solve(false);
		checkOptValLaporte(stm, namei);
		
		
		return stm;
	}
	
	
}
