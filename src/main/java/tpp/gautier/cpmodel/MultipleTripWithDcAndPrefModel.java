/*
 * Builds and solves a Choco constraint model in which each product is bought through exactly one
 * offer, either in a shop visited on one of several trips or online from a delivering shop. The
 * choice is encoded in sk: an offer ID means an in-store purchase, and the ID plus NbOffers means
 * the online copy of that offer. Boolean ao variables mirror sk, which lets per-shop purchase
 * amounts feed tiered delivery costs and lets per-product preference flags feed a minimum count
 * per preference. start() runs setOptions, buildModel and solve in order, and
 * setPourcentageRespectOfPrefs must be called before buildModel because buildConstraints reads it.
 * The objective cost is the sum of the shopping, travelling and delivery costs.
 */
package tpp.gautier.cpmodel;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.BranchingFactory;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.constraints.ConstraintType;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import garreza.TSPInstance;

import tpp.cpmodel.constraint.ChannelingSkYi;
import tpp.cpmodel.constraint.DominanceConstraint;
import tpp.cpmodel.constraint.ElementWatch;
import tpp.gautier.MultipleTripsTPPWithDcAndPref;
import tpp.gautier.garreza.TSPwithSourceAndDestinationDynSolver;

public class MultipleTripWithDcAndPrefModel extends MultipleTripWithDcModel implements IModel {

	protected MultipleTripsTPPWithDcAndPref data;
	protected IntegerVariable[] ao; // Y_j=1 <=> l'offre j est acceptée
	protected IntegerVariable[][] rpk; // RP[p][k] = 1 <=> le produit k respecte
										// la préférence p
	private int NbOffers;
	private int NbPrefs;
	/**
	 * Percentage of products that must satisfy each preference; it stays 0 unless set, which makes
	 * the preference bound 0.
	 */
	private int pourcentageRespectOfPrefs;

	public void setPourcentageRespectOfPrefs(int pourcentage) {
		this.pourcentageRespectOfPrefs = pourcentage;
	}

	public int getPourcentageRespectOfPrefs() {
		return this.pourcentageRespectOfPrefs;
	}

	public MultipleTripWithDcAndPrefModel(MultipleTripsTPPWithDcAndPref data) {
		super(data);
		this.data = data;

		this.NbOffers = data.getOffers().size();
		this.NbPrefs = data.getNbPrefs();
	}

	@Override
	public int UBOnShoppingCost() {
		// This fixed bound also caps each ca[i], shoppingCost and every Dei[i], since
		// buildVariables uses it for all of them.
		return 1000000; // borne en dur
	}

	@Override
	public void buildModel() {
		// The bounds are computed before any variable is made, because buildVariables sizes the
		// cost domains from them; a fresh CPModel replaces any earlier one.
		UBOnDeliveryCost = UBOnDeliveryCost();
		UBOnShoppingCost = UBOnShoppingCost();
		UBOnTravellingCost = UBOnTravellingCost();
		model = new CPModel();
		buildVariables();
		buildConstraints();
	}

