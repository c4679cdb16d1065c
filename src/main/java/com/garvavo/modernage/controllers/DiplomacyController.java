/*
 * Keeps one in-memory list of per-country diplomacy records (embassy, trade agreement,
 * non-aggression treaty, defensive alliance, research contract and a pending help request) and
 * writes each change to the database, either at once through DiplomacyRepository or queued through
 * GameEngineController.addUpdateToDB. Nearly every method reaches a record through
 * getDiplomacyAsset, which creates and saves a blank record when none exists. Pending requests
 * carry day counters that dayChangedEvent counts down once per game day; on the last day a result
 * method rolls for approval and posts messages, newspaper items, achievements and mission checks.
 * Random event methods build help, trade and treaty offers as messages, and each pending request
 * is shown on the map as a MilitaryAction movement kept in step with its counter.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MessagesActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.dialogs.TradeDealBuySellDialog;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.InfoMessageType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.RelationType;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.messages.HelpGoldMessage;
import com.garvavo.modernage.messages.HelpResourcesMessage;
import com.garvavo.modernage.messages.HelpWarMessage;
import com.garvavo.modernage.messages.InfoMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.NonaggressionApprovedMessage;
import com.garvavo.modernage.messages.NonaggressionCancelTermMessage;
import com.garvavo.modernage.messages.NonaggressionDeniedMessage;
import com.garvavo.modernage.messages.NonaggressionOfferMessage;
import com.garvavo.modernage.messages.TradeAgreementApprovedMessage;
import com.garvavo.modernage.messages.TradeAgreementDeniedMessage;
import com.garvavo.modernage.messages.TradeAgreementMessage;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.DiplomacyAssetsDecoder;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton reached through getInstance; reset drops the static reference so the next getInstance
 * builds a new instance and reloads records from the database. As a GameControllerObserver it
 * receives dayChangedEvent, which drives every countdown below.
 */
public class DiplomacyController implements GameControllerObserver {

	/**
	 * Assigned at the end of the constructor, so methods that read this field cannot run correctly
	 * while the constructor is still running; initBaseAgreement uses
	 * CountriesController.getInstance directly for that reason.
	 */
	private CountriesController countriesController;

	private static DiplomacyController ourInstance;

	/**
	 * Lookups scan from the end, so if two records ever share a country id the later one wins,
	 * while removeDiplomacyAsset drops every match. getActions and cancelMilitaryActionsForCountry
	 * lock on this list while iterating.
	 */
	private List<DiplomacyAssets> diplomacyAssetsList;

	private DiplomacyController() {
		// The flag in this preferences file records that the starting embassies and agreements
		// have already been granted, so a rebuilt instance does not grant them again.
		SharedPreferences sPref = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
		boolean NewGameDiplomacyInitialised = sPref.getBoolean("NewGameDiplomacyInitialised", false);

		// A null result means nothing was loaded and the list must be created here.
		diplomacyAssetsList = new DiplomacyRepository().loadAll();

		if(diplomacyAssetsList == null) {
			// At this point the field is null (checked just above), so the getDiplomacyAssets()
			// term is true, and the decision rests on the preference flag being unset and no
			// country having been annexed yet.
			boolean mustInitialize = !NewGameDiplomacyInitialised && getDiplomacyAssets() == null && GameEngineController.getInstance().getAnnexationController().getAnnexedCountries().size() == 0;

			if (mustInitialize) {
				// The list must exist before initBaseAgreement runs, because getDiplomacyAsset
				// appends newly created records to it.
				diplomacyAssetsList = Collections.synchronizedList(new ArrayList<DiplomacyAssets>());
				initBaseAgreement();
				// Set only after the grants succeed, so a crash inside initBaseAgreement leaves
				// the flag unset.
				sPref.edit().putBoolean("NewGameDiplomacyInitialised", true).apply();
				countriesController = CountriesController.getInstance();
				return;
			} else {
				// An existing game with no loaded records starts from an empty synchronized list;
				// records are then created on demand by getDiplomacyAsset.
				diplomacyAssetsList = Collections.synchronizedList(new ArrayList<DiplomacyAssets>());
			}
		}

		countriesController = CountriesController.getInstance();
	}

	/**
	 * Grants an embassy and a trade agreement at once to every country whose relationship is above
	 * 60 and that has no embassy yet, saving each record as it goes. Only when the player's id is
	 * 0 does budgetMinus drop by 10 per grant. Example: three countries at 61, 75 and 40 get two
	 * grants and budgetMinus falls by 20.
	 */
	public void initBaseAgreement() {
		for (Country country : CountriesController.getInstance().getCountryNonSort()) {
			// getDiplomacyAsset creates and saves a blank record if none exists, so after this
			// loop every listed country has a record.
			DiplomacyAssets diplomacyAssets = getDiplomacyAsset(country.getId());
			if (country.getRelationship() > 60 && diplomacyAssets.getHasEmbassy() == 0) {
				diplomacyAssets.setHasEmbassy(1);
				diplomacyAssets.setHasTradeAgreement(1);
				new DiplomacyRepository().update(diplomacyAssets);
				MainResources mainResources = PlayerCountry.getInstance().getMainResources();
				if (PlayerCountry.getInstance().getId() == 0) {
					mainResources.setBudgetMinus(mainResources.getBudgetMinus() - 10);
				}
			}
		}
	}

	/**
	 * Lazily builds the instance on the first call; construction loads all records from the
	 * database and may grant the starting agreements.
	 */
	public static DiplomacyController getInstance() {
		if (ourInstance == null) {
			ourInstance = new DiplomacyController();
		}
		return ourInstance;
	}

	/**
	 * Only clears the static reference; anyone still holding the old instance keeps its old list.
	 */
	public void reset() {
		ourInstance = null;
	}

	public List<DiplomacyAssets> getDiplomacyAssets() {
		return diplomacyAssetsList;
	}

	/**
	 * Builds a new list on each call, one decoder per record in list order.
	 */
	public ArrayList<DiplomacyAssetsDecoder> getDiplomacyAssetsDecoder() {
		ArrayList<DiplomacyAssetsDecoder> decoders = new ArrayList<>();

		for (DiplomacyAssets assets : diplomacyAssetsList) {
			decoders.add(new DiplomacyAssetsDecoder(assets));
		}

		return decoders;
	}

	/**
	 * Find-or-create: scans from the end and returns the first match; with no match it appends a
	 * default record and saves it at once. It never returns null, and calling it for any id,
	 * including an annexed or vanished country, leaves a stored record behind.
	 */
	public DiplomacyAssets getDiplomacyAsset(int countryId) {
		for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
			if(diplomacyAssetsList.get(i).getCountryId() == countryId) {
				return diplomacyAssetsList.get(i);
			}
		}

		DiplomacyAssets diplomacyAssets = new DiplomacyAssets(countryId);
		diplomacyAssetsList.add(diplomacyAssets);
		new DiplomacyRepository().save(diplomacyAssets);

