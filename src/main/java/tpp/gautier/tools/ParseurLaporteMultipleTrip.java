package tpp.gautier.tools;

import java.io.IOException;
import java.util.Scanner;

import tpp.TPP;
import tpp.gautier.MultipleTripsTPP;
import tpp.gautier.MultipleTripsTPPWithDc;
import tpp.gautier.MultipleTripsTPPWithDcAndPref;
import tpp.tools.ParseurLaporte;

/**
 * Reads a sectioned text file through the inherited reader br and coordinate array coord. The
 * sections may come in any order, except that DEMAND_SECTION must precede OFFER_SECTION, whose
 * matrices are sized by the number of products.
 */
public class ParseurLaporteMultipleTrip extends ParseurLaporte implements IDataParser{

	/**
	 * A fresh instance is created by each parseX call, and the loaders below write into it.
	 */
	MultipleTripsTPP data;
	
	public ParseurLaporteMultipleTrip(String file,int id) {
		super(file,id);
	}

	@Override
	public MultipleTripsTPP parseMTpp() {
		data=new MultipleTripsTPP();
		Defaultparse();
		
		return data;
	}

	private void Defaultparse() {
		try {
		int nb_mag=0;
		int nb_prod = 0 ;
		String line = br.readLine();
		Scanner scan;
		
		// edgeFormat never changes here, so EDGE_WEIGHT_SECTION is always loaded.
		int edgeFormat=0;
		
		while ((!line.startsWith("DEMAND_SECTION"))&&(!line.startsWith("OFFER_SECTION"))&&(!line.startsWith("NODE_COORD_SECTION"))
				&&(!line.startsWith("EDGE_WEIGHT_SECTION")) ){  
			
			 //lire le nb de mag
			if (line.startsWith("DIMENSION :")){		
					scan = new Scanner(line);
					scan.next();
					scan.next();
					// DIMENSION counts the depot, so "DIMENSION : 34" gives 33 shops. The two
					// skipped tokens are the keyword and the colon.
					nb_mag=scan.nextInt()-1;
					scan.close();
					data.setNb_mag(nb_mag);
			}
			line = br.readLine();
		}
		
		/*L'ordre est desordonné je vais stocker l'ensemble des info puis init dans l'ordre*/
		while (line != null){
			if (line.startsWith("DEMAND_SECTION :")){
				line = br.readLine();
				//lire le nb de produit
				nb_prod=Integer.parseInt(line);
				data.setNb_prod(nb_prod);
				
				loadDemandTabme(nb_prod);				
				
			}
			else if (line.startsWith("NODE_COORD_SECTION")) {
				//lire les coordonnees des noeuds
				loadDistMatrixFromNodesCoordinates(nb_mag);
				
			}
			else if (line.startsWith("EDGE_WEIGHT_SECTION")) {
				//lire la matrice des distances
				if(edgeFormat == 0) loadDistMatrixFromEdgeWeight(nb_mag);
				
			}			
			else if (line.startsWith("OFFER_SECTION")) {
				loadCostAndDispoMatrices(nb_mag, nb_prod);

			}
			
			line = br.readLine();
		}		
				
		
		// The maximum number of shops is set to all shops.
		data.setNb_magmax(nb_mag);
		// init runs only after all sections are read, because their order in the file varies.
		data.init();
		br.readLine();//consume the last line
		br.close();
				
		} catch (Exception e) {
			e.printStackTrace();
			// parseX then returns null, as the other parsers do on an error.
			data = null;
		}
			
	}
	
	@Override
	public MultipleTripsTPPWithDc parseMTppWithDc() {
		data=new MultipleTripsTPPWithDc();
		Defaultparse();
		// This cast holds because data was just created as this subtype.
		return (MultipleTripsTPPWithDc)data;
	}

	@Override
	public void loadDemandTabme(int nb_prod) throws IOException {
		int[] liste_achat=new int[nb_prod];
		for (int i=0;i<nb_prod;i++){
			String line = br.readLine();
							
			Scanner scan = new Scanner(line);
			// The first value, a product id, is ignored, so demands must be listed in product
			// order.
			scan.nextInt();
			liste_achat[i]=scan.nextInt();
			scan.close();				
		}
		data.setListe_achat(liste_achat);
	}