	@Override
	public void buildVariables() {
		this.travelingCost_t = Choco.makeIntVarArray("TRAVELING OBJ_Table", this.NbTrip, 0, this.UBOnTravellingCost,
				new String[] { "cp:bound", "cp:no_decision" });
		this.nVisits_t = Choco.makeIntVarArray("nVisits_t", NbTrip, 0, data.getNb_magmax(),
				new String[] { "cp:enum", "cp:no_decision" });
		this.nVisits = Choco.makeIntVar("nVisits", 0, Math.min(NbMag, data.getNb_magmax()),
				new String[] { "cp:enum", "cp:no_decision" });
		// The first NbMag entries mark shops visited in person and the second NbMag mark shops
		// chosen for delivery; only yti, sk and rpk are left as decision variables.
		this.yi = Choco.makeBooleanVarArray("yi", NbMag * 2, "cp:no_decision");
		yti = new IntegerVariable[NbTrip][];
		for (int t = 0; t < NbTrip; t++) {
			yti[t] = Choco.makeBooleanVarArray("yti" + t, NbMag);
		}

		this.ca = Choco.makeIntVarArray("costa", this.NbProd, 0, this.UBOnShoppingCost,
				new String[] { "cp:bound", "cp:no_decision" });
		// For example, bounds of 500 delivery, 1000000 shopping and 2000 travel give the total
		// cost a domain of 0..1002500.
		int UBOnTotalCost = this.UBOnDeliveryCost + this.UBOnShoppingCost + this.UBOnTravellingCost;
		this.cost = Choco.makeIntVar("OBJ", 0, UBOnTotalCost, new String[] { "cp:bound", "cp:no_decision" });
		this.shoppingCost = Choco.makeIntVar("BUYING OBJ", 0, this.UBOnShoppingCost,
				new String[] { "cp:bound", "cp:no_decision" });
		this.travelingCost = Choco.makeIntVar("TRAVELING OBJ", 0, this.UBOnTravellingCost,
				new String[] { "cp:bound", "cp:no_decision" });
		this.DeliveryCost = Choco.makeIntVar("DELIVERY OBJ", 0, this.UBOnDeliveryCost,
				new String[] { "cp:bound", "cp:no_decision" });
		this.sk = new IntegerVariable[this.NbProd];
		for (int i = 0; i < sk.length; i++) {
			// Each product's domain lists the in-store and online offer values it can take, as
			// built by buildInitialDomainOfProductWithDcAndPrefs.
			sk[i] = Choco.makeIntVar("sk" + i, buildInitialDomainOfProductWithDcAndPrefs(i), new String[] { "cp:enum" });
		}
		this.wi = new IntegerVariable[NbMag];
		for (int i = 0; i < NbMag; i++) {
			// The delivery cost of shop i can only take one of that shop's listed cost values.
			wi[i] = Choco.makeIntVar("w" + i, data.getDeliveryCostValues(i), new String[] { "cp:enum" });
		}
		this.wij = new IntegerVariable[NbMag][];
		for (int i = 0; i < NbMag; i++) {
			wij[i] = Choco.makeBooleanVarArray("wij" + i, data.getNbDeliveryLevel()[i], "cp:no_decision");
		}
		// The array is doubled like the sk values, so ao[o] and ao[o + NbOffers] are the in-store
		// and online forms of offer o.
		this.ao = Choco.makeBooleanVarArray("ao", NbOffers * 2, "cp:no_decision");
		this.rpk = new IntegerVariable[NbPrefs][];
		for (int k = 0; k < NbPrefs; k++) {
			this.rpk[k] = Choco.makeBooleanVarArray("rpk" + k, NbProd);
		}
		this.Dei = new IntegerVariable[NbMag];
		for (int i = 0; i < NbMag; i++) {
			Dei[i] = Choco.makeIntVar("Dei" + i, 0, this.UBOnShoppingCost, new String[] { "cp:bound", "cp:no_decision" });
		}
		this.Deij = new IntegerVariable[NbMag][];
		for (int i = 0; i < NbMag; i++) {
			Deij[i] = Choco.makeIntVarArray("Deij" + i, data.getNbDeliveryLevel()[i], new String[] { "cp:no_decision" });
		}
	}