		return diplomacyAssets;
	}

	/**
	 * Scanning backwards keeps the remaining indices valid after each removal. Every matching
	 * record is removed; saveToDb false drops only the in-memory copy, and with true the
	 * repository delete runs once per match.
	 */
	public void removeDiplomacyAsset(int countryId, boolean saveToDb) {
		for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
			if(diplomacyAssetsList.get(i).getCountryId() == countryId) {
				diplomacyAssetsList.remove(i);

				if (saveToDb) {
					new DiplomacyRepository().delete(countryId);
				}
			}
		}
	}

	/**
	 * Replaces the country's record with a fresh default one and at once attaches a random
	 * domestic help request. The new record is appended before createHelpRequestForAnnexed so that
	 * its getDiplomacyAsset call, which scans from the end, finds the new record; the repository
	 * write comes last so the stored row includes the request. An existing row is updated, a
	 * missing one is saved.
	 */
	public void resetAnnexedDiplomacyAsset(int countryId) {
		for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			if (assets.getCountryId() == countryId) {
				diplomacyAssetsList.remove(assets);
				DiplomacyAssets diplomacyAssets = new DiplomacyAssets(countryId);
				diplomacyAssetsList.add(diplomacyAssets);
				createHelpRequestForAnnexed(countryId);
				new DiplomacyRepository().update(diplomacyAssets);
				return;
			}
		}

		DiplomacyAssets diplomacyAssets = new DiplomacyAssets(countryId);
		diplomacyAssetsList.add(diplomacyAssets);
		createHelpRequestForAnnexed(countryId);
		new DiplomacyRepository().save(diplomacyAssets);
	}

	/**
	 * True when any record has an accepted agreement (flag 1 and no request days left) for a
	 * country CountriesController still knows; records for annexed or removed countries are
	 * skipped.
	 */
	public boolean countriesWithTradeAgreementAvailable() {
		for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
			DiplomacyAssets diplomacyAssets = diplomacyAssetsList.get(i);
			boolean hasActiveTradeTreaty = (diplomacyAssets.getHasTradeAgreement() == 1) & (diplomacyAssets.getTradeAgreementRequestDays() == 0);
			boolean countryExists = CountriesController.getInstance().getCountryById(diplomacyAssets.getCountryId()) != null;
			if (hasActiveTradeTreaty & countryExists) {
			    return true;
            }
		}

		return false;
	}

	/**
	 * Active means accepted and no request in transit; a pending request also has the flag at 1
	 * but a positive day count. Creates the record if missing.
	 */
	public boolean countryHasActiveTradeAgreement(int countryId) {
		DiplomacyAssets assets = getDiplomacyAsset(countryId);
		return assets.getHasTradeAgreement() == 1 && assets.getTradeAgreementRequestDays() == 0;
	}

	/**
	 * Maps a 0–100 relationship to a band; each upper bound is inclusive and the next band starts
	 * just above it, so 19.5 is TENSITY and 59.5 is AFFECTION. Values below 0 or above 100 keep
	 * the default NEUTRAL. Example: 65 gives AFFECTION, 100.5 gives NEUTRAL.
	 */
	public RelationType getRelationByRelationLevel(double relation) {
		RelationType relationType = RelationType.NEUTRAL;

		if (relation >= 0 && relation <= 19) {
			relationType = RelationType.HATE;
		} else if (relation > 19 && relation <= 29) {
			relationType = RelationType.TENSITY;
		} else if (relation > 29 && relation <= 39) {
			relationType = RelationType.DISLIKE;
		} else if (relation > 39 && relation <= 59) {
			relationType = RelationType.NEUTRAL;
		} else if (relation > 59 && relation <= 69) {
			relationType = RelationType.AFFECTION;
		} else if (relation > 69 && relation <= 79) {
			relationType = RelationType.FRIENDSHIP;
		} else if (relation > 79 && relation <= 100) {
			relationType = RelationType.HARMONY;
		}

		return relationType;
	}

	/**
	 * The treaty term is a count of remaining days, formatted by CalendarController.getFormatTime;
	 * an empty string means no treaty or request is held.
	 */
	public String getPeaceTreatyEndDate(int countryId) {
		DiplomacyAssets diplomacyAssets = getDiplomacyAsset(countryId);
		if (diplomacyAssets.getPeaceTreatyTerm() > 0) {
			return CalendarController.getInstance().getFormatTime(diplomacyAssets.getPeaceTreatyTerm());
		} else {
			return "";
		}
	}

	/**
	 * Refreshes the help request held in every country's record. One randomly chosen country
	 * receives a fixed request for 500 quarry; each other country either has its request cleared
	 * or receives a request for one random resource type, sized by calculateResources from the
	 * player's own stock of that resource.
	 */
	public void makeHelpOffers() {
		List<Country> countries = countriesController.getCountryNonSort();
		// Fossil types except gold, copied into a mutable list so they can be indexed alongside
		// the other two groups.
		List<FossilBuildingType> buildingTypes = new ArrayList<>(Arrays.asList(FossilBuildingType.getResButGold()));
		PlayerCountry playerCountry = PlayerCountry.getInstance();

		int random = RandomHelper.randomBetween(0, countries.size() - 1);
		boolean isFrequently = true;
		// Total number of candidate types over the three groups; a roll in 1..freq selects one of
		// them in order military, fossil, domestic. Example: with 4 military, 5 fossil and 6
		// domestic types freq is 15; a roll of 7 picks fossil index 7-4-1 = 2 and a roll of 12
		// picks domestic index 12-4-5-1 = 2.
		int freq = MilitaryBuildingType.values().length + buildingTypes.size() + DomesticBuildingType.values().length;

		for (int i = countries.size() - 1; i >= 0; i--) {
			// isFrequently makes sure the fixed quarry request goes to at most one country per
			// call.
			if (isFrequently && random == i) {
				createHelpFossilResourceOffer(countries.get(i).getId(), FossilBuildingType.QUARRY, 500);
				isFrequently = false;
			} else {
				// A roll of 0 clears the country's request, so about half the countries end up
				// with no request.
				int resType = RandomHelper.randomBetween(0, 1);
				if (resType == 0) {
					removeHelpDomesticResourceOffer(countries.get(i).getId());
				} else if (resType == 1) {
					int randomResource = RandomHelper.randomBetween(1, freq);

					if (randomResource <= MilitaryBuildingType.values().length) {
						createHelpMilitaryResourceOffer(countries.get(i).getId(), MilitaryBuildingType.values()[randomResource - 1], calculateResources(playerCountry.getResourcesByType(String.valueOf(MilitaryBuildingType.values()[randomResource - 1]))));
					} else if (randomResource <= MilitaryBuildingType.values().length + buildingTypes.size()) {
						createHelpFossilResourceOffer(countries.get(i).getId(), buildingTypes.get(randomResource - MilitaryBuildingType.values().length - 1), calculateResources(playerCountry.getResourcesByType(String.valueOf(buildingTypes.get(randomResource - MilitaryBuildingType.values().length - 1)))));
					} else if (randomResource <= freq) {
						createHelpDomesticResourceOffer(countries.get(i).getId(), DomesticBuildingType.values()[randomResource - MilitaryBuildingType.values().length - buildingTypes.size() - 1], calculateResources(playerCountry.getResourcesByType(String.valueOf(DomesticBuildingType.values()[randomResource - MilitaryBuildingType.values().length - buildingTypes.size() - 1]))));
					}
				}
			}
		}
		// Notifies relation screens once, after all records have been changed.
		UpdatesListener.update(RelationsUpdated.class);
	}

	/**
	 * With a stock of at least 10 the amount lies between 10 and the stock, truncated to a whole
	 * number; below 10 it falls back to 10..1000. Example: a stock of 250.7 gives 10..250, a stock
	 * of 4 gives 10..1000.
	 */
	public long calculateResources(BigDecimal resources) {
		if (resources.compareTo(BigDecimal.valueOf(10)) >= 0) {
			return RandomHelper.randomBetween(10L, resources.longValue());
		} else {
			return RandomHelper.randomBetween(10, 1000);
		}
	}

	/**
	 * Builds the help request an annexed country makes: a random domestic resource, with an amount
	 * drawn between the player's stock and 30 days of net surplus (a deficit counts as 0), raised
	 * to at least 1000, then doubled when tensity is above 50. Example: a draw of 1200 stays 1200,
	 * and with tensity 60 becomes 2400.
	 */
	private void createHelpRequestForAnnexed(int countryId) {
		int resTypeInt = RandomHelper.randomBetween(1, DomesticBuildingType.values().length);
		DomesticBuildingType resType = DomesticBuildingType.values()[resTypeInt - 1];

		BigDecimal amount = RandomHelper.randomBetween(PlayerCountry.getInstance().getResourcesByType(resType),
				DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(resType).
						subtract(DomesticResourcesController.getInstance().getDomesticResourceDailyConsumption(resType)).
						multiply(new BigDecimal(30)).max(BigDecimal.ZERO)).max(new BigDecimal(1000));

		AnnexedCountry country = AnnexationController.getInstance().getAnnexedCountryById(countryId);
		if (country != null && country.getTensityLevel() > 50) {
			amount = amount.multiply(new BigDecimal(2));
		}

		// longValue drops any fraction of the BigDecimal amount.
		createHelpDomesticResourceOffer(countryId, resType, amount.longValue());
	}

	/**
	 * Picks a random country and asks InvasionController for a target; false when there are fewer
	 * than two countries, when the meetings controller reports no wars, or when no target is found
	 * (-1).
	 */
	public boolean makeEventOfferAttack() {
		List<Country> countries = countriesController.getCountryNonSort();
		if (countries.size() <= 1) {
			return false;
		}

		if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
			return false;
		}

		Country country = countries.get(RandomHelper.randomBetween(0, countries.size() - 1));
		int countryToAttackId = InvasionController.getInstance().chooseRandomCountryForAttack(country.getId(), countries, true);

		if (countryToAttackId == -1) {
			return false;
		} else {
			Country countryToAttack = CountriesController.getInstance().getCountryById(countryToAttackId);
			createEventAttackOffer(country, countryToAttack);
			return true;
		}
	}

	/**
	 * The four request setters keep one rule: requestedProductType is 1 military, 2 fossil, 3
	 * domestic or 0 none, and only the matching product field is non-null. Changes are queued
	 * through addUpdateToDB rather than written at once.
	 */
	private void createHelpMilitaryResourceOffer(int countryId, MilitaryBuildingType resType, long value) {
		DiplomacyAssets diplomacyAssets = getDiplomacyAsset(countryId);
		diplomacyAssets.setRequestedProductType(1);
		diplomacyAssets.setRequestedMilitaryProduct(resType);
		diplomacyAssets.setRequestedFossilProduct(null);
		diplomacyAssets.setRequestedDomesticProduct(null);
		diplomacyAssets.setRequestedProductAmount(value);
		GameEngineController.addUpdateToDB(diplomacyAssets);
	}

	private void createHelpFossilResourceOffer(int countryId, FossilBuildingType resType, long value) {
		DiplomacyAssets diplomacyAssets = getDiplomacyAsset(countryId);
		diplomacyAssets.setRequestedProductType(2);
		diplomacyAssets.setRequestedFossilProduct(resType);
		diplomacyAssets.setRequestedMilitaryProduct(null);
		diplomacyAssets.setRequestedDomesticProduct(null);
		diplomacyAssets.setRequestedProductAmount(value);
		GameEngineController.addUpdateToDB(diplomacyAssets);
	}

	private void createHelpDomesticResourceOffer(int countryId, DomesticBuildingType resType, long value) {
		DiplomacyAssets diplomacyAssets = getDiplomacyAsset(countryId);
		diplomacyAssets.setRequestedProductType(3);
		diplomacyAssets.setRequestedDomesticProduct(resType);
		diplomacyAssets.setRequestedMilitaryProduct(null);
		diplomacyAssets.setRequestedFossilProduct(null);
		diplomacyAssets.setRequestedProductAmount(value);
		GameEngineController.addUpdateToDB(diplomacyAssets);
	}

	/**
	 * Clears a request of any type, not only domestic ones, and sets the amount to 0.
	 */
	private void removeHelpDomesticResourceOffer(int countryId) {
		DiplomacyAssets diplomacyAssets = getDiplomacyAsset(countryId);
		diplomacyAssets.setRequestedProductType(0);
		diplomacyAssets.setRequestedDomesticProduct(null);
		diplomacyAssets.setRequestedMilitaryProduct(null);
		diplomacyAssets.setRequestedFossilProduct(null);
		diplomacyAssets.setRequestedProductAmount(0);
		GameEngineController.addUpdateToDB(diplomacyAssets);
	}

	/**
	 * Posts a gold help request message; the amount is not deducted here.
	 */
	public void createEventFinancialRequest(Country country) {
		PlayerCountry playerCountry = PlayerCountry.getInstance();
		// the country requires money in the amount of 30 to 90 days of the player's budget growth.
		// The minimum amount of money that the country can take for 30 days is 3,000
		BigDecimal budgetGrowth = BigDecimal.valueOf(playerCountry.getMainResources().getBudgetGrowth().doubleValue());
		// Example: a budget growth of 250 and a roll of 20 gives 250 × 50 = 12500; a growth of 40
		// is raised to 100, giving 3000 to 9000.
		BigDecimal value = budgetGrowth.max(new BigDecimal(100)).multiply(new BigDecimal(30).
				add(new BigDecimal(RandomHelper.randomBetween(0, 60))));

		GameEngineController.getInstance().getMessagesController().addMessage(new HelpGoldMessage(country, value));
	}

	/**
	 * Candidates are enum names of the player's owned fossil buildings, except gold mines and
	 * power plants, plus owned domestic buildings; IndustryType later maps the chosen name back to
	 * its type. False when the player owns none, in which case no message is posted.
	 */
	public boolean createEventResourcesRequest(Country country) {
		List<String> trueList = new ArrayList<>();

		for (FossilBuildingType fossilBuildingType : FossilBuildingType.values()) {
			if (PlayerCountry.getInstance().getFossilBuildingByType(fossilBuildingType).getAmount() > 0 &&
					fossilBuildingType != FossilBuildingType.GOLD_MINE &&
					fossilBuildingType != FossilBuildingType.POWER_PLANT){
				trueList.add(fossilBuildingType.name());
			}
		}

		for (DomesticBuildingType domesticBuildingType : DomesticBuildingType.values()) {
			if (PlayerCountry.getInstance().getDomesticBuildingByType(domesticBuildingType).getAmount() > 0 ) {
				trueList.add(domesticBuildingType.name());
			}
		}

		if(trueList.size() == 0) {
			return false;
		}

		String resType = trueList.get(RandomHelper.randomBetween(0, trueList.size() - 1));
		// Stays zero if the name maps to neither FOSSIL nor FOOD; the floor of 10 per day below
		// still applies.
		BigDecimal resOfHour = BigDecimal.ZERO;

		if (IndustryType.getInd(resType) == IndustryType.FOSSIL) {
			FossilBuilding fossilBuildingByType = PlayerCountry.getInstance().getFossilBuildingByType(IndustryType.getFossil(resType));
			resOfHour = FossilResourcesController.getInstance().getFossilResourceDailyProduction(fossilBuildingByType.getType());
		} else if (IndustryType.getInd(resType) == IndustryType.FOOD) {
			resOfHour = DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(IndustryType.getFood(resType));
		}
        // the request is 30 to 120 days of the player's daily production, counted as at least 10 per day
		BigDecimal resCount = resOfHour.max(BigDecimal.TEN).multiply(new BigDecimal(30).
				add(new BigDecimal(RandomHelper.randomBetween(0, 90))));

		// Example: a daily production of 3.5 is raised to 10, and a roll of 45 gives 10 × 75 = 750
		// requested.
		createEventResourceRequest(country, resType, resCount);

		return true;
	}

	/**
	 * Same filter as createEventResourcesRequest; returns an empty string when the player owns no
	 * eligible building.
	 */
	private String getRandomResourcePlayer() {
		List<String> trueList = new ArrayList<>();
		for (FossilBuildingType fossilBuildingType : FossilBuildingType.values()) {
			if (PlayerCountry.getInstance().getFossilBuildingByType(fossilBuildingType).getAmount() > 0 &&
					fossilBuildingType != FossilBuildingType.GOLD_MINE &&
					fossilBuildingType != FossilBuildingType.POWER_PLANT) {
				trueList.add(fossilBuildingType.name());
			}
		}
		for (DomesticBuildingType domesticBuildingType : DomesticBuildingType.values()) {
			if (PlayerCountry.getInstance().getDomesticBuildingByType(domesticBuildingType).getAmount() > 0) {
				trueList.add(domesticBuildingType.name());
			}
		}

		if (trueList.size() == 0) {
			return "";
		}

		return trueList.get(RandomHelper.randomBetween(0, trueList.size() - 1));
	}

	/**
	 * Sends a help caravan from the given country; false when the player owns no eligible
	 * building. The amount is rounded half up to whole units. Example: production 12.35 with a
	 * roll of 0 gives 370.5, rounded to 371.
	 */
	public boolean sendHelpFromBot(Country country) {
		String resType = getRandomResourcePlayer();

		if (resType.equals("")) {
			return false;
		}

		BigDecimal resCount;
		BigDecimal resOfHour = BigDecimal.ZERO;

		if (IndustryType.getInd(resType) == IndustryType.FOSSIL) {
			FossilBuilding fossilBuildingByType = PlayerCountry.getInstance().getFossilBuildingByType(IndustryType.getFossil(resType));
			resOfHour = FossilResourcesController.getInstance().getFossilResourceDailyProduction(fossilBuildingByType.getType());
		} else if (IndustryType.getInd(resType) == IndustryType.FOOD) {
			resOfHour = DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(IndustryType.getFood(resType));
		}

		// the bot sends the player a caravan with 30 to 120 days of the player's daily production,
		// counted as at least 10 per day
		resCount = resOfHour.max(BigDecimal.TEN).multiply(new BigDecimal(30).add(
				new BigDecimal(RandomHelper.randomBetween(0, 90)))).setScale(0, RoundingMode.HALF_UP);


		CaravanController.getInstance().sendHelpCaravan(resType, resCount, country);

		return true;
	}

	/**
	 * Sends a caravan from the bot for a random player resource and stamps the request date on the
	 * country's record, which isTimeIsUp reads to space these requests.
	 */
	public void sendAskHelpFromBot(Country country) {
		String resType = getRandomResourcePlayer();
		BigDecimal resOfHour = BigDecimal.ZERO;

		if (IndustryType.getInd(resType) == IndustryType.FOSSIL) {
			resOfHour = FossilResourcesController.getInstance().getFossilResourceDailyProduction(IndustryType.getFossil(resType));
		} else if (IndustryType.getInd(resType) == IndustryType.FOOD) {
			resOfHour = DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(IndustryType.getFood(resType));
		}

		// Integer division of the two military totals, with the player side floored at 1 so it
		// never divides by zero, then clamped to 1..5. Example: 900 over 200 gives 4, 1500 over
		// 200 gives 7 and is cut to 5, 100 over 200 gives 0 and is raised to 1.
		BigInteger countryCoeff = country.getMilitaryTotalPotential().divide(PlayerCountry.getInstance().getMilitaryTotalPotential().max(BigInteger.ONE));
		if (countryCoeff.compareTo(BigInteger.ONE) < 0) {
			countryCoeff = BigInteger.ONE;
		}
		if (countryCoeff.compareTo(BigInteger.valueOf(5)) > 0) {
			countryCoeff = BigInteger.valueOf(5);
		}

		// the bot will require resources from the player
		// the quantity is 20 to 40 days of the player's daily production,
		// multiplied by the ratio of the bot's to the player's military power (1 to 5),
		// and is at least 500
		BigDecimal randomCoeff = BigDecimal.valueOf(20).add(BigDecimal.valueOf(RandomHelper.randomBetween(0, 20)));

		// With no production the amount falls back to 10 per day and the resource becomes quarry,
		// so a request is still made.
		if (resOfHour.compareTo(BigDecimal.ZERO) == 0) {
			resOfHour = BigDecimal.TEN;
			resType = FossilBuildingType.QUARRY.name();
		}

		// Example: production 12 with a roll of 5 gives 25 days, times a coefficient of 4 gives
		// 1200; production 10 with roll 0 and coefficient 1 gives 200, which is raised to 500.
		BigDecimal resCount = resOfHour.multiply(randomCoeff).multiply(new BigDecimal(countryCoeff))
				.setScale(0, RoundingMode.HALF_UP);
		if (resCount.compareTo(BigDecimal.valueOf(500)) < 0) {
			resCount = BigDecimal.valueOf(500);
		}
		// The date is stored before the caravan is sent, so the record shows the request even if
		// sending fails afterwards.
		Date date = CalendarController.getInstance().getCurrentDateTime();
		DiplomacyAssets diplomacyAssets = getInstance().getDiplomacyAsset(country.getId());
		diplomacyAssets.setDateAskHelpFromBot(DateFormatHelper.formatDateCountryUpdate(date));
		new DiplomacyRepository().update(diplomacyAssets);

		CaravanController.getInstance().sendHelpCaravan(resType, resCount, country);
	}

	/**
	 * True when no request date is stored, when it cannot be parsed, or when it is not after the
	 * reference date CalendarController returns for an offset of -364. Example: with that
	 * reference taken as 364 days back, a date stored 400 days ago gives true and one stored 100
	 * days ago gives false.
	 */
	public boolean isTimeIsUp(int countryId) {
		String date = getInstance().getDiplomacyAsset(countryId).getDateAskHelpFromBot();
		if (date == null || date.isEmpty()) {
			return true;
		} else {
			Date presentDate = DateFormatHelper.parseDateCountryUpdate(date);
			Date afterYear = CalendarController.getInstance().getAfterCurrentTime(-364);
			return presentDate == null || !afterYear.before(presentDate);
		}
	}

	private void createEventResourceRequest(Country country, String resType, BigDecimal resCount) {
		GameEngineController.getInstance().getMessagesController().addMessage(new HelpResourcesMessage(country, resType, resCount));
	}

	private void createEventAttackOffer(Country country, Country countryToAttack) {
		GameEngineController.getInstance().getMessagesController().addMessage(new HelpWarMessage(country, countryToAttack));
	}

	/**
	 * Tries one random country only and does not retry: the offer needs an embassy whose building
	 * has finished and no agreement flag, which is 1 both for an accepted agreement and for a
	 * request in transit.
	 */
	public boolean makeTradeAgreementOffer() {
		List<Country> countries = countriesController.getCountryNonSort();

		if (countries.size() == 0) {
			return false;
		}

		Country country = countries.get(RandomHelper.randomBetween(0, countries.size() - 1));

		DiplomacyAssets diplomacyAssets = getInstance().getDiplomacyAsset(country.getId());

		if (diplomacyAssets.getHasEmbassy() != 0 && diplomacyAssets.getEmbassyBuildDays() <= 0 && diplomacyAssets.getHasTradeAgreement() != 1) {

			GameEngineController.getInstance().getMessagesController().addMessage(new TradeAgreementMessage(country));
			return true;
		}
		return false;
	}

	/**
	 * Candidates need a finished embassy and no treaty term; a request in transit also holds its
	 * term, so those countries are excluded too.
	 */
	public boolean makePeaceTreatyOffer() {
		List<Country> countries = countriesController.getCountryNonSort();
		List<Country> candidateCountries = new ArrayList<>();

		if (countries.size() == 0) {
			return false;
		}

		for (Country country : countries) {
			DiplomacyAssets diplomacyAssets = getInstance().getDiplomacyAsset(country.getId());

			if (diplomacyAssets.getHasEmbassy() != 0 && diplomacyAssets.getEmbassyBuildDays() <= 0 && diplomacyAssets.getPeaceTreatyTerm() <= 0) {
				candidateCountries.add(country);
			}
		}

		if (candidateCountries.size() == 0) {
			return false;
		}

		Country candidateCountry = candidateCountries.get(RandomHelper.randomBetween(0, candidateCountries.size() - 1));

		// The four terms of 180, 270, 360 and 720 days are equally likely.
		int roll = RandomHelper.randomBetween(1, 4);

		int term = 0;
		switch (roll) {
			case 1:
				term = 180;
				break;
			case 2:
				term = 270;
				break;
			case 3:
				term = 360;
				break;
			case 4:
				term = 720;
				break;
		}

		GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionOfferMessage(candidateCountry, term));
		return true;
	}

	/**
	 * Resolves a non-aggression request. A vanished country has its record deleted from memory and
	 * the database. Otherwise the accepted length in days is 365 × (player military ÷ country
	 * military, two decimals, country floored at 1, + relationship ÷ 100 + foreign ministry gold ÷
	 * 1900), and the request passes when its term is shorter.
	 */
	private void treatyResult(int countryId) {
		Country country = countriesController.getCountryById(countryId);

		if (country == null) {
			removeDiplomacyAsset(countryId, true);
		} else {
			DiplomacyAssets assets = getDiplomacyAsset(countryId);

			BigDecimal playerMilitaryPotential = new BigDecimal(PlayerCountry.getInstance().getMilitaryPotential(true, null));
			BigDecimal otherCountryMiliratyPotential = new BigDecimal(country.getMilitaryPotential());
			if (otherCountryMiliratyPotential.compareTo(BigDecimal.ZERO) <= 0) {
				otherCountryMiliratyPotential = BigDecimal.ONE;
			}
			double relationImpactPercentage = country.getRelationship();
			double ministryImpactPercentage = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.FOREIGN);

			// Example: player 300 against 600 gives 0.5, relationship 70 gives 0.7 and ministry
			// gold 380 gives 0.2, so the factor is 1.4 and days = 511; a 360-day request passes, a
			// 720-day one is denied and its term reset to 0.
			double pseudoRandomFactor = playerMilitaryPotential.divide(otherCountryMiliratyPotential, 2, RoundingMode.HALF_EVEN).doubleValue() + (relationImpactPercentage / 100) + (ministryImpactPercentage / 1900);

			// longest treaty term in days the country accepts
			BigDecimal days = new BigDecimal(365 * pseudoRandomFactor).setScale(0, RoundingMode.HALF_UP);

			boolean isApproved = assets.getPeaceTreatyTerm() < days.longValue();

			if (!isApproved) {
				assets.setPeaceTreatyTerm(0);
			}

			if (!isApproved) {
				assets.setPeaceTreatyTerm(0);
				GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionDeniedMessage(country));
			} else {
				GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionApprovedMessage(country));
				GameEngineController.getInstance().getNewspaperController().addNewspaperNews(1, NewspaperNewsType.DIPLOMACY_NONAGGRESSION,
						PlayerCountry.getInstance().getId(), country.getId(), getPeaceTreatyEndDate(country.getId()));

				AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
				if (achievementController.getLocalAchievements().getNonagression() == 0) {
					achievementController.applyAchievement(AchievementType.NONAGRESSION);
				}

				MissionsController.getInstance().checkMissionForCompletion(MissionType.STANDARD_NONAGRESSION, MissionType.STANDARD_NONAGRESSION.toString(), 1);
			}

			// When the messages screen is open, each NonaggressionCancelTermMessage shown is
			// refreshed so it reflects the new term.
			if (GameEngineController.getContext() instanceof MessagesActivity) {

				List<Message> messages = MessagesController.getInstance().getSimpleMessages();

				for (Message message : messages) {
					if (message instanceof NonaggressionCancelTermMessage) {
						((MessagesActivity) GameEngineController.getContext()).messageUpdated(message);
					}
				}
			}
		}
	}

	/**
	 * Resolves a trade request on its last day. Clearing the request days first makes an approved
	 * agreement count as active at once. Approval needs the whole part of (relationship + foreign
	 * ministry gold ÷ 190) to exceed a roll of 30..99; denial clears the flag.
	 */
	public void tradeAgreementResult(DiplomacyAssets assets) {
		Country country = countriesController.getCountryById(assets.getCountryId());
		if (country == null) {
			// the country no longer exists
			removeDiplomacyAsset(assets.getCountryId(), true);
		} else {
			assets.setTradeAgreementRequestDays(0);

			double ministryImpactPercentage = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.FOREIGN);

			// Example: relationship 62.4 and ministry gold 950 give 62.4 + 5 = 67.4, cut to 67,
			// approved for rolls 30–66, 37 of 70. With no ministry gold a relationship below 31
			// never passes.
			int countryRelationImpactPercentage = (int) (country.getRelationship() + ministryImpactPercentage / 190);

			int randomFactor = RandomHelper.randomBetween(30, 99);
			boolean isApproved = countryRelationImpactPercentage > randomFactor;

			if (!isApproved) {
				GameEngineController.getInstance().getMessagesController().addMessage(new TradeAgreementDeniedMessage(country));
				assets.setHasTradeAgreement(0);
			} else {
				UpdatesListener.updateFrag(TradeDealBuySellDialog.class);
				GameEngineController.getInstance().getMessagesController().addMessage(new TradeAgreementApprovedMessage(country));
				GameEngineController.getInstance().getNewspaperController().addNewspaperNews(1, NewspaperNewsType.DIPLOMACY_TRADE_AGREEMENT,
						PlayerCountry.getInstance().getId(), country.getId(), "");
				AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
				if (achievementController.getLocalAchievements().getMerchant() == 0) {
					achievementController.applyAchievement(AchievementType.MERCHANT);
				}
				MissionsController.getInstance().checkMissionForCompletion(MissionType.STANDARD_TRADE_AGREEMENT, MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1);
			}

			new DiplomacyRepository().update(assets);
			UpdatesListener.updateFrag(CountryInfoAllDialog.class, assets.getCountryId());
		}
		// Runs for vanished countries too, so the trade movement is removed from the map in both
		// branches.
		UpdatesListener.update(MilitaryActionsUpdated.class);
		GameEngineController.getInstance().getMapController().deleteMovement(assets.getCountryId(), MilitaryActionType.TRADE_ASSET);
	}

	/**
	 * Runs on the last day of a treaty request; the result is only evaluated while the term is
	 * still positive, since cancelMilitaryAction sets it to 0. The request counter is cleared and
	 * the map movement removed either way.
	 */
	public void endZeroTreaty(DiplomacyAssets diplomacyAssets) {
		if (diplomacyAssets.getPeaceTreatyTerm() > 0) {
			treatyResult(diplomacyAssets.getCountryId());
		}
		diplomacyAssets.setPeaceTreatyRequestDays(0);
		new DiplomacyRepository().update(diplomacyAssets);
		UpdatesListener.update(MilitaryActionsUpdated.class);
		GameEngineController.getInstance().getMapController().deleteMovement(diplomacyAssets.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET);
		UpdatesListener.updateFrag(CountryInfoAllDialog.class, diplomacyAssets.getCountryId());
	}

	/**
	 * Travel time comes from CountryDistances with factor 0.25; request and total days start equal
	 * so the map shows progress from full. The result is decided later by endZeroAllianceDay when
	 * dayChangedEvent brings the counter to 0.
	 */
	public void addDefensiveAlliance(int countryId) {
		DiplomacyAssets assets = getDiplomacyAsset(countryId);
		int days = CountryDistances.getDistancePlayer(countryId, 0.25);
		assets.setDefensiveAllianceRequestDays(days);
		assets.setDefensiveAllianceTotalDays(days);
		new DiplomacyRepository().update(assets);
		UpdatesListener.updateFrag(CountryInfoAllDialog.class);

		addNewActionOnMap(assets, MilitaryActionType.DEFENSIVE_ALLIANCE);

		String message = GameEngineController.getContext().getString(R.string.diplomacy_treaty_dialog_sent_message) + "\n(" +
				CalendarController.getInstance().getFormatTime(days) + ")";
		BundleUtil bundleUtil = new BundleUtil().res(R.drawable.bg_diplomat).mes(message);
		GameEngineController.onEvent(EventType.BASE_INFO, bundleUtil.get());
	}

	/**
	 * Builds one map action per running counter. A null action only happens when the country is
	 * neither live nor annexed, which is the same for all three types, so continue skips nothing
	 * that could have been built.
	 */
	public List<MilitaryAction> getActions() {
		List<MilitaryAction> actions = new ArrayList<>();
		synchronized (diplomacyAssetsList) {
			for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
				DiplomacyAssets assets = diplomacyAssetsList.get(i);
				if (assets.getPeaceTreatyRequestDays() > 0) {
					MilitaryAction action = createMilitaryAction(assets, MilitaryActionType.DIPLOMACY_ASSET);
					if (action == null) {
						continue;
					}
					actions.add(action);
				}
				if (assets.getTradeAgreementRequestDays() > 0) {
					MilitaryAction action = createMilitaryAction(assets, MilitaryActionType.TRADE_ASSET);
					if (action == null) {
						continue;
					}
					actions.add(action);
				}
				if (assets.getDefensiveAllianceRequestDays() > 0) {
					MilitaryAction action = createMilitaryAction(assets, MilitaryActionType.DEFENSIVE_ALLIANCE);
					if (action == null) {
						continue;
					}
					actions.add(action);
				}
			}
		}

		// The loop walks records from the end, so reversing restores record order; within one
		// record the types then come out alliance, trade, treaty.
		Collections.reverse(actions);

		return actions;
	}

	/**
	 * Returns null when the id belongs to neither a live nor an annexed country. Live countries
	 * get their name from ResByName, annexed ones their stored name; the unique id is the country
	 * id, and the finish date is formatted from the remaining days.
	 */
	private MilitaryAction createMilitaryAction(DiplomacyAssets assets, MilitaryActionType type) {
		Country country = countriesController.getCountryById(assets.getCountryId());
		AnnexedCountry annexedCountry = GameEngineController.getInstance().getAnnexationController().getAnnexedCountryById(assets.getCountryId());

		if (country == null && annexedCountry == null) {
			return null;
		}

		MilitaryAction action = new MilitaryAction();
		action.setType(type);
		String countryName = country != null ? ResByName.stringById(country.getId()) : annexedCountry.getName();
		action.setCountryName(countryName);
		action.setCountryId(assets.getCountryId());
		action.setUniqueId(assets.getCountryId());

		if (type.equals(MilitaryActionType.DIPLOMACY_ASSET)) {
			action.setFinishDate(CalendarController.getInstance().getFormatTime(assets.getPeaceTreatyRequestDays()));
			action.setDaysLeft(assets.getPeaceTreatyRequestDays());
			action.setTotalDays(assets.getPeaceTreatyTotalDays());
		} else if (type.equals(MilitaryActionType.TRADE_ASSET)) {
			action.setFinishDate(CalendarController.getInstance().getFormatTime(assets.getTradeAgreementRequestDays()));
			action.setDaysLeft(assets.getTradeAgreementRequestDays());
			action.setTotalDays(assets.getTradeAgreementTotalDays());
		} else if (type.equals(MilitaryActionType.DEFENSIVE_ALLIANCE)) {
			action.setFinishDate(CalendarController.getInstance().getFormatTime(assets.getDefensiveAllianceRequestDays()));
			action.setDaysLeft(assets.getDefensiveAllianceRequestDays());
			action.setTotalDays(assets.getDefensiveAllianceTotalDays());
		}

		return action;
	}

	public void addNewActionOnMap(DiplomacyAssets assets, MilitaryActionType type) {
		MilitaryAction movementByName = createMilitaryAction(assets, type);
		MapController.getInstance().addMovement(movementByName);
	}

	/**
	 * Creates the record if missing. A treaty cancel also clears the term and a trade cancel also
	 * clears the agreement flag, so neither survives as accepted; an alliance cancel only clears
	 * the counter and leaves hasDefensiveAlliance as it is. Each call writes the record and
	 * refreshes the map dialog.
	 */
	public void cancelMilitaryAction(int id, MilitaryActionType type) {
		DiplomacyAssets diplomacyAssets = getDiplomacyAsset(id);

		if (type.equals(MilitaryActionType.DIPLOMACY_ASSET)) {
			diplomacyAssets.setPeaceTreatyRequestDays(0);
			diplomacyAssets.setPeaceTreatyTerm(0);
			GameEngineController.getInstance().getMapController().deleteMovement(diplomacyAssets.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET);

		} else if (type.equals(MilitaryActionType.TRADE_ASSET)) {
			diplomacyAssets.setHasTradeAgreement(0);
			diplomacyAssets.setTradeAgreementRequestDays(0);
			GameEngineController.getInstance().getMapController().deleteMovement(diplomacyAssets.getCountryId(), MilitaryActionType.TRADE_ASSET);

		} else if (type.equals(MilitaryActionType.DEFENSIVE_ALLIANCE)) {
			diplomacyAssets.setDefensiveAllianceRequestDays(0);
			GameEngineController.getInstance().getMapController().deleteMovement(diplomacyAssets.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);

		}

		new DiplomacyRepository().update(diplomacyAssets);
		CalendarController.getInstance().updateMovementOnMapDialog();
		UpdatesListener.update(MilitaryActionsUpdated.class);
	}

	/**
	 * Runs all three cancels for each matching record, so a match causes three writes and three UI
	 * refreshes. The cancels do not add to or remove from the list, so iterating while they run is
	 * fine, and the lock is re-entrant.
	 */
	public void cancelMilitaryActionsForCountry(int id) {
		synchronized (diplomacyAssetsList) {
			for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
				if (diplomacyAssetsList.get(i).getCountryId() == id) {
					cancelMilitaryAction(id, MilitaryActionType.DIPLOMACY_ASSET);
					cancelMilitaryAction(id, MilitaryActionType.TRADE_ASSET);
					cancelMilitaryAction(id, MilitaryActionType.DEFENSIVE_ALLIANCE);
				}
			}
		}
	}

	/**
	 * Example: 7 records with an embassy at a price of 8 give 56. Embassies still under
	 * construction count too, since only the embassy flag is checked.
	 */
	public BigDecimal calculateTotalEmbassyMaintainCost(int price) {
		BigDecimal result = BigDecimal.ZERO;

		for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
			if (diplomacyAssetsList.get(i).getHasEmbassy() == 1) {
				result = result.add(new BigDecimal(price));
			}
		}

		return result;
	}

	public BigDecimal calculateTotalEmbassyMaintainCost() {
		int price = getEmbassyGoldCost();
		return calculateTotalEmbassyMaintainCost(price);
	}

	/**
	 * Base cost is 10, 8 after the embassy benefits research, and 0 after the foreign policy
	 * research, which is checked first and so takes precedence when both are finished.
	 */
	public int getEmbassyGoldCost() {
		int embassyPrice = 10;

		if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_FOREIGN_POLICY)) {
			embassyPrice = 0;
		} else if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_BENEFITS_EMBASSY)) {
			embassyPrice = 8;
		}

		return embassyPrice;
	}

	/**
	 * Daily tick. Counters are read at the start of each record's turn, so every branch sees the
	 * start-of-day values; on the day a treaty request resolves its term is therefore not
	 * decremented, and the term only counts down while no request is in transit.
	 */
	@Override
	public synchronized void dayChangedEvent(Date date) {
		for (int i = diplomacyAssetsList.size() - 1; i >= 0; i--) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			int peaceTreatyDays = assets.getPeaceTreatyRequestDays();
			int peaceTreatyTerm = assets.getPeaceTreatyTerm();
			int tradeAgreementDays = assets.getTradeAgreementRequestDays();

			// At 1 the request resolves instead of dropping to 0, so a counter never sits at 0
			// with an unresolved request.
			if (peaceTreatyDays == 1) {
				endZeroTreaty(assets);
			} else if (peaceTreatyDays > 0) {
				assets.setPeaceTreatyRequestDays(peaceTreatyDays - 1);

				// Update movement
				GameEngineController.getInstance().getMapController().updateMovement(assets.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET, assets.getPeaceTreatyRequestDays());
			}

			// Uses start-of-day values, so the warning message is posted on the same day the term
			// goes from 1 to 0 below.
			if (peaceTreatyTerm == 1 && peaceTreatyDays == 0) {
				assets.setPeaceTreatyRequestDays(0);
				Country country = countriesController.getCountryById(assets.getCountryId());

				if (country != null) {
					GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionCancelTermMessage(country));
				}
			}

			// Resolves only while the agreement flag is still 1; with the flag cleared a count of
			// 1 just drops to 0.
			if (tradeAgreementDays == 1 && assets.getHasTradeAgreement() == 1) {
				tradeAgreementResult(assets);
			} else if (tradeAgreementDays > 0) {
				assets.setTradeAgreementRequestDays(tradeAgreementDays - 1);

				// Update movement
				GameEngineController.getInstance().getMapController().updateMovement(assets.getCountryId(), MilitaryActionType.TRADE_ASSET, assets.getTradeAgreementRequestDays());
			}

			if (peaceTreatyTerm > 0 && peaceTreatyDays == 0) {
				assets.setPeaceTreatyTerm(peaceTreatyTerm - 1);
			}

			// A count above 1 ticks down; at exactly 1 endZeroEmbassyDay sets it to 0 and runs the
			// completion effects, so completion happens once.
			if (assets.getEmbassyBuildDays() > 1) {
				assets.setEmbassyBuildDays(assets.getEmbassyBuildDays() - 1);
			} else if (assets.getEmbassyBuildDays() == 1) {
				endZeroEmbassyDay(assets);
			}

			// defAlliance makes the result fire only on the day the counter moves from 1 to 0, not
			// for records already at 0.
			boolean defAlliance = false;
			if (assets.getDefensiveAllianceRequestDays() > 0) {
				assets.setDefensiveAllianceRequestDays(assets.getDefensiveAllianceRequestDays() - 1);
				GameEngineController.getInstance().getMapController().updateMovement(assets.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE, assets.getDefensiveAllianceRequestDays());
				defAlliance = true;
			}
			if (defAlliance && assets.getDefensiveAllianceRequestDays() == 0) {
				endZeroAllianceDay(assets);
			}
		}

		LawsController lawsController = LawsController.getInstance();
		// Under this economic law, passes the negated daily growth coefficient from LawsController
		// to decRelationAllCountries.
		if (lawsController.getLaws().getCurrentEconomicLaw() == LawEconomicType.IMPROVED_DIPLOMACY) {
			CountriesController.getInstance().decRelationAllCountries(-lawsController.getRelationsDayGrowthCoeff().doubleValue());
		}

		// Starts at 1; the big-time politics research sets 0.9, then each of the other two
		// researches subtracts 0.1. Example: all three finished give 0.7, only the last two give
		// 0.8.
		double calculatedRelationsCoeff = 1;

		if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_BIG_TIME_POLITICS)) {
			calculatedRelationsCoeff = 0.9;
		}

		if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_OPEN_WELCOME)) {
			calculatedRelationsCoeff -= 0.1;
		}

		if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_ONE_GOOD_MANNERS)) {
			calculatedRelationsCoeff -= 0.1;
		}

		CountriesController.getInstance().decRelationAllCountries(0,
				calculatedRelationsCoeff, true, -1);
	}

	/**
	 * The alliance forms when the rounded relationship is at least 75 and the player's potential
	 * exceeds half the country's, halved by integer division. Example: a country at 1001 gives
	 * 500, so 501 passes and 500 fails. Each outcome is posted as an info message whose resType
	 * holds the outcome name; nothing happens if the country is gone.
	 */
	public void endZeroAllianceDay(DiplomacyAssets assets) {
		Country country = CountriesController.getInstance().getCountryById(assets.getCountryId());
		if (country != null) {
			boolean isFriendly = country.getRoundedRelationship() >= 75;
			String message;
			if (isFriendly) {
				boolean isPowerful = PlayerCountry.getInstance().getMilitaryPotential(false, null)
						.compareTo(country.getMilitaryPotential().divide(BigInteger.valueOf(2))) > 0;
				if (isPowerful) {
					assets.setHasDefensiveAlliance(1);
					GameEngineController.getInstance().getNewspaperController().addNewspaperNews(1, NewspaperNewsType.DIPLOMACY_DEFENSIVE_ALLIANCE,
							PlayerCountry.getInstance().getId(), country.getId(), "");
					message = InfoMessageType.ALLIANCE_SUCCESS.toString();
					MapController.getInstance().updateCountryPoints(assets.getCountryId());
					MissionsController.getInstance().checkMissionForCompletion(MissionType.DEFENCIVE_ALLIANCE, MissionType.DEFENCIVE_ALLIANCE.toString(), 1);
					MissionsController.getInstance().updateMissionsAvailability(MissionType.SEND_ALLIED_ARMY.toString());
				} else {
					message = InfoMessageType.ALLIANCE_FAIL_POWER.toString();
				}
			} else {
				message = InfoMessageType.ALLIANCE_FAIL_RELATIONS.toString();
			}
			assets.setDefensiveAllianceRequestDays(0);
			new DiplomacyRepository().update(assets);
			UpdatesListener.updateFrag(CountryInfoAllDialog.class, assets.getCountryId());
			UpdatesListener.update(MilitaryActionsUpdated.class);
			GameEngineController.getInstance().getMapController().deleteMovement(assets.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);

			Message simpleMessage = new InfoMessage();
			simpleMessage.category = MessageCategory.MILITARY;
			simpleMessage.type = MessageType.DEFENSIVE_ALLIANCE;
			simpleMessage.countryId = assets.getCountryId();
			simpleMessage.countryName = country.getName();
			simpleMessage.resType = message;
			GameEngineController.getInstance().getMessagesController().addMessage(simpleMessage);
		}
	}

	/**
	 * Sets the target's relationship to 0 and lowers all countries by 10; the alliance flag itself
	 * is left untouched here.
	 */
	public void breakDefensiveAllianceForAttack(int countryId) {
		CountriesController.getInstance().getCountryById(countryId).setRelationship(0);
		CountriesController.getInstance().decRelationAllCountries(10.0);
	}

	/**
	 * Returns early when no alliance exists. With needMessage a broken-alliance message is posted;
	 * otherwise the relationship can drop by 10, written straight through DatabaseHelper. Allied
	 * army actions with the country are cancelled and alliance missions re-checked either way.
	 */
	public void breakDefensiveAlliance(int countryId, boolean needMessage, boolean isNeedToDecreaseRelationAnyway) {
		DiplomacyAssets assets = getDiplomacyAsset(countryId);
		if (assets.getHasDefensiveAlliance() == 0) {
			return;
		}

		assets.setHasDefensiveAlliance(0);
		assets.setDefensiveAllianceRequestDays(0);

		new DiplomacyRepository().update(assets);
		if (needMessage) {
			Message simpleMessage = new InfoMessage();
			simpleMessage.category = MessageCategory.MILITARY;
			simpleMessage.type = MessageType.DEFENSIVE_ALLIANCE;
			simpleMessage.countryId = countryId;
			simpleMessage.countryName = CountriesController.getInstance().getCountryById(countryId).getName();
			simpleMessage.resType = InfoMessageType.ALLIANCE_BROKEN.toString();
			GameEngineController.getInstance().getMessagesController().addMessage(simpleMessage);
		} else {
			if (isNeedToDecreaseRelationAnyway) {
				Country country = CountriesController.getInstance().getCountryById(countryId);
				country.setRelationship(country.getRelationship() - 10);
				DatabaseHelper.update(country.getUpdateRelationshipString());
			}
		}

		GameEngineController.getInstance().getMapController().deleteMovement(assets.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);

		AlliedArmyController.getInstance().cancelAllActionsWithCountry(countryId, false);

		UpdatesListener.updateFrag(CountryInfoAllDialog.class, countryId);
		UpdatesListener.update(RelationsUpdated.class, countryId);
		MissionsController.getInstance().updateMissionsAvailability(MissionType.DEFENCIVE_ALLIANCE.toString());
		MissionsController.getInstance().updateMissionsAvailability(MissionType.SEND_ALLIED_ARMY.toString());
	}

	/**
	 * Finishes embassy construction: the counter goes to 0 so the embassy counts as built, then
	 * the mission check, achievement and news item follow.
	 */
	public void endZeroEmbassyDay(DiplomacyAssets assets) {
		assets.setEmbassyBuildDays(0);
		new DiplomacyRepository().update(assets);

		UpdatesListener.update(RelationsUpdated.class);

		MissionsController.getInstance().checkMissionForCompletion(MissionType.BUILD_EMBASSY, MissionType.BUILD_EMBASSY.toString(), 1);

		AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
		if (achievementController.getLocalAchievements().getAmbassador() == 0) {
			achievementController.applyAchievement(AchievementType.AMBASSADOR);
		}

		String embassyBuiltNews = GameEngineController.getString(R.string.news_embassy_built, ResByName.stringById(assets.getCountryId()));
		GameEngineController.getInstance().getNewsController().addNews(embassyBuiltNews, 107);
	}

	/**
	 * Closes an embassy and everything that depends on it, adding the current embassy cost back to
	 * gold per day. Relation penalties add up in relationDecrement and are subtracted once at the
	 * end: 1–5 for an accepted trade agreement, 10 for an alliance and 1–5 for an active treaty.
	 * Example: 2.5 + 10 + 3 gives a drop of 15.5. Returns false when there was no embassy.
	 */
	public boolean embassyDestroy(int countryId) {
		DiplomacyAssets assets = getDiplomacyAsset(countryId);

		boolean embassyDestroyed = false;

		if (assets.getHasEmbassy() == 1) {
			assets.setHasEmbassy(0);
			assets.setEmbassyBuildDays(0);

			PlayerCountry.getInstance().addResourcesByType(OtherResourceType.GOLD_PER_DAY, new BigDecimal(getEmbassyGoldCost()));
			Country country = CountriesController.getInstance().getCountryById(countryId);

			double relationDecrement = 0;

			// A request still in transit is dropped without penalty; only an accepted agreement
			// costs relationship.
			if (assets.getHasTradeAgreement() > 0 && assets.getTradeAgreementRequestDays() > 0) {
				assets.setHasTradeAgreement(0);
				assets.setTradeAgreementRequestDays(0);

				GameEngineController.getInstance().getMapController().deleteMovement(assets.getCountryId(), MilitaryActionType.TRADE_ASSET);

			} else if (assets.getHasTradeAgreement() > 0 && assets.getTradeAgreementRequestDays() == 0) {
				assets.setHasTradeAgreement(0);
				relationDecrement += RandomHelper.randomBetween(1.0, 5.0);

				MissionsController.getInstance().updateMissionsAvailability(MissionType.STANDARD_TRADE_AGREEMENT.toString());
			}

			if (assets.getDefensiveAllianceRequestDays() > 0) {
				assets.setDefensiveAllianceRequestDays(0);

				GameEngineController.getInstance().getMapController().deleteMovement(assets.getCountryId(), MilitaryActionType.DEFENSIVE_ALLIANCE);
			}
			if (assets.getHasDefensiveAlliance() > 0) {
				relationDecrement += 10;
				AlliedArmyController.getInstance().cancelAllActionsWithCountry(assets.getCountryId(), false);
				MissionsController.getInstance().updateMissionsAvailability(MissionType.DEFENCIVE_ALLIANCE.toString());
				MissionsController.getInstance().updateMissionsAvailability(MissionType.SEND_ALLIED_ARMY.toString());
			}

			// Both flags false: the alliance is cleared without a message or the extra 10, because
			// that penalty is already in relationDecrement; it returns early when no alliance
			// exists.
			getInstance().breakDefensiveAlliance(countryId, false, false);

			if (assets.getHasResearchContract() > 0) {
				assets.setHasResearchContract(0);
				MissionsController.getInstance().updateMissionsAvailability(MissionType.RESEARCH_CONTRACT.toString());
			}

			// A positive term covers both a treaty in force and one still requested.
			if (assets.getPeaceTreatyTerm() > 0) {
				// treaty request still on its way
				if (assets.getPeaceTreatyRequestDays() > 0) {
					GameEngineController.getInstance().getMapController().deleteMovement(assets.getCountryId(), MilitaryActionType.DIPLOMACY_ASSET);
				} else {
					// if treaty already, then relation will decrease by some amount
					double randomDecrement = RandomHelper.randomBetween(1.0, 5.0);
					relationDecrement += randomDecrement;
					CountriesController.getInstance().decRelationAllCountries(randomDecrement, countryId);
				}

				MissionsController.getInstance().updateMissionsAvailability(MissionType.STANDARD_NONAGRESSION.toString());
				assets.setPeaceTreatyTerm(0);
				assets.setPeaceTreatyRequestDays(0);
			}

			country.setRelationship(country.getRelationship() - relationDecrement);
			GameEngineController.addUpdateToDB(country);
			new DiplomacyRepository().update(assets);

			MissionsController.getController().deleteTradeMission();

			embassyDestroyed = true;

			UpdatesListener.updateFrag(CountryInfoAllDialog.class, countryId);
			UpdatesListener.update(MilitaryActionsUpdated.class);
		}

		return embassyDestroyed;
	}

	/**
	 * Ids are returned as strings; unlike hasAlliedCountries, records for countries that no longer
	 * exist are included.
	 */
	public Set<String> getAlliedCountries() {
		Set<String> alliedCountries = new HashSet<>();

		for(int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			if (assets.getHasDefensiveAlliance() == 1) {
				alliedCountries.add(String.valueOf(assets.getCountryId()));
			}
		}

		return alliedCountries;
	}

    /**
     * Creates the record if missing, marks the contract, saves it and confirms to the player;
     * getResearchContractBonus counts it from then on.
     */
    public void signResearchContract(int countryId) {
        DiplomacyAssets assets = getDiplomacyAsset(countryId);
        assets.setHasResearchContract(1);
        new DiplomacyRepository().update(assets);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);

        BundleUtil bundleUtil = new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.research_contract_successfully_signed);
        GameEngineController.onEvent(EventType.BASE_INFO, bundleUtil.get());

        MissionsController.getInstance().checkMissionForCompletion(MissionType.RESEARCH_CONTRACT, MissionType.RESEARCH_CONTRACT.toString(), 1);
    }

    /**
     * Only a contract that exists is broken, and only then is the message posted;
     * cancelResearchContract does the storage and mission update.
     */
    public void breakResearchContract(int countryId) {
        DiplomacyAssets assets = getDiplomacyAsset(countryId);
        if (assets.getHasResearchContract() == 1) {
            cancelResearchContract(countryId);
            Message message = new InfoMessage();
            message.category = MessageCategory.COMMON;
            message.type = MessageType.RESEARCH_CONTRACT;
            message.countryId = countryId;
            message.countryName = CountriesController.getInstance().getCountryById(countryId).getName();
            message.resType = InfoMessageType.RESEARCH_BROKEN.toString();
            GameEngineController.getInstance().getMessagesController().addMessage(message);
        }
    }

    /**
     * Clears the contract without any message, used directly and by breakResearchContract.
     */
    public void cancelResearchContract(int countryId) {
        DiplomacyAssets assets = getDiplomacyAsset(countryId);
        assets.setHasResearchContract(0);
        new DiplomacyRepository().update(assets);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, countryId);

        MissionsController.getInstance().updateMissionsAvailability(MissionType.RESEARCH_CONTRACT.toString());
    }

    /**
     * One percent per contract, capped at 50 contracts, returned as a fraction with two decimals.
     * Example: 7 contracts give 0.07, 60 give 0.50, none give 0.
     */
    public BigDecimal getResearchContractBonus() {
		BigDecimal result = BigDecimal.ZERO;
		for (int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			if (assets.getHasResearchContract() == 1) {
				result = result.add(BigDecimal.ONE);
			}
		}
		if (result.compareTo(new BigDecimal(50)) > 0) {
			result = new BigDecimal(50);
		}
		return result.compareTo(BigDecimal.ZERO) > 0 ? result.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP) : result;
	}

	/**
	 * Player sends resources as help. A country CountriesController no longer knows, such as an
	 * annexed one, gets an info event and nothing is spent. Purchase and payment go through
	 * GemsInstantController; the callback gives the country the resources, clears its request and
	 * raises relationship by the resource's buy price times amount ÷ 750, rounded, at least 1.
	 */
	public void sendHelp(final BigDecimal value, final int countryId, final String resType) {
		Country country = GameEngineController.getInstance().getCountriesController().getCountryById(countryId);

		if (country == null) {
			BundleUtil bundle = new BundleUtil().mes(R.string.diplomacy_confirmation_dialog_message_cant_send_help_annexed);
			GameEngineController.onEvent(EventType.EVENT_INFO, bundle.get());
			return;
		}

		KievanLog.user("DiplomacyHelpFragment -> user agrees to send help");

		// A running tutorial step switches the cost adapter to mode 0 and, after payment, advances
		// the tutorial instead of showing the confirmation.
		boolean tutorialWillBePassed = InteractiveController.getInstance().getStep() > 0;

		ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(tutorialWillBePassed ? 0 : 1);
		resourceCostAdapter.addResource(resType, value);

		final boolean finalTutorialWillBePassed = tutorialWillBePassed;
		GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
            country.addResourcesByType(resType, value);

            resetHelpRequest(countryId);

            // Example: price 3 for 1000 units gives 4; price 0.5 for 200 units gives 0.13, which
            // rounds to 0 and is raised to 1.
            BigDecimal goldValue = (new TradeRatesFactory().getBuyPriceForType(resType)).multiply(value).divide(new BigDecimal(750), 0, RoundingMode.HALF_UP);
            if (goldValue.compareTo(BigDecimal.ONE) < 0) {
                goldValue = BigDecimal.ONE;
            }
            country.setRelationship(country.getRelationship() + goldValue.longValue());

            DatabaseHelper.update(country.getUpdateRelationshipString());

            AchievementController achievementController = AchievementController.getInstance();
			if (achievementController.getLocalAchievements().getHelp() == 0){
				achievementController.applyAchievement(AchievementType.HELP);
			}

            if (finalTutorialWillBePassed) {
                InteractiveController.getInstance().approveAction();
				InteractiveController.getInstance().uiLoaded(null);
            } else {
                BundleUtil bundle = new BundleUtil()
                        .res(R.drawable.bg_diplomat)
                        .mes(R.string.diplomacy_confirmation_dialog_message_help_sent);
                GameEngineController.onEvent(EventType.BASE_INFO, bundle.get());
            }

            MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_COUNTRY, MissionType.HELP_COUNTRY.toString(), 1);

			if (GameEngineController.getContext() instanceof BaseActivity) {
				((BaseActivity) GameEngineController.getContext()).updateSelectedAdditionalToolbar();
			}
        });
	}

	/**
	 * Help for an annexed country; unknown ids return without doing anything. After payment the
	 * request is cleared, the country's days-to-help is set to 30 and AnnexationController applies
	 * the effect, then the annexed dialog is refreshed twice, the second time with the global
	 * tensity change.
	 */
	public void sendHelpToAnnexed(final BigDecimal value, final int countryId, final String resType) {
		final AnnexedCountry country = AnnexationController.getInstance().getAnnexedCountryById(countryId);
		if (country == null) {
			return;
		}

		ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
		resourceCostAdapter.addResource(resType, value);

		GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, () -> {
            resetHelpRequest(countryId);
            country.setDaysToHelp(30);
            AnnexationController.getInstance().applySendHelpEffect(countryId, resType, value);

            UpdatesListener.updateFrag(AnnexedCountryDialog.class);
            UpdatesListener.updateFrag(AnnexedCountryDialog.class, AnnexationController.getInstance().tensityChangeGlobal);
        });
	}

	/**
	 * Unlike the request setters above, this writes straight through the repository instead of
	 * queuing the update.
	 */
	private void resetHelpRequest(int countryId) {
		DiplomacyAssets assets = getInstance().getDiplomacyAsset(countryId);
		assets.setRequestedProductType(0);
		assets.setRequestedProductAmount(0);
		assets.setRequestedMilitaryProduct(null);
		assets.setRequestedFossilProduct(null);
		assets.setRequestedDomesticProduct(null);
		new DiplomacyRepository().update(assets);
	}

	/**
	 * True when some live country has neither a treaty nor a treaty request. Only countries with a
	 * record are checked, and records of annexed or vanished countries are skipped; false when no
	 * countries remain.
	 */
	public boolean isCountryWithNoTreaty() {
		if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
			return false;
		}

		for (int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			Country country = CountriesController.getInstance().getCountryById(assets.getCountryId());
			if (assets.getPeaceTreatyTerm() == 0 && assets.getPeaceTreatyRequestDays() == 0 && country != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when some live country has neither a trade agreement nor a request in transit, with the
	 * same record and no-countries rules as isCountryWithNoTreaty.
	 */
	public boolean isCountryWithNoTrade() {
		if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
			return false;
		}

		for (int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			Country country = CountriesController.getInstance().getCountryById(assets.getCountryId());
			if (assets.getHasTradeAgreement() == 0 && assets.getTradeAgreementRequestDays() == 0 && country != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when some live country has neither an alliance nor an alliance request, with the same
	 * record rules as the checks above.
	 */
	public boolean isCountryWithNoDefenciveAlliance() {
		if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
			return false;
		}

		for (int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			Country country = CountriesController.getInstance().getCountryById(assets.getCountryId());
			if (assets.getHasDefensiveAlliance() == 0 && assets.getDefensiveAllianceRequestDays() == 0 && country != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only the contract flag matters here, since research contracts have no request counter.
	 */
	public boolean isCountryWithNoResearchContract() {
		if (CountriesController.getInstance().getCountryNonSort().size() == 0) {
			return false;
		}

		for (int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			Country country = CountriesController.getInstance().getCountryById(assets.getCountryId());
			if (assets.getHasResearchContract() == 0 && country != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike getAllAlliedCountries, alliances with countries that no longer exist are ignored.
	 */
	public boolean hasAlliedCountries() {
		for (int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			Country country = CountriesController.getInstance().getCountryById(assets.getCountryId());
			if (assets.getHasDefensiveAlliance() == 1 && country != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns every allied id in list order, including ids of countries CountriesController no
	 * longer knows.
	 */
	public List<Integer> getAllAlliedCountries() {
		List<Integer> alliedCountries = new ArrayList<>();

		for (int i = 0; i < diplomacyAssetsList.size(); i++) {
			DiplomacyAssets assets = diplomacyAssetsList.get(i);
			if (assets.getHasDefensiveAlliance() == 1) {
				alliedCountries.add(assets.getCountryId());
			}
		}

		return alliedCountries;
	}

}
