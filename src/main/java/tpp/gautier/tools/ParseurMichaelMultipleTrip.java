package tpp.gautier.tools;

import tpp.TPP;
import tpp.gautier.Main;
import tpp.gautier.MultipleTripsTPP;
import tpp.gautier.MultipleTripsTPPWithDc;
import tpp.gautier.MultipleTripsTPPWithDcAndPref;
import tpp.tools.ParseurMichael;

/**
 * Classe permettant de parcourir un jeu de donnees
 * d'une instance de MultipleTripsTPP.
 */
public class ParseurMichaelMultipleTrip extends ParseurMichael implements IDataParser{
	
	/**
	 * donnees conservees en memoire
	 */
	private MultipleTripsTPP data;
	
	/**
	 * Holds the instance built by the last successful call to parseMTppWithDc.
	 */
	private MultipleTripsTPPWithDc mTppWithDcData;
	
	/**
	 * Holds the instance built by the last successful call to parseMTppWithDcAndPref.
	 */
	private MultipleTripsTPPWithDcAndPref mTppWithDcAndPrefData;
	
	/**
	 * Constructeur d'un lecteur de fichier prenant en parametre
	 * le chemin du fichier du jeu de donnees
	 * 
	 * @param file
	 */
	public ParseurMichaelMultipleTrip(String file){
		// The reader br used by the parse methods below is inherited from ParseurMichael.
		super(file);
	}
		
	/**
	 * M&eacute;thode qui parse le jeu de donnees et qui le stocke 
	 * dans une instance de MultipleTripsTPP.
	 * @return le MTPP cr&eacute;&eacute; a partir du jeu de donnees
	 * 
	 * @see tpp.gautier.MultipleTripsTPP
	 */
	@Override
	public MultipleTripsTPP parseMTpp(){
		try {
			/*
			 * Quelques initialisations
			 */
			int[] liste_achat;			 
			double[][] distcost;
			double[][] travelcosthome;
			double[][] prodcost;
			int[][] dispo;
			int nb_mag;
			int nb_prod;
			int nb_magmax;
			
			/*
			 * Recuperation depuis le fichier des differentes donnees
			 */			
			// Nombre de magasins
			String s = br.readLine();
			// Spaces and the trailing ';' are stripped after the '=' so a line such as "nb = 12;"
			// parses as 12. Anything not numeric makes parseInt throw, and the method then returns
			// null.
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_mag = Integer.parseInt(s);		
						
			// Nombre de produits
			s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_prod = Integer.parseInt(s);
			
			// Matrice de disponibilité
			dispo = new int[nb_mag][nb_prod];
			// The file is read strictly line by line, so each read must stay in this order. Each
			// matrix is expected on a single line.
			readIntMat(br.readLine(), dispo);
			
			// patch to read domc and domci
			br.readLine();
			br.readLine();
			
			// Matrice du cout des produits
			prodcost = new double[nb_mag][nb_prod];
			readDoubleMat(br.readLine(),prodcost);
			
			// Matrice du cout de déplacement entre les magasins
			distcost = new double[nb_mag][nb_mag];
			readDoubleMat(br.readLine(), distcost);
			// Any exception raised by this check is caught below, so the method returns null.
			assertSymmetricMatrice(distcost);
			
			// Matrice du cout de déplacement entre chaque magasin et la maison
			travelcosthome = new double[2][nb_mag];
			// Row 0 holds costs from home to each shop and row 1 holds costs from each shop back
			// to home, as the setters below show.
			readDoubleMat(br.readLine(), travelcosthome);
			
			// patch to read cC and q
			// Liste des achats (produits a acheter en quantite)
			liste_achat = new int[nb_prod];
			readIntTab(br.readLine(), liste_achat);			
			
			// The line between the purchase list and nb_magmax is skipped unread.
			br.readLine(); // patch
			
			// Recuperation de nb_magmax
			s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_magmax = Integer.parseInt(s);
						
			/*
			 * On stocke les donnees nouvellemet lues
			 */
			data = new MultipleTripsTPP(nb_mag, nb_prod);
			data.setNb_magmax(nb_magmax);
			data.setListe_achat(liste_achat);
			data.setDispo(dispo);
			data.setPrice(prodcost);
			data.setTravelCost(distcost);
			data.setTravelCostFromHome(travelcosthome[0]);
			data.setTravelCostToHome(travelcosthome[1]);
			
			/*
			 * Quelques initialisations complementaires
			 */
			data.init();
			// The reader is closed once the whole file has been read, so one parser instance
			// serves a single parse.
			br.close();
			
			data.checkAnFixTriangularInequality();
			
			return data;
		
		} 
		catch (Exception e) {
			// en cas d'erreur de lecture, on renvoit null
			e.printStackTrace();
			// Every failure, whether I/O, number format or the symmetry check, ends here. Callers
			// must test the result for null.
			return null;
		}
	}