	@Override
	public void buildConstraints() {
		for (int i = 0; i < NbMag; i++) {
			// A shop can be visited only if the data marks it visitable, and the delivery half
			// gets the same kind of cap further down.
			this.model.addConstraint(Choco.leq(this.yi[i], data.isVisitableShop(i)));
		}

		for (int t = 0; t < NbTrip; t++) {
			for (int i = 0; i < NbMag; i++) {
				// A shop not visited at all cannot be placed on any trip.
				this.model.addConstraint(Choco.leq(this.yti[t][i], this.yi[i]));
			}
		}
		for (int i = 0; i < NbMag; i++) {
			IntegerVariable yit[] = new IntegerVariable[NbTrip];
			for (int t = 0; t < NbTrip; t++) {
				yit[t] = yti[t][i];
			}
			// Together with the next line, each visited shop is assigned to exactly one trip.
			this.model.addConstraint(Choco.leq(yi[i], Choco.sum(yit)));// sum(yti) >= yi
			this.model.addConstraint(Choco.leq(Choco.sum(yit), 1)); // un seul t
		}
		for (int i = 0; i < NbTrip; i++) {
			this.model.addConstraint(Choco.eq(Choco.sum(yti[i]), nVisits_t[i])); // nbMag_t[t] = sum(yti)
		}

		this.model.addConstraint(Choco.eq(Choco.sum(this.nVisits_t), this.nVisits));

		// Only the in-person half of yi is copied, so nVisits counts physical visits and not
		// delivery shops.
		IntegerVariable[] _yi = new IntegerVariable[this.NbMag];
		for (int i = 0; i < NbMag; i++)
			_yi[i] = yi[i];
		this.model.addConstraint(Choco.eq(this.nVisits, Choco.sum(_yi)));

		buildMultiTSP();
		buildLBbyTransfoOnVisitableShop();

		this.model.addConstraint(Choco.eq(Choco.sum(this.travelingCost_t), this.travelingCost));

		for (int i = 0; i < NbTrip; i++) {
			this.model.addConstraint(Choco.leq(this.nVisits_t[i], this.nbMaxVisitByTrip));
		} // et limitation du nb de visites par trajet

		for (int i = 0; i < NbMag; i++) {
			// Shop i may be picked for delivery only if the data marks it as delivering.
			model.addConstraint(Choco.leq(yi[i + NbMag], data.isDeliveryShop(i)));
		}

		IntegerExpressionVariable[][] weighted_wij = new IntegerExpressionVariable[NbMag][];
		for (int i = 0; i < NbMag; i++) {
			weighted_wij[i] = new IntegerExpressionVariable[data.getNbDeliveryLevel()[i]];
			for (int j = 0; j < data.getNbDeliveryLevel()[i]; j++) {
				// Level j takes its price from entry j + 1 of the cost values; for example, with
				// entries {0, 5, 9}, wij[i][1] = 1 contributes 9 to wi[i].
				weighted_wij[i][j] = Choco.mult(data.getDeliveryCostValues(i)[j + 1], wij[i][j]);
			}
		}
		for (int i = 0; i < NbMag; i++) {
			model.addConstraint(Choco.eq(wi[i], Choco.sum(weighted_wij[i])));
		}

		for (int i = 0; i < NbMag; i++) {
			for (int j = 0; j < data.getNbDeliveryLevel()[i]; j++) {
				// When wij[i][j] is 0 this and the next bound force Deij[i][j] to 0; when it is 1,
				// Deij[i][j] must lie within level j's lower and upper bounds.
				this.model.addConstraint(Choco.geq(Deij[i][j], Choco.mult(
						wij[i][j], data.getDeliveryCostslevels()[i].get(j).getLb())));
			}
		}

		for (int i = 0; i < NbMag; i++) {
			for (int j = 0; j < data.getNbDeliveryLevel()[i]; j++) {
				this.model.addConstraint(Choco.leq(Deij[i][j], Choco.mult(
						wij[i][j], data.getDeliveryCostslevels()[i].get(j).getUb())));
			}
		}

		for (int i = 0; i < NbMag; i++) {
			ArrayList<MultipleTripsTPPWithDcAndPref.ProductOffer> OffersMagI = data.getShopOffers(i);
			int NbOfferForMagi = OffersMagI.size();
			IntegerExpressionVariable[] weighted_ao = new IntegerExpressionVariable[NbOfferForMagi];
			for (int j = 0; j < NbOfferForMagi; j++) {
				// Only the online half of ao (offset NbOffers) counts here. Dei is therefore the
				// amount (price times quantity) delivered from shop i, and it must equal the sum of
				// Deij.
				weighted_ao[j] = Choco.mult(OffersMagI.get(j).getPrice() * data.getQuantityOfProd(OffersMagI.get(j).getProductID()),
						ao[OffersMagI.get(j).getOfferID() + NbOffers]);
				// Possibilité d'amélioration: Pi,s(i)==0 <=> ao[s=i]==0
				// mais au final difficile de voir le potentiel gain...
			}
			this.model.addConstraint(Choco.eq(Dei[i], Choco.sum(weighted_ao)));
		}

		for (int i = 0; i < NbMag; i++) {
			// The delivered amount of shop i is split across its levels, so only levels whose
			// bounds admit part of it can be switched on.
			this.model.addConstraint(Choco.eq(Dei[i], Choco.sum(Deij[i])));
		}
		this.model.addConstraint(Choco.eq(this.DeliveryCost, Choco.sum(this.wi)));

		this.model.addConstraint(Choco.eq(Choco.sum(this.ca), this.shoppingCost));

		// Condition de prise en compte de l'offre
		buildNthCtsForDcAndPref();
		// Only the in-store half of each shop's ao, together with yi[i], is passed to the
		// channeling constraint.
		buildChannelingForDeliveryAndPref();

		// ao[o] is 1 exactly when the owning product's sk equals o, and o % NbOffers finds the
		// underlying offer for both halves; for example, with NbOffers = 5, ao[7] is true iff sk
		// of offer 2's product is 7, the online form.
		for (int o = 0; o < NbOffers * 2; o++) {
			this.model.addConstraint(Choco.boolChanneling(ao[o],
					sk[data.getOffers().get(o % NbOffers).getProductID()],
					o));
		}

		// choix d'un magasin de livraison OU non...
		for (int i = 0; i < NbMag; i++) {
			// A shop is either visited, chosen for delivery, or neither, never both.
			this.model.addConstraint(Choco.leq(Choco.sum(yi[i], yi[i + NbMag]), 1));
		}

		// contraintes spécifiques aux préférences sur la qualité des produits
		for (int k = 0; k < NbProd; k++) {
			for (int p = 0; p < NbPrefs; p++) {
				ArrayList<MultipleTripsTPPWithDcAndPref.ProductOffer> offersProdK = data.getProductOffers(k);
				int nb_offers_prod_k = offersProdK.size();
				// Products without offers get no link, so their rpk entries are left
				// unconstrained.
				if (nb_offers_prod_k != 0) {
					IntegerExpressionVariable[] weigthed_ao_prod_k = new IntegerExpressionVariable[nb_offers_prod_k * 2];
					for (int j = 0; j < nb_offers_prod_k; j++) {
						weigthed_ao_prod_k[j] = Choco.mult(ao[offersProdK.get(j).getOfferID()],
								offersProdK.get(j).getPrefRespect()[p]);
						weigthed_ao_prod_k[j + nb_offers_prod_k] = Choco.mult(
								ao[offersProdK.get(j).getOfferID() + NbOffers],
								offersProdK.get(j).getPrefRespect()[p]);
					}
					// rpk[p][k] receives the preference-p flag of whichever offer, in-store or
					// online, was chosen for product k.
					this.model.addConstraint(Choco.eq(rpk[p][k], Choco.sum(weigthed_ao_prod_k)));
				}
			}
		}

		// Integer division rounds down, for example 10 products at 75 percent require at least 7
		// products per preference.
		int k = NbProd * this.getPourcentageRespectOfPrefs() / 100; // % of
																	// product
																	// required
																	// to
																	// respect a
																	// prefs
		for (int i = 0; i < NbPrefs; i++) {
			// Each preference must be respected by at least k products.
			this.model.addConstraint(Choco.geq(Choco.sum(rpk[i]), k));
		}

		this.model.addConstraint(Choco.eq(Choco.plus(Choco.plus(this.shoppingCost, this.travelingCost), this.DeliveryCost),
				this.cost));
	}

