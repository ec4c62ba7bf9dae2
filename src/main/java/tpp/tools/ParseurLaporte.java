/*
 * Loads a travelling-purchaser instance from a sectioned text file into a TPP. The constructor
 * opens the reader, and parse makes one pass over it. First it reads header lines up to the first
 * section, taking the shop count from DIMENSION, which counts the depot. Then it hands each
 * section to a loader that reads that section's own lines from the shared reader. The loop then
 * resumes after them. Home distances are used for both directions, and parse closes the reader at
 * the end.
 */
package tpp.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import tpp.TPP;
import tpp.cpmodel.SingleTripModel;
import tpp.cpmodel.constraint.PMEDLagrangianConstraint;

/**
 *
 * Handles an instance in Laporte format
 * data.travelcosthome = distanceafromhome
 * data.travelcostto   = distancetohome
 * data.travelcostfrom = distanceafromhome
 *
 */
public class ParseurLaporte {
	protected String name;
	protected int identififiant;
	protected TPP data;
	protected BufferedReader br;
	/**
	 * Row 0 holds the depot and rows 1..nb_mag hold the shops. It is filled only when a
	 * NODE_COORD_SECTION is read.
	 */
	protected double[][] coord;

	/**
	 * If the file can't be opened, the error is printed and br stays null. parse then hits an
	 * exception, prints it too, and returns an empty TPP.
	 */
	public ParseurLaporte(String file, int id) {
		identififiant = id;
		name = file;
    	try {
			br = new BufferedReader(new FileReader(new File(file)));
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

  public String getName() {
    return name;
  }

	public TPP getData() {
    return data;
  }

	public TPP parse() {
    try {
      int nb_mag = 0;
      int nb_prod = 0;

  		data = new TPP();
    	String line = br.readLine();
      int edgeFormat = 0;

    	// This loop stops on the first section header without consuming it, so the dispatch loop
    	// below still handles that header line.
    	while (!line.startsWith("DEMAND_SECTION") && !line.startsWith("OFFER_SECTION") && !line.startsWith("NODE_COORD_SECTION")
    	    && !line.startsWith("EDGE_WEIGHT_SECTION")){
          if (line.startsWith("DIMENSION :")) {
            Scanner scan = new Scanner(line);
            scan.next();
            scan.next();
            // "DIMENSION : 51" gives 50 shops; the remaining node is the depot.
            nb_mag = scan.nextInt() -1;
            data.setNb_mag(nb_mag);
          }
          line = br.readLine();
    	}
      while (line != null){
          // The line after this header is the product count. Then comes one line per product,
          // which loadDemandTabme reads.
          if (line.startsWith("DEMAND_SECTION :")){
              line = br.readLine();
              nb_prod = Integer.parseInt(line);
              data.setNb_prod(nb_prod);
              loadDemandTabme(nb_prod);
          } else if (line.startsWith("NODE_COORD_SECTION")) {
              loadDistMatrixFromNodesCoordinates(nb_mag);
          } else if (line.startsWith("EDGE_WEIGHT_SECTION")) {
              // edgeFormat is set to 0 and never changed, so an EDGE_WEIGHT_SECTION is always
              // loaded.
              if (edgeFormat == 0)
                loadDistMatrixFromEdgeWeight(nb_mag);
          } else if (line.startsWith("OFFER_SECTION")) {
              loadCostAndDispoMatrices(nb_mag, nb_prod);
          }
          line = br.readLine();
      }
    	data.setNb_magmax(nb_mag); //allow to end up at any shops in Laporte files!

    	// init runs only after all matrices and counts have been set by the sections above.
    	data.init();
    	br.readLine();
    	br.close();

    } catch (Exception e) {
    	e.printStackTrace();
    }
    return data;
  }

  /**
   * Reads one depot row of nb_mag distances. Then each row i gives only the upper-triangle values
   * j > i, which are mirrored. For 3 shops the lines are "h0 h1 h2", "d01 d02", "d12", and a final
   * row with no values that is still consumed.
   */
  public void loadDistMatrixFromEdgeWeight(int nb_mag) throws IOException {
    double[] distFromHome = new double[nb_mag];
		double[][] dist = new double[nb_mag][nb_mag];

    //From Depot ROW
    String line = br.readLine();
    Scanner scan = new Scanner(line);
    for (int i = 0; i < nb_mag; i++){
    	distFromHome[i] = scan.nextInt();
    }

    for (int i = 0; i < nb_mag; i++) {
      line = br.readLine();
      scan = new Scanner(line);
  		for (int j = i+1; j < nb_mag; j++) {
        dist[i][j] = scan.nextInt();
        dist[j][i] = dist[i][j];
      }
    }
  	data.setTravelCost(dist);
  	data.setTravelCostFromHome(distFromHome);
    data.setTravelCostToHome(distFromHome);
  }

  /**
   * Reads nb_mag+1 lines of "id x y", with the depot first. Distances are Euclidean and truncated
   * toward zero: for example, (0,0) to (3,5) gives sqrt(34) ≈ 5.83, stored as 5.
   */
  public void loadDistMatrixFromNodesCoordinates(int nb_mag) throws IOException {
    coord = new double[nb_mag+1][2];

  	for(int i = 0; i < nb_mag+1; i++) {
  		String line = br.readLine();
  		Scanner scan = new Scanner(line);
  		scan.nextInt();
  		coord[i][0] =  scan.nextDouble();
  		coord[i][1] =  scan.nextDouble();
  	}

    double[] distFromHome = new double[nb_mag];
		double[][] dist = new double[nb_mag][nb_mag];

    for(int i = 0; i < nb_mag; i++) {
      distFromHome[i] = (int)Math.sqrt(Math.pow(coord[0][0] - coord[i+1][0],2) + Math.pow(coord[0][1] - coord[i+1][1],2));
    }

    for (int i = 0; i< nb_mag; i++) {
  		for (int j = i+1; j < nb_mag; j++) {
        dist[i][j] = (int)Math.sqrt( Math.pow(coord[i+1][0] - coord[j+1][0],2) + Math.pow(coord[i+1][1] - coord[j+1][1],2) );
        dist[j][i] = dist[i][j];
      }
    }

  	data.setTravelCost(dist);
  	data.setTravelCostFromHome(distFromHome);
    data.setTravelCostToHome(distFromHome);
  }

  /**
   * Each line is "id quantity". The id is skipped, and quantities are stored by line order.
   */
  public void loadDemandTabme(int nb_prod) throws IOException {
    int[] liste_achat = new int[nb_prod];
		for(int i = 0; i < nb_prod; i++) {
  		String line = br.readLine();
  		Scanner scan = new Scanner(line);
  		scan.nextInt();
  		liste_achat[i] = (scan.nextInt());
		}
  	data.setListe_achat(liste_achat);
  }

  public void loadCostAndDispoMatrices(int nb_mag, int nb_prod) throws IOException {
    // One line after the section header is read here and then replaced by the first shop line.
    String line = br.readLine();

    double[][] prodcost = new double[nb_mag][nb_prod];
    int[][] dispo = new int[nb_mag][nb_prod];

    // Each shop line is: shop id, a count k, then k triples (1-based product id, price, quantity).
    // Products a shop doesn't list keep an availability of 0 and a price of 0.
    for(int i = 0; i< nb_mag; i++) {
      line = br.readLine();
      Scanner scan = new Scanner(line);
      scan.nextInt();
      int nbProdSold = scan.nextInt();
      for (int j = 0; j< nbProdSold; j++) {
        int pid,pcost,quantity;
        pid = scan.nextInt()-1;
        pcost = scan.nextInt();
        quantity = scan.nextInt();
        dispo[i][pid] = 1;
        prodcost[i][pid] = pcost;
      }
    }

    data.setDispo(dispo);
  	data.setPrice(prodcost);
  }

  /*
   * main used only for testing
   */
  public static void main(String[] args) {
		ParseurLaporte p = new ParseurLaporte("./data/Clase1/Singh33_2.33.50.1.500.tpp", 0);
		TPP data = p.parse();

		SingleTripModel stm = new SingleTripModel(data);

		stm.setTimelimitInS(3600);
		stm.setLR(true);
		stm.setDominance(true);
		stm.setkTSPLb(true);
		stm.setLRNvalue(false);
		stm.setFilteringInLR(true);
		stm.buildModel();
    System.out.println("start solving");
		stm.solve(true);
		stm.printSol();

		// Prints, in order: visited shops, best value, search nodes, backtracks, solver time, and
		// the static Lagrangian iteration counter.
		System.out.println(stm.getNbVisit()
							+ " " + stm.getBestValue()
							+ " " + stm.getSolver().getNodeCount()
							+ " " + stm.getSolver().getBackTrackCount()
							+ " " + stm.getSolver().getTimeCount()
							+ " " + PMEDLagrangianConstraint.sumIterations );

	}
}