	/**
	 * M&eacute;thode qui parse le jeu de donnees et qui le stocke 
	 * dans une instance de MultipleTripsTPPWithDc.
	 * @return le MTPP cr&eacute;&eacute; a partir du jeu de donnees
	 * 
	 * @see tpp.gautier.MultipleTripsTPPWithDc
	 */
	@Override
	public MultipleTripsTPPWithDc parseMTppWithDc(){
		try {
			/*
			 * Quelques initialisations
			 */
			int[] liste_achat;			 
			double[][] distcost;
			double[][] travelcosthome;
			double[][] prodcost;
			int[][] dispo;
			int nb_mag;
			int nb_prod;
			int nb_magmax;
			
			/*
			 * Recuperation depuis le fichier des differentes donnees
			 */			
			
			// Nombre de magasins
			String s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_mag = Integer.parseInt(s);		
						
			// Nombre de produits
			s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_prod = Integer.parseInt(s);
			
			// Matrice de disponibilité
			dispo = new int[nb_mag][nb_prod];
			readIntMat(br.readLine(), dispo);
					
			// patch to read domc and domci
			br.readLine();
			br.readLine();
			
			// Matrice du cout des produits
			prodcost = new double[nb_mag][nb_prod];
			readDoubleMat(br.readLine(),prodcost);
			
			// Matrice du cout de déplacement entre les magasins
			distcost = new double[nb_mag][nb_mag];
			readDoubleMat(br.readLine(), distcost);
			assertSymmetricMatrice(distcost);
			
			// Matrice du cout de déplacement entre chaque magasin et la maison
			travelcosthome = new double[2][nb_mag];
			readDoubleMat(br.readLine(), travelcosthome);
			
			// patch to read cC and q
			// Liste des achats (produits a acheter en quantite)
			liste_achat = new int[nb_prod];
			readIntTab(br.readLine(), liste_achat);			
			
			br.readLine(); // patch
			
			// Recuperation de nb_magmax
			s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_magmax = Integer.parseInt(s);
						
			/*
			 * On stocke les donnees nouvellemet lues
			 */
			mTppWithDcData = new MultipleTripsTPPWithDc(nb_mag, nb_prod, Main.getNbOnlineShop(), Main.getNbVisitableShop());
			mTppWithDcData.setNb_magmax(nb_magmax);
			mTppWithDcData.setListe_achat(liste_achat);
			mTppWithDcData.setDispo(dispo);
			mTppWithDcData.setPrice(prodcost);
			mTppWithDcData.setTravelCost(distcost);
			mTppWithDcData.setTravelCostFromHome(travelcosthome[0]);
			mTppWithDcData.setTravelCostToHome(travelcosthome[1]);
			
			/*
			 * Quelques initialisations complementaires
			 */
			mTppWithDcData.init();
			
			br.close();
			
			mTppWithDcData.checkAnFixTriangularInequality();
			
			return mTppWithDcData;
		
		} 
		catch (Exception e) {
			// en cas d'erreur de lecture, on renvoit null
			e.printStackTrace();
			return null;
		}
	}

	
	@Override
	public TPP parseTpp() {
		// Delegates to the parse method inherited from ParseurMichael.
		return this.parse();
	}
	
	@Override
	public MultipleTripsTPPWithDcAndPref parseMTppWithDcAndPref(){
		try {
			/*
			 * Quelques initialisations
			 */
			int[] liste_achat;			 
			double[][] distcost;
			double[][] travelcosthome;
			double[][] prodcost;
			int[][] dispo;
			int nb_mag;
			int nb_prod;
			int nb_magmax;
			
			/*
			 * Recuperation depuis le fichier des differentes donnees
			 */			
			
			// Nombre de magasins
			String s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_mag = Integer.parseInt(s);		
						
			// Nombre de produits
			s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_prod = Integer.parseInt(s);
			
			// Matrice de disponibilité
			dispo = new int[nb_mag][nb_prod];
			readIntMat(br.readLine(), dispo);
					
			// patch to read domc and domci
			br.readLine();
			br.readLine();
			
			// Matrice du cout des produits
			prodcost = new double[nb_mag][nb_prod];
			readDoubleMat(br.readLine(),prodcost);
			
			// Matrice du cout de déplacement entre les magasins
			distcost = new double[nb_mag][nb_mag];
			readDoubleMat(br.readLine(), distcost);
			assertSymmetricMatrice(distcost);
			
			// Matrice du cout de déplacement entre chaque magasin et la maison
			travelcosthome = new double[2][nb_mag];
			readDoubleMat(br.readLine(), travelcosthome);
			
			// patch to read cC and q
			// Liste des achats (produits a acheter en quantite)
			liste_achat = new int[nb_prod];
			readIntTab(br.readLine(), liste_achat);			
			
			br.readLine(); // patch
			
			// Recuperation de nb_magmax
			s = br.readLine();
			s = accessLineAfterEqual(s).replace(" ", "");
			s = s.replace(";", "");
			nb_magmax = Integer.parseInt(s);
						
			/*
			 * On stocke les donnees nouvellemet lues
			 */
			mTppWithDcAndPrefData = new MultipleTripsTPPWithDcAndPref(nb_mag, nb_prod, Main.getNbOnlineShop(), Main.getNbVisitableShop(),Main.getNbprefs());
			mTppWithDcAndPrefData.setNb_magmax(nb_magmax);
			mTppWithDcAndPrefData.setListe_achat(liste_achat);
			mTppWithDcAndPrefData.setDispo(dispo);
			mTppWithDcAndPrefData.setPrice(prodcost);
			mTppWithDcAndPrefData.setTravelCost(distcost);
			mTppWithDcAndPrefData.setTravelCostFromHome(travelcosthome[0]);
			mTppWithDcAndPrefData.setTravelCostToHome(travelcosthome[1]);
			
			/*
			 * Quelques initialisations complementaires
			 */
			mTppWithDcAndPrefData.init();
			
			br.close();
			
			mTppWithDcAndPrefData.checkAnFixTriangularInequality();
			
			return mTppWithDcAndPrefData;
		
		} 
		catch (Exception e) {
			// en cas d'erreur de lecture, on renvoit null
			e.printStackTrace();
			return null;
		}
	}
}