	/**
	 * Offers are added only for shops where the product is available. Each adds its shop value,
	 * and its online value when the shop delivers, so the list may be empty.
	 */
	public List<Integer> buildInitialDomainOfProductWithDcAndPrefs(int i) {
		// Offer IDs and their NbOffers-shifted online values share one integer range, matching the
		// ao indexing.
		List<Integer> domain = new LinkedList<Integer>();
		for (int j = 0; j < NbMag; j++) {
			if (data.isDispo(i, j)) {
				ArrayList<MultipleTripsTPPWithDcAndPref.ProductOffer> PO = data.getOffers(j, i);
				for (int k = 0; k < PO.size(); k++) { // au lieu de dire sk in dom
														// y[j] = 1
					domain.add(PO.get(k).getOfferID());
					// The online value is added only for delivering shops, so sk can reach an
					// online offer only where delivery is possible.
					if (data.isDeliveryShop(j) == 1)
						domain.add(PO.get(k).getOfferID() + NbOffers);
				}
			} // ATTENTION une offre sera mise dans le domaine de sk si au moin
				// un mag est à true ou livre. Pb pour la quantité achetée lié au
				// prix.
		}
		return domain;
	}

	protected void buildDominanceForDcAndPref() {

		// For each product, a cost per yi slot is built: the shop price times the quantity when
		// the product is available there, or Integer.MAX_VALUE when it is not.
		for (int i = 0; i < NbProd; i++) {
			int[] cost = new int[NbMag * 2];
			int qte = data.getQuantityOfProd(i);
			// The index wraps with j % NbMag, so the in-store and delivery slots of a shop get the
			// same price.
			for (int j = 0; j < NbMag * 2; j++) {
				if (data.isDispo(i, j % NbMag))
					// autoriser ajd d'acheter par correspondance dans le 1er set
					// de mag.
					cost[j] = data.getSBPrice(i, j % NbMag) * qte;
				else
					cost[j] = Integer.MAX_VALUE;
			}
			// The scope is all of yi followed by sk[i], so the cost array lines up position by
			// position with yi.
			IntegerVariable[] vars = new IntegerVariable[NbMag * 2 + 1];
			System.arraycopy(yi, 0, vars, 0, yi.length);
			vars[NbMag * 2] = sk[i];
			List parameters = new LinkedList<>();
			parameters.add(cost);
			this.model.addConstraint(new ComponentConstraint(
					DominanceConstraint.DominanceConstraintManager.class, parameters, vars));
		}
	}

