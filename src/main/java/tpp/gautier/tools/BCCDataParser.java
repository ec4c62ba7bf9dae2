package tpp.gautier.tools;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import tpp.TPP;
import tpp.gautier.Main;
import tpp.gautier.MultipleTripsTPP;
import tpp.gautier.MultipleTripsTPPWithDc;
import tpp.gautier.MultipleTripsTPPWithDcAndPref;

/**
 * Reads a whitespace-separated numeric file. The stream is consumed as it is read, so a second
 * parse carries on where the first one stopped.
 */
public class BCCDataParser implements IDataParser{

	private StreamTokenizer stream;
	
	
	
	public BCCDataParser(String file) {
			try {
				// If the file is missing, stream stays null and readData throws IOException.
				stream = new StreamTokenizer(new FileReader(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
	}



	
	/**
     * Based on the file structure 
     * @return an a TPP instance that is a copy of the TPP instance in the data file
     * @throws IOException 
	 * @throws ExecutionException 
     */
	public TPP readData() throws IOException, ExecutionException {
        
		if(stream==null){
			throw new IOException(); 
		}
		
		

        /*read global parameters*/
        int nbStore=readInt(stream);
        int nbProduct=readInt(stream);
        int nbPref=readInt(stream);
        int nbRoute=readInt(stream);
		int maxStore=readInt(stream);
		// The sixth header value is read and not used.
		readInt(stream);
        
        TPP inputData=new TPP(nbStore,nbProduct);
        inputData.setNb_magmax(maxStore);
        
        int[] liste_achat=new int[nbProduct];  
        for (int product=0; product<nbProduct; product++) {
            liste_achat[product] = readInt(stream);
        }
        
        inputData.setListe_achat(liste_achat);
        // preference matrix is read but not stored
        for (int pref=0; pref<nbPref; pref++) {
            for (int product=0; product<nbProduct; product++) {
            	readInt(stream);
            }
        }
        // prices and availability
        double[][] prodcost = new double[nbStore][nbProduct];
        int[][] dispo = new int[nbStore][nbProduct];
        for (int store=0; store<nbStore; store++) {
            for (int product=0; product<nbProduct; product++) {
            	int val=readInt(stream);
            	// A price of -1 means the store does not sell the product. Such entries get
            	// availability 0 and price 0.
            	if (val != -1){
            		dispo[store][product]=1;
            		prodcost[store][product]=val;                                        
            	}
            	else{
            		dispo[store][product]=0;
            		prodcost[store][product]=0;                       
            	}
            }
        }
        
        inputData.setDispo(dispo);
        inputData.setPrice(prodcost);
      
        // first store out of http
        readInt(stream);
        // cost from depot towards the first store on each route,
        // which correspond to travel costs outside the stores-network (issued from the web)
        double[] travelcostfromHome = new double[nbStore];
        for (int arrivalStore=0; arrivalStore<nbStore; arrivalStore++) {
            travelcostfromHome[arrivalStore] = readInt(stream);
        }
        
        inputData.setTravelCostFromHome(travelcostfromHome);
        
        // cost between the first stores of each route, corresponding
        // to travel costs between the stores out of http
        skipRead(stream, (nbRoute-1));

        // cost between the last stores of each route and depot,
        // whose correspond to travel costs to come back to depot
        // after the last off line visit
        double[] travelcosttoHome = new double[nbStore];
        // cost between off line stores, can be asymetric
        double[][] travelCost = new double[nbStore][nbStore];
        // changed boundary for start store, because
        // we consider the stores before those of the stores-network
        for (int startStore=0; startStore<nbStore; startStore++) {
            // reads costs towards depot
            travelcosttoHome[startStore] = readInt(stream);
            // reads travel costs between the routes
            for (int arrivalStore=0; arrivalStore<nbStore; arrivalStore++) {
                // Header numbers must match the file exactly, since every value is located only by
                // counting tokens.
                travelCost[startStore][arrivalStore] = readInt(stream);
            }
            // skip intern route costs already taken into account
            for (int arrival=1; arrival<nbRoute; arrival++) {
            	readInt(stream);
            }
        }
        
        inputData.setTravelCostToHome(travelcosttoHome);
        inputData.setTravelCost(travelCost);
       
        // skip the remaining matrix, which is composed by null matrix
        // and corresponding to displacements between the stores
        // in the store-network
        for (int start=1; start<nbRoute; start++) {
            // skip initial store
        	skipRead(stream,1);
            // skip costs between each off line store and the store-network store
            for (int arrivalStore=0; arrivalStore<nbStore; arrivalStore++) {
                readInt(stream);
            }
            // skip costs between the store-network stores
            for (int arrival=1; arrival<nbRoute; arrival++) {
                // Diagonal entries must be numbers. Off-diagonal entries are skipped as any token,
                // so they may be non-numeric.
                if (start == arrival) {
                    readInt(stream);
                }
                else {
                	skipRead(stream,1);
                }
            }
        }
        // init runs only after every setter, once all matrices are in place.
        inputData.init();
        return inputData;
        
	}
    
	/**
     * Based on the file structure 
     * @param newData makes the instance, of the kind the caller returns, from the numbers of stores and products
     * @return a multiple trips TPP instance that is a copy of the TPP instance in the data file
     * @throws IOException 
	 * @throws ExecutionException 
     */
	private MultipleTripsTPP readMultiTripData(BiFunction<Integer, Integer, MultipleTripsTPP> newData) throws IOException, ExecutionException {
		
		// This follows the same file layout as readData but builds the MultipleTripsTPP that newData makes.
		if(stream==null){
			throw new IOException(); 
		}
		

        /*read global parameters*/
        int nbStore=readInt(stream);
        int nbProduct=readInt(stream);
        int nbPref=readInt(stream);
        int nbRoute=readInt(stream);
		int maxStore=readInt(stream);
		readInt(stream);
        
        MultipleTripsTPP inputData=newData.apply(nbStore,nbProduct);
        inputData.setNb_magmax(maxStore);
        
        int[] liste_achat=new int[nbProduct];  
        for (int product=0; product<nbProduct; product++) {
            liste_achat[product] = readInt(stream);
        }
        
        inputData.setListe_achat(liste_achat);
        // preference matrix is read but not stored
        for (int pref=0; pref<nbPref; pref++) {
            for (int product=0; product<nbProduct; product++) {
            	readInt(stream);
            }
        }
        // prices and availability
        double[][] prodcost = new double[nbStore][nbProduct];
        int[][] dispo = new int[nbStore][nbProduct];
        for (int store=0; store<nbStore; store++) {
            for (int product=0; product<nbProduct; product++) {
            	int val=readInt(stream);
            	if (val != -1){
            		dispo[store][product]=1;
            		prodcost[store][product]=val;                                        
            	}
            	else{
            		dispo[store][product]=0;
            		prodcost[store][product]=0;                       
            	}
            }
        }
        
        inputData.setDispo(dispo);
        inputData.setPrice(prodcost);
      
        // first store out of http
        readInt(stream);
        // cost from depot towards the first store on each route,
        // which correspond to travel costs outside the stores-network (issued from the web)
        double[] travelcostfromHome = new double[nbStore];
        for (int arrivalStore=0; arrivalStore<nbStore; arrivalStore++) {
            travelcostfromHome[arrivalStore] = readInt(stream);
        }
        
        inputData.setTravelCostFromHome(travelcostfromHome);
        
        // cost between the first stores of each route, corresponding
        // to travel costs between the stores out of http
        skipRead(stream, (nbRoute-1));

        // cost between the last stores of each route and depot,
        // whose correspond to travel costs to come back to depot
        // after the last off line visit
        double[] travelcosttoHome = new double[nbStore];
        // cost between off line stores, can be asymetric
        double[][] travelCost = new double[nbStore][nbStore];
        // changed boundary for start store, because
        // we consider the stores before those of the stores-network
        for (int startStore=0; startStore<nbStore; startStore++) {
            // reads costs towards depot
            travelcosttoHome[startStore] = readInt(stream);
            // reads travel costs between the routes
            for (int arrivalStore=0; arrivalStore<nbStore; arrivalStore++) {
                travelCost[startStore][arrivalStore] = readInt(stream);
            }
            // skip intern route costs already taken into account
            for (int arrival=1; arrival<nbRoute; arrival++) {
            	readInt(stream);
            }
        }
        
        inputData.setTravelCostToHome(travelcosttoHome);
        inputData.setTravelCost(travelCost);
       
        // skip the remaining matrix, which is composed by null matrix
        // and corresponding to displacements between the stores
        // in the store-network
        for (int start=1; start<nbRoute; start++) {
            // skip initial store
        	skipRead(stream,1);
            // skip costs between each off line store and the store-network store
            for (int arrivalStore=0; arrivalStore<nbStore; arrivalStore++) {
                readInt(stream);
            }
            // skip costs between the store-network stores
            for (int arrival=1; arrival<nbRoute; arrival++) {
                if (start == arrival) {
                	readInt(stream);
                }
                else {
                	skipRead(stream,1);
                }
            }
        }
        inputData.init();
        return inputData;
        
	}
    

	/**
	 * Consumes count tokens of any kind without checking them, including end of file. A count of
	 * zero or less reads nothing.
	 */
	private static void skipRead(StreamTokenizer stream, int count) throws IOException {
        int j = 0;
        while (j < count) {
            stream.nextToken();
            j++;
        }
    }

    /**
     * A non-numeric token raises ExecutionException with no message. The double value is truncated
     * toward zero, so 3.9 gives 3.
     */
    private static int readInt(StreamTokenizer stream) throws IOException, ExecutionException {
        if (stream.nextToken() == StreamTokenizer.TT_NUMBER) {
            return (int) stream.nval;
        }
        else {
            throw new ExecutionException(null);
        }
    }

	@Override
	public MultipleTripsTPP parseMTpp() {
		try {
			// Errors are only printed, and null is returned, so callers must check for null.
			return readMultiTripData(MultipleTripsTPP::new);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}



	@Override
	public MultipleTripsTPPWithDc parseMTppWithDc() {
		try {
			return (MultipleTripsTPPWithDc)readMultiTripData((nbStore, nbProduct) -> new MultipleTripsTPPWithDc(nbStore, nbProduct, Main.getNbOnlineShop(), Main.getNbVisitableShop()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * If the new file is missing, the previous stream is kept.
	 */
	public void setStream(String file) {
		try {
			stream = new StreamTokenizer(new FileReader(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}



	@Override
	public TPP parseTpp() {
		try {
			return readData();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;	
	}



	@Override
	public MultipleTripsTPPWithDcAndPref parseMTppWithDcAndPref() {
		try {
			return (MultipleTripsTPPWithDcAndPref)readMultiTripData((nbStore, nbProduct) -> new MultipleTripsTPPWithDcAndPref(nbStore, nbProduct, Main.getNbOnlineShop(), Main.getNbVisitableShop(), Main.getNbprefs()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}
}