	@Override
	public void loadCostAndDispoMatrices( int nb_mag, int nb_prod) throws IOException {
		// The first line after the header is discarded, then one line is read per shop.
		String line = br.readLine();
		double[][] prodcost = new double[nb_mag][nb_prod];  
		int[][] dispo = new int[nb_mag][nb_prod]; 
		for (int i=0;i<nb_mag;i++){
			line = br.readLine(); 
			Scanner scan;
			scan = new Scanner(line);
			scan.nextInt();
			int nbProdSold=scan.nextInt();
			for (int j=0;j<nbProdSold;j++){
				// Product ids in the file start at 1. The third value of each offer is ignored.
				int pid=scan.nextInt()-1;
				
				int pcost=scan.nextInt();
				scan.nextInt();
				// Products a shop does not list keep availability 0 and price 0.
				dispo[i][pid]=1;
				prodcost[i][pid]=pcost;
			}
			scan.close();
		}
		data.setDispo(dispo);
		data.setPrice(prodcost);

	}

	@Override
	public void loadDistMatrixFromEdgeWeight(int nb_mag) throws IOException  {
		double[] distFromHome=new double[nb_mag];
		double[][] dist=new double[nb_mag][nb_mag];
		String line = br.readLine();
		Scanner scan=new Scanner(line);
		
		for (int i=0;i<nb_mag;i++){
			// The first line holds depot-to-shop distances, which are reused below as return
			// distances.
			distFromHome[i]= scan.nextInt();
		}
		
		for (int i=0;i<nb_mag;i++){
			line = br.readLine();
			scan=new Scanner(line);
			//triangular matrix
			for (int j=i+1;j<nb_mag; j++){
				// Row i lists only shops after i, and each value is mirrored, giving a symmetric
				// matrix.
				dist[i][j]= scan.nextInt();
				dist[j][i]=dist[i][j];
			}
		}

		
		//the file strcuture in not clear so the routine got from home is taken by default as 1st AM
		data.setTravelCost(dist);
		data.setTravelCostFromHome(distFromHome);
		data.setTravelCostToHome(distFromHome);
		scan.close();
	}
	@Override
	public void loadDistMatrixFromNodesCoordinates(int nb_mag) throws IOException {
		//Get coordinates
		coord=new double[nb_mag+1][2];
		
		// Node 0 is the depot, and nodes 1 to nb_mag are the shops.
		for (int i=0;i<nb_mag+1;i++){
			String line = br.readLine(); 
			Scanner scan=new Scanner(line);
			scan.nextInt();
			double x=scan.nextDouble();
			double y=scan.nextDouble();
			coord[i][0]= x;
			coord[i][1]= y;
			scan.close();
		}
		
		//build distance matrix

		double[] distFromHome = new double[nb_mag];
		double[][] dist = new double[nb_mag][nb_mag];;
		//distance from home to shops:
		for (int i=0;i<nb_mag;i++){
			// Euclidean distance truncated to an integer, so points (0,0) and (3,5) give sqrt(34)
			// ≈ 5.83, which becomes 5.
			distFromHome[i]=  (int)Math.sqrt(
			Math.pow(coord[0][0]-coord[i+1][0],2)
			+
			Math.pow(coord[0][1]-coord[i+1][1],2)
			);
		}
		
		//distances between shops:
		for (int i=0;i<nb_mag;i++){
			//triangular matrix
			for (int j=i+1;j<nb_mag; j++){
				dist[i][j]= (int)Math.sqrt(
						Math.pow(coord[i+1][0]-coord[j+1][0],2)
						+
						Math.pow(coord[i+1][1]-coord[j+1][1],2)
						);
				dist[j][i]=dist[i][j];
			}
		}
		
		//the file strcuture in not clear so the routine got from home is taken by default as 1st AM
		data.setTravelCost(dist);
		data.setTravelCostFromHome(distFromHome);
		data.setTravelCostToHome(distFromHome);
		
	}

	@Override
	public TPP parseTpp() {
		// This uses the inherited parse, not the data field.
		return this.parse();
	}

	@Override
	public MultipleTripsTPPWithDcAndPref parseMTppWithDcAndPref() {
		data=new MultipleTripsTPPWithDcAndPref();
		Defaultparse();
		return (MultipleTripsTPPWithDcAndPref)data;
	}
}