	protected void buildNthCtsForDcAndPref() {
		for (int i = 0; i < NbProd; i++) {
			// The table is indexed by the value of sk[i], and both halves hold the same price
			// times quantity, so the online form adds no purchase cost; delivery is charged
			// through wi instead.
			int[] cost = new int[NbOffers * 2];
			int qte = data.getQuantityOfProd(i);
			for (int j = 0; j < NbOffers; j++) {
				cost[j] = data.getOffers().get(j).getPrice() * qte;
				cost[j + NbOffers] = data.getOffers().get(j).getPrice() * qte;
			}
			IntegerVariable[] vars = new IntegerVariable[2];
			// The order sk then ca matters: the table maps the value of sk[i] to the amount tied
			// to ca[i], and ca feeds shoppingCost.
			vars[0] = sk[i];
			vars[1] = ca[i];
			List parameters = new LinkedList<>();
			parameters.add(cost);
			this.model.addConstraint(new ComponentConstraint(ElementWatch.ElementWatchManager.class,
					parameters, vars));
		}
	}

	protected void buildChannelingForDeliveryAndPref() {
		for (int i = 0; i < NbMag; i++) {
			ArrayList<MultipleTripsTPPWithDcAndPref.ProductOffer> offersMagI = data.getShopOffers(i);
			int nb_offers_mag_i = offersMagI.size();
			// Shops with no offers get no constraint, because the scope would hold only yi[i].
			if (nb_offers_mag_i != 0) {
				IntegerVariable[] ao_mag_i = new IntegerVariable[nb_offers_mag_i];
				for (int j = 0; j < nb_offers_mag_i; j++) {
					ao_mag_i[j] = ao[offersMagI.get(j).getOfferID()];
				}
				IntegerVariable[] allvars = new IntegerVariable[nb_offers_mag_i + 1];
				System.arraycopy(ao_mag_i, 0, allvars, 0, nb_offers_mag_i);
				// yi[i] goes last, after the shop's in-store ao variables.
				allvars[nb_offers_mag_i] = yi[i];
				List parameters = new LinkedList<Object>();
				parameters.add(1); // La capacité!
				this.model.addConstraint(
						new ComponentConstraint(ChannelingSkYi.ChannelingSkYiManager.class, parameters, allvars));
			}
		}
	}

	@Override
	protected Constraint atMostNValueExceptZ(IntegerVariable nvalue, IntegerVariable[] vars) {
		// vars contient les magasins
		IntegerVariable[] tmp = new IntegerVariable[vars.length + 1 + NbMag];
		System.arraycopy(vars, 0, tmp, 0, vars.length);
		for (int i = 0; i < 1 + NbMag; i++) {
			// Each padding variable is fixed to its own value from NbMag upward, so the NbMag
			// padding variables kept in the scope add NbMag distinct values to the count.
			IntegerVariable tmp_var = new IntegerVariable("tmp_var" + i, NbMag + i, NbMag + i);
			tmp[vars.length + i] = tmp_var;
		}
		// Because of that padding the bound is shifted by NbMag, for example with NbMag = 4 a
		// limit of 2 distinct shops becomes a limit of 6 values.
		IntegerVariable tmp_var = new IntegerVariable("tmp_nvalue_var", NbMag, 2 * NbMag);
		this.model.addConstraint(Choco.eq(tmp_var, Choco.plus(nvalue, NbMag)));

		// le nvalue doit être dans le scope car sinon elle n'est propagé !
		tmp[tmp.length - 1] = tmp_var;
		return new ComponentConstraint(ConstraintType.ATMOSTNVALUE, null, tmp);

	}

	@Override
	public void setOptions() {
	}

	@Override
	public void setGoals() {
		solver.clearGoals();
		// Search branches only on the offer choices sk in lexicographic order; every other
		// variable is left to propagation.
		solver.addGoal(BranchingFactory.lexicographic(solver, solver.getVar(sk)));
	}

	@Override
	public void printSolution() {
		System.out.println("Number of store visited: " + solver.getVar(nVisits).getVal());
		System.out.println("Total cost: " + solver.getVar(cost).getVal() + "(Trip cost : "
				+ solver.getVar(travelingCost).getVal() + ", Delivery cost: " + solver.getVar(DeliveryCost).getVal()
				+ ", Buying cost : " + solver.getVar(shoppingCost).getVal() + ")");

		// Level 1 prints only the totals, level 2 adds the trip count and visited shops, and level
		// 3 adds the routes, delivery shops and offers.
		if (this.printSolutionLevel > 1) {
			int nbtrips = 0;
			for (int i = 0; i < this.nVisits_t.length; i++) {
				if (solver.getVar(this.nVisits_t[i]).getVal() > 0) {
					nbtrips++;
				}
			}
			System.out.println("Details of subtrips : number of subtrips : " + nbtrips);
			System.out.print("magasins visit\ufffd :");
			for (int i = 0; i < NbMag; i++) {
				if (solver.getVar(yi[i]).getVal() > 0) {
					System.out.print(i + ", ");
				}
			}
			System.out.println();
			if (this.printSolutionLevel > 2) {
				for (int t = 0; t < NbTrip; t++) {
					Boolean first = true;
					// Trip t starts at node t and ends at node getNbMag() - NbDest + t, the same
					// end used in extractTSPSolution.
					int last = data.getNbMag() - data.NbDest + t;
					int prec = t;
					int[] OrderedShop = extractTSPSolution(t);
					System.out.println("  Trip cost of subtrip " + (t + 1) + " : "
							+ solver.getVar(this.travelingCost_t[t]).getVal());
					System.out.print("    " + OrderedShop.length + " shop visited in this subtrip ");
					System.out.print("Start :" + t);
					for (int i = 0; i < OrderedShop.length; i++) {
						if (first) {
							System.out.print("->(" + data.getSDCost(t, OrderedShop[i]) + ")->"
									+ OrderedShop[i]);
							first = false;
						} else {
							System.out.print("->(" + data.getSDCost(prec, OrderedShop[i]) + ")->"
									+ OrderedShop[i]);
						}
						prec = OrderedShop[i];
					}
					System.out.println("->(" + data.getSDCost(prec, last) + ")->End : " + last + ".");
				}
				System.out.println("Delivery Shops :");
				for (int i = 0; i < NbMag; i++) {
					if (solver.getVar(yi[i + NbMag]).getVal() == 1)
						System.out.println("le magasin " + i + " livre pour un co\ufffdt de livraison de "
								+ solver.getVar(wi[i]).pretty());
				}
				for (int i = 0; i < NbProd; i++) {
					System.out.println("i = " + i);
					System.out.println("ski = " + solver.getVar(sk[i]).getVal());
					// Values below NbOffers are in-store purchases and higher values are online
					// ones; % NbOffers recovers the offer in both cases.
					if (solver.getVar(sk[i]).getVal() < NbOffers)
						System.out.println("product " + i + " is physically bought in shop "
								+ data.getOffers()
										.get(solver.getVar(sk[i]).getVal() % NbOffers).getShopID()
								+ "au prix de " + data.getOffers()
										.get(solver.getVar(sk[i]).getVal() % NbOffers).getPrice());
					else
						System.out.println("product " + i + " is bought online in shop "
								+ data.getOffers()
										.get(solver.getVar(sk[i]).getVal() % NbOffers).getShopID()
								+ "au prix de " + data.getOffers()
										.get(solver.getVar(sk[i]).getVal() % NbOffers).getPrice());
				}
			}
		}
	}

	@Override
	public int[] extractTSPSolution(int idTrip) {
		// The first pass counts the shops on the trip so the array can be sized, and the second
		// pass fills it in index order.
		int cpt = 0;
		for (int i = 0; i < yti[idTrip].length; i++) {
			if (solver.getVar(yti[idTrip][i]).getVal() > 0)
				cpt++;
		}
		int[] sureshops = new int[cpt];
		cpt = 0;
		for (int i = 0; i < yti[idTrip].length; i++) {
			if (solver.getVar(yti[idTrip][i]).getVal() > 0) {
				sureshops[cpt] = i;
				cpt++;
			}
		}
		// Node idTrip is the start and node getNbMag() - NbDest + idTrip is the end of the route
		// built from the selected shops.
		TSPInstance TSPInstWithSrc = data.extractTSPWithSourceInstance(sureshops, idTrip,
				data.getNbMag() - data.NbDest + idTrip, true);
		TSPwithSourceAndDestinationDynSolver pdynsolver = new TSPwithSourceAndDestinationDynSolver(TSPInstWithSrc);
		pdynsolver.progDynSolverForShortestPath();

		int[] orderedShop = new int[cpt];
		for (int i = 0; i < orderedShop.length; i++) {
			// Position 0 of the path is skipped and path entries are one-based indexes into
			// sureshops; for example, a path 0, 2, 1 gives sureshops[1] then sureshops[0].
			orderedShop[i] = sureshops[pdynsolver.getShortestPath().get(i + 1) - 1];
		}
		return orderedShop;
	}

	@Override
	public void solve() {
		starttime = System.currentTimeMillis();
		solver = new CPSolver();
		solver.read(model);
		solver.setTimeLimit(timelimit);
		try {
			// A contradiction at the root is only printed, and minimize is still called
			// afterwards.
			solver.propagate();
		} catch (ContradictionException e) {
			e.printStackTrace();
		}
		// The solver minimizes the total cost variable within the time limit set above.
		solver.minimize(solver.getVar(cost), false);

		for (int i = 0; i < NbOffers; i++) {
		}
		// Without a solution the offers are not instantiated, so nothing is printed.
		for (int j = 0; solver.existsSolution() && j < NbProd; j++) {
			System.out.println("offre produit " + j + " : " + solver.getVar(sk[j]).getVal());
			System.out.println("prix produit " + j + " : "
					+ data.getOffers()
							.get(solver.getVar(sk[j]).getVal() % NbOffers).getPrice());
			System.out.println("respect pref produit " + j + " : "
					+ Arrays.toString(data.getOffers()
							.get(solver.getVar(sk[j]).getVal() % NbOffers).getPrefRespect()));
			for (int i = 0; i < NbPrefs; i++) {
			}
		}
		endtime = System.currentTimeMillis();
	}

	@Override
	public void start() {
		setOptions();
		buildModel();
		solve();
		// The elapsed time is printed after a solution only when the print level is above 0, but
		// it is always printed when no solution is found.
		if (solver.existsSolution()) {
			System.out.println("Un solution \ufffd \ufffdt\ufffd trouv\ufffde :");
			if (this.printSolutionLevel > 0) {
				printSolution();
				System.out.println(endtime - starttime);
			}
		} else {
			System.out.println("aucune solution trouv\ufffde");
			System.out.println(endtime - starttime);
		}
	}
}
