package com.garvavo.modernage.controllers;

import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.HighscoreType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.interfaces.RestartLoadingListener;
import com.garvavo.modernage.libgdx.model.BorderOnMap;
import com.garvavo.modernage.libgdx.model.BorderOnMapDecoder;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.libgdx.model.CountryOnMapDecoder;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.MessageWithLosses;
import com.garvavo.modernage.messages.SpiesSucceedMessage;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.models.Achievements;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.ArmyBuilding;
import com.garvavo.modernage.models.ArmyBuildingQueueItem;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.ArmyUnitQueueItem;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.CountryDecoder;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.DiplomacyAssetsDecoder;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.DomesticBuildingQueueItem;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.DrillLevelQueueItem;
import com.garvavo.modernage.models.Events;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.FossilBuildingQueueItem;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.GameTime;
import com.garvavo.modernage.models.Ideology;
import com.garvavo.modernage.models.InAppShopPurchases;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.Laws;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.MeetingHistory;
import com.garvavo.modernage.models.MeetingHistoryDecoder;
import com.garvavo.modernage.models.Mercenaries;
import com.garvavo.modernage.models.MilitaryQueueItem;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.Ministries;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.models.MinistryBuildingQueueItem;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.models.NewspaperNews;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.models.NuclearProgramQueueItem;
import com.garvavo.modernage.models.Officer;
import com.garvavo.modernage.models.Party;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.models.QueueItem;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.models.Research;
import com.garvavo.modernage.models.ResearchQueueItem;
import com.garvavo.modernage.models.SocialVisited;
import com.garvavo.modernage.models.SpyReportItem;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.models.Statistics;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.models.Taxes;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.models.TradeRates;
import com.garvavo.modernage.models.WarHistory;
import com.garvavo.modernage.repository.AchievementRepository;
import com.garvavo.modernage.repository.AlliedArmyRepository;
import com.garvavo.modernage.repository.AnnexationRepository;
import com.garvavo.modernage.repository.ArmyBuildingRepository;
import com.garvavo.modernage.repository.ArmyUnitRepository;
import com.garvavo.modernage.repository.BanditsRepository;
import com.garvavo.modernage.repository.BigResearchRepository;
import com.garvavo.modernage.repository.CaravanRepository;
import com.garvavo.modernage.repository.CountryRepository;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.repository.DivisionRepository;
import com.garvavo.modernage.repository.DomesticBuildingRepository;
import com.garvavo.modernage.repository.DomesticResourcesRepository;
import com.garvavo.modernage.repository.EventRepository;
import com.garvavo.modernage.repository.FossilBuildingRepository;
import com.garvavo.modernage.repository.FossilResourcesRepository;
import com.garvavo.modernage.repository.GameTimeRepository;
import com.garvavo.modernage.repository.HighscoreRepository;
import com.garvavo.modernage.repository.IdeologyRepository;
import com.garvavo.modernage.repository.InAppShopPurchasesRepository;
import com.garvavo.modernage.repository.InvasionRepository;
import com.garvavo.modernage.repository.LawsRepository;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.repository.MapBordersRepository;
import com.garvavo.modernage.repository.MapCountriesRepository;
import com.garvavo.modernage.repository.MeetingsHistoryRepository;
import com.garvavo.modernage.repository.MeetingsRepository;
import com.garvavo.modernage.repository.MercenariesRepository;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.repository.MilitaryResourcesRepository;
import com.garvavo.modernage.repository.MinistriesRepository;
import com.garvavo.modernage.repository.MinistryBuildingRepository;
import com.garvavo.modernage.repository.MinistryStatisticRepository;
import com.garvavo.modernage.repository.MissionsRepository;
import com.garvavo.modernage.repository.NewspaperRepository;
import com.garvavo.modernage.repository.NuclearProgramRepository;
import com.garvavo.modernage.repository.OfficersRepository;
import com.garvavo.modernage.repository.PartyRepository;
import com.garvavo.modernage.repository.PlayerCountryRepository;
import com.garvavo.modernage.repository.PopulationSegmentRepository;
import com.garvavo.modernage.repository.QueueItemRepository;
import com.garvavo.modernage.repository.ReligionRepository;
import com.garvavo.modernage.repository.ResearchRepository;
import com.garvavo.modernage.repository.SocialVisitedRepository;
import com.garvavo.modernage.repository.StoragesRepository;
import com.garvavo.modernage.repository.TaxesRepository;
import com.garvavo.modernage.repository.TradeDealsRepository;
import com.garvavo.modernage.repository.TradeRatesRepository;
import com.garvavo.modernage.repository.WarHistoryRepository;
import com.garvavo.modernage.utils.DatabaseQueryHelper;
import com.garvavo.modernage.utils.KievanLog;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static game-wide state, such as the screen backstack and the player country id, and
 * rebuilds the local game from cloud saves.
 */
public class GameEngineController {

	private static final List<StackElement> backstack = new ArrayList<>();
	private static AchievementController achievementController;
	private static CaravanController caravanController;
	private static InAppShopController inAppShopController;
	private static String versionName;
	private DatabaseQueryHelper databaseQueryHelper;
	public static int playerCountryId;

	/**
	 * Replaces the local game with the state in a cloud save JSON. It pauses the game, migrates
	 * older saves, rewrites the database in a single transaction, resets every controller and then
	 * starts the game from the loaded data.
	 */
	public void loadGameFromCloud(RestartLoadingListener currentLoadingListener, JSONObject cloudJson) {
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() START");
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() -> cloudSaveJson " + cloudJson.toString());
		// The game is paused and the loading dialog is shown before any local data is dropped or
		// replaced.
		CalendarController.getInstance().pauseGame();
		TimerController.getInstance().startLoadingDialog(currentLoadingListener);

		// A missing "versionName" leaves the name empty, and an empty name is then read as
		// "1.2.1".
		String cloudVersaoName = "";
		try {cloudVersaoName = cloudJson.getString("versionName");
		} catch (JSONException e) {e.printStackTrace();}
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Cloud save app version code = " + cloudVersaoName);
		if (cloudVersaoName.equals("")) cloudVersaoName = "1.2.1";

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Add drop statements to Transaction");
		// Drop statements are queued before any insert, so the rows from the cloud save replace
		// the current local game instead of adding to it.
		databaseQueryHelper.addToStatementList(new SocialVisitedRepository().createDropStatement());
		addDropStatementsToTransaction();

		// Unknown properties are ignored and unknown enum values become null, so saves from other
		// app versions still map onto the current models.
		ObjectMapper mapper =   new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Loading data from JSON and adding SQLite statements to Transaction");
		int cloudPlayerCountryId = 0;

		try {
			String playerCountryJsonString = cloudJson.getString("playerCountry");
			PlayerCountry playerCountry= mapper.readValue(playerCountryJsonString, PlayerCountry.class);
			cloudPlayerCountryId = playerCountry.getId();
			MainResources mainResources=playerCountry.getMainResources();
			mainResources.setBudget(mainResources.getBudget());
			// Only the values in this model reach the database; there is no separate copy.
			// Migration steps that change militaryResources, such as the 1.0.53 produce flags, are
			// therefore what gets inserted at the end.
			MilitaryResources militaryResources=playerCountry.getMilitaryResources();
			DomesticResources domesticResources=playerCountry.getDomesticResources();
			FossilResources fossilResources=playerCountry.getFossilResources();
			NuclearProgram nuclearProgram=playerCountry.getNuclearProgram();
			Taxes taxes=playerCountry.getTaxes();

			InAppShopPurchases purchases= mapper.readValue(cloudJson.getString("purchases"), InAppShopPurchases.class);
			GameTime time = mapper.readValue(cloudJson.getString("time"), GameTime.class);
			// The loaded game starts with the pause button selected, matching the paused calendar.
			time.setCheckedButton(R.id.pauseButton);
			Research research= mapper.readValue(cloudJson.getString("research"), Research.class);
			Laws laws= mapper.readValue(cloudJson.getString("laws"), Laws.class);

			Ideology ideologyCurrent;
			// If a save has no ideology, the player's default ideology is used and an ideology
			// change is allowed immediately.
			if(!cloudJson.isNull("ideology")) {
				ideologyCurrent= mapper.readValue(cloudJson.getString("ideology"), Ideology.class);
			} else {
				ideologyCurrent= new Ideology();
				ideologyCurrent.setCurrentIdeology(IdeologyController.getDefaultIdeology(playerCountry.getId()));
				ideologyCurrent.setDaysToIdeologyChange(0);
			}

			Events events= mapper.readValue(cloudJson.getString("events"), Events.class);
			NuclearProgramQueueItem nuclearProgramQueueItem= mapper.readValue(cloudJson.getString("nuclearQueueItem"), NuclearProgramQueueItem.class);
			Religion currentReligion=null;
			if(!cloudJson.isNull("religion")) {
				currentReligion= mapper.readValue(cloudJson.getString("religion"), Religion.class);
			}

			Achievements achievements=null;
			if(!cloudJson.isNull("achievements")) {
				achievements = mapper.readValue(cloudJson.getString("achievements"), Achievements.class);
			}

			QueueItemRepository queueItemRepository = new QueueItemRepository();

			Ministries ministries;
			// If the save has no ministries or statistics, the values come from the current
			// controller state.
			if(!cloudJson.isNull("ministries")) {
				ministries = mapper.readValue(cloudJson.getString("ministries"), Ministries.class);
			} else {
				ministries = MinistriesController.getPlayerCountryMinistries(String.valueOf(playerCountry.getId()));
			}
			Statistics statistics;
			if(!cloudJson.isNull("statistics")) {
				statistics = mapper.readValue(cloudJson.getString("statistics"), Statistics.class);
			} else {
				statistics = MinistriesController.getPlayerStatistics();
			}

			SharedPreferences.Editor editor = getShared().edit();
			editor.putInt("PoliceRatePosition", !cloudJson.isNull("PoliceRatePosition") ?
					cloudJson.getInt("PoliceRatePosition") : 181);
			editor.putInt("SportRatePosition", !cloudJson.isNull("SportRatePosition") ?
					cloudJson.getInt("SportRatePosition") : 181);
			editor.putInt("HouseCommunalRatePositio", !cloudJson.isNull("HouseCommunalRatePosition") ?
					cloudJson.getInt("HouseCommunalRatePosition") : 181);
			editor.putInt("HealthRatePosition", !cloudJson.isNull("HealthRatePosition") ?
					cloudJson.getInt("HealthRatePosition") : 181);
			editor.putInt("ScienceRatePosition", !cloudJson.isNull("ScienceRatePosition") ?
					cloudJson.getInt("ScienceRatePosition") : 181);
			editor.putInt("EducationRatePosition", !cloudJson.isNull("EducationRatePosition") ?
					cloudJson.getInt("EducationRatePosition") : 181);
			ArrayList<MissionType> tutorialMissionSuccess = new ArrayList<>();
			if(!cloudJson.isNull("TutorialMissionSuccess"))
				tutorialMissionSuccess = mapper.readValue(cloudJson.getString("TutorialMissionSuccess"),
						new TypeReference<ArrayList<MissionType>>() {
						});
			// -1 marks a tutorial mission as not done, 0 as done
			for (int i = 0; i < MissionType.getTutorialMissions().length; i++) {
				MissionType missionType = MissionType.getTutorialMissions()[i];
				editor.putInt(missionType.name(), -1).apply();
				for (MissionType m: tutorialMissionSuccess) {
					if (m == missionType) {
						editor.putInt(missionType.name(), 0).apply();
						break;
					}
				}
			}
			editor.putBoolean("ReligionVictory",
					!cloudJson.isNull("ReligionVictory") && cloudJson.getBoolean("ReligionVictory"));
			editor.putBoolean("MilitaryVictory",
					!cloudJson.isNull("MilitaryVictory") && cloudJson.getBoolean("MilitaryVictory"));
			editor.putBoolean("IdeologyVictory",
					!cloudJson.isNull("IdeologyVictory") && cloudJson.getBoolean("IdeologyVictory"));
			// A FirstLossWar already true on this device is kept. The cloud value is used only
			// while the local one is false.
			if (!getShared().getBoolean("FirstLossWar", false))
				editor.putBoolean("FirstLossWar",
						!cloudJson.isNull("FirstLossWar") && cloudJson.getBoolean("FirstLossWar"));
			// The tutorial-end flag is taken from the cloud save only while the 3D tutorial is not
			// finished on this device.
			if (!UserSettingsController.getInstance().is3DTutorialEnd()) {
				UserSettingsController.getInstance().setSaveTutorialEnd(!cloudJson.isNull("isEndTutorial") && cloudJson.getBoolean("isEndTutorial"));
			}
			// This is always set to true after a cloud load, whatever the save holds.
			editor.putBoolean("FirstPlayPress", true);
			editor.apply();

			List<Religion> religionList=new ArrayList<>();
			if(!cloudJson.isNull("religionList")) {
				religionList= mapper.readValue(cloudJson.getString("religionList"), new TypeReference<List<Religion>>(){});
			}

			List<Ideology> ideologyList=new ArrayList<>();
			if(!cloudJson.isNull("ideologyList")) {
				ideologyList= mapper.readValue(cloudJson.getString("ideologyList"), new TypeReference<List<Ideology>>(){});
			}

			List<ResearchQueueItem> researchQueue= mapper.readValue(cloudJson.getString("researchQueue"), new TypeReference<List<ResearchQueueItem>>(){});
			List<ArmyUnitQueueItem> draftQueue= mapper.readValue(cloudJson.getString("draftQueue"), new TypeReference<List<ArmyUnitQueueItem>>(){});
			List<MilitaryQueueItem> militaryQueue= mapper.readValue(cloudJson.getString("militaryQueue"), new TypeReference<List<MilitaryQueueItem>>(){});
			List<FossilBuildingQueueItem> fossilBuildingQueue= mapper.readValue(cloudJson.getString("fossilBuildingQueue"), new TypeReference<List<FossilBuildingQueueItem>>(){});
			List<DomesticBuildingQueueItem> domesticBuildingQueue= mapper.readValue(cloudJson.getString("domesticBuildingQueue"), new TypeReference<List<DomesticBuildingQueueItem>>(){});
			List<MinistryBuildingQueueItem> ministryBuildingQueue=new ArrayList<>();
			if(!cloudJson.isNull("ministryBuildingQueue")) {
				ministryBuildingQueue= mapper.readValue(cloudJson.getString("ministryBuildingQueue"), new TypeReference<List<MinistryBuildingQueueItem>>(){});
			}

			List<DrillLevelQueueItem> drillLevelQueue= mapper.readValue(cloudJson.getString("drillLevelQueue"), new TypeReference<List<DrillLevelQueueItem>>(){});
			List<ArmyBuildingQueueItem> armyBuildingQueue= mapper.readValue(cloudJson.getString("armyBuildingQueue"), new TypeReference<List<ArmyBuildingQueueItem>>(){});
			List<ArmyBuilding> armyBuildings = playerCountry.getArmyBuildings();
			List<ArmyUnit> armyUnits = playerCountry.getArmyUnits();
			List<DomesticBuilding> domesticBuildings = playerCountry.getDomesticBuildings();
			List<MinistryBuilding> ministryBuildings = playerCountry.getMinistryBuildings();
			List<FossilBuilding> fossilBuildings = playerCountry.getFossilBuildings();
			List<PopulationSegment> populationSegments = playerCountry.getPopulationSegments();

			List<DiplomacyAssets> diplomacyAssetsList=new ArrayList<>();
			List<DiplomacyAssetsDecoder> diplomacyAssetsDecoderList=new ArrayList<>();
			// Newer saves hold "diplomacyAssets", and older ones hold "diplomacyAssetsDecoder".
			// Only one of the two is read, and decoder entries are converted to the current model
			// further down. The same pattern applies to meeting history, map countries, map
			// borders and countries.
			if(!cloudJson.isNull("diplomacyAssets")) {
				diplomacyAssetsList= mapper.readValue(cloudJson.getString("diplomacyAssets"), new TypeReference<List<DiplomacyAssets>>() {});
			} else if(!cloudJson.isNull("diplomacyAssetsDecoder")) {
				diplomacyAssetsDecoderList= mapper.readValue(cloudJson.getString("diplomacyAssetsDecoder"), new TypeReference<List<DiplomacyAssetsDecoder>>() {});
			}

			List<Officer> officerList= mapper.readValue(cloudJson.getString("officers"), new TypeReference<List<Officer>>(){});
			List<Division> spyDivisionsList = mapper.readValue(cloudJson.getString("spyDivisions"), new TypeReference<List<Division>>(){});
			List<Division> saboteurDivisionsList = mapper.readValue(cloudJson.getString("saboteurDivisions"), new TypeReference<List<Division>>(){});

			List<Invasion> invasionList= mapper.readValue(cloudJson.getString("invasions"), new TypeReference<List<Invasion>>(){});
			List<Caravan> caravansList= mapper.readValue(cloudJson.getString("caravans"), new TypeReference<List<Caravan>>(){});
			List<TradeDeal> tradeDealsList = mapper.readValue(cloudJson.getString("tradeDeals"), new TypeReference<List<TradeDeal>>(){});
			List<Meeting> meetingsList= mapper.readValue(cloudJson.getString("meetings"), new TypeReference<List<Meeting>>(){});
			List<MeetingHistory> meetingsHistoryList = new ArrayList<>();
			List<MeetingHistoryDecoder> meetingsHistoryDecoderList = new ArrayList<>();
			if(!cloudJson.isNull("meetingsHistory")) {
				meetingsHistoryList = mapper.readValue(cloudJson.getString("meetingsHistory"), new TypeReference<List<MeetingHistory>>(){});
			} else if(!cloudJson.isNull("meetingsHistoryDecoder")) {
				meetingsHistoryDecoderList = mapper.readValue(cloudJson.getString("meetingsHistoryDecoder"), new TypeReference<List<MeetingHistoryDecoder>>(){});
			}

			List<AnnexedCountry> annexedCountryList= mapper.readValue(cloudJson.getString("annexedCountries"), new TypeReference<List<AnnexedCountry>>(){});
			List<Party> partyList= mapper.readValue(cloudJson.getString("partys"), new TypeReference<List<Party>>(){});
			List<Storage> storageList= mapper.readValue(cloudJson.getString("storages"), new TypeReference<List<Storage>>(){});
			List<NewspaperNews> newsList= mapper.readValue(cloudJson.getString("newspaper"), new TypeReference<List<NewspaperNews>>(){});

			List<Message> messageList= mapper.readValue(cloudJson.getString("messagesSimple"), new TypeReference<List<Message>>(){});
			List<MessageWithLosses> messagesLossesList = mapper.readValue(cloudJson.getString("messagesWithLosses"), new TypeReference<List<MessageWithLosses>>() {});
			List<SpiesSucceedMessage> messagesSpiesList = mapper.readValue(cloudJson.getString("messagesSpies"), new TypeReference<List<SpiesSucceedMessage>>() {});
			List<WarWinMessage> warWinRewardList = new ArrayList<>();
			if(!cloudJson.isNull("messagesWinReward"))
				warWinRewardList = mapper.readValue(cloudJson.getString("messagesWinReward"), new TypeReference<List<WarWinMessage>>() {});
			SocialVisited socialVisited = new SocialVisited();
			if(!cloudJson.isNull("socialVisited")) {
				socialVisited = mapper.readValue(cloudJson.getString("socialVisited"), SocialVisited.class);
			}
			List<CountryOnMap> mapCountriesList = new ArrayList<>();
			List<CountryOnMapDecoder> mapCountriesDecoderList = new ArrayList<>();
			if(!cloudJson.isNull("mapCountries")) {
				mapCountriesList = mapper.readValue(cloudJson.getString("mapCountries"), new TypeReference<List<CountryOnMap>>() {});
			} else if(!cloudJson.isNull("mapCountriesDecoder")) {
				mapCountriesDecoderList = mapper.readValue(cloudJson.getString("mapCountriesDecoder"), new TypeReference<List<CountryOnMapDecoder>>() {});
			}
			List<BorderOnMap> mapBordersList = new ArrayList<>();
			List<BorderOnMapDecoder> mapBordersDecoderList = new ArrayList<>();
			if (!cloudJson.isNull("mapBorders")) {
				mapBordersList = mapper.readValue(cloudJson.getString("mapBorders"), new TypeReference<List<BorderOnMap>>() {});
			} else if(!cloudJson.isNull("mapBordersDecoder")) {
				mapBordersDecoderList = mapper.readValue(cloudJson.getString("mapBordersDecoder"), new TypeReference<List<BorderOnMapDecoder>>() {});
			}

			List<Country> countryList = new ArrayList<>();
			List<CountryDecoder> countriesDecoderList = new ArrayList<>();
			if(!cloudJson.isNull("countries")) {
				countryList = mapper.readValue(cloudJson.getString("countries"), new TypeReference<List<Country>>(){});
			} else if(!cloudJson.isNull("countriesDecoder")) {
				countriesDecoderList = mapper.readValue(cloudJson.getString("countriesDecoder"), new TypeReference<List<CountryDecoder>>(){});
			}

			List<Bandits> banditsList = new ArrayList<>();
			if(!cloudJson.isNull("banditsList")) {
				banditsList = mapper.readValue(cloudJson.getString("banditsList"), new TypeReference<List<Bandits>>(){});
			}

			HashMap<BigResearchType, Integer> researchHashMap = new HashMap<>();
			if(!cloudJson.isNull("researchHashMap")) {
				researchHashMap = mapper.readValue(cloudJson.getString("researchHashMap"), new TypeReference<HashMap<BigResearchType, Integer>>(){});
			}

			List<Mission> missions = new ArrayList<>();
			if(!cloudJson.isNull("missions")) {
				missions = mapper.readValue(cloudJson.getString("missions"), new TypeReference<List<Mission>>(){});
			}

			List<Mercenaries> mercenariesList = new ArrayList<>();
			if(!cloudJson.isNull("mercenariesList")) {
				mercenariesList = mapper.readValue(cloudJson.getString("mercenariesList"), new TypeReference<List<Mercenaries>>(){});
			}

			List<AlliedArmy> alliedArmies = new ArrayList<>();
			if(!cloudJson.isNull("alliedArmies")) {
				alliedArmies = mapper.readValue(cloudJson.getString("alliedArmies"), new TypeReference<List<AlliedArmy>>(){});
			}

			List<WarHistory> warHistoryList = new ArrayList<>();
			if(!cloudJson.isNull("warHistory")) {
				warHistoryList = mapper.readValue(cloudJson.getString("warHistory"), new TypeReference<List<WarHistory>>(){});
			}

			Map<HighscoreType, Integer> highScore = new HashMap<>();
			if(!cloudJson.isNull("highScore")) {
				highScore = mapper.readValue(cloudJson.getString("highScore"), new TypeReference<Map<HighscoreType, Integer>>(){});
			}

			//Fill lists with updated models from decoders
			for (MeetingHistoryDecoder meetingHistoryDecoder : meetingsHistoryDecoderList) {
				meetingsHistoryList.add(new MeetingHistory(meetingHistoryDecoder));
			}
			for (DiplomacyAssetsDecoder diplomacyAssetsDecoder : diplomacyAssetsDecoderList) {
				diplomacyAssetsList.add(new DiplomacyAssets(diplomacyAssetsDecoder));
			}
			for (CountryOnMapDecoder countryOnMapDecoder : mapCountriesDecoderList) {
				mapCountriesList.add(new CountryOnMap(countryOnMapDecoder));
			}
			for (BorderOnMapDecoder borderOnMapDecoder : mapBordersDecoderList) {
				mapBordersList.add(new BorderOnMap(borderOnMapDecoder));
			}
			for (CountryDecoder countryDecoder : countriesDecoderList) {
				countryList.add(new Country(countryDecoder));
			}

			// Trade rates are copied into the new field because the insert below saves
			// getTradeRatesNew(). Countries without trade rates are left unchanged.
			for (Country country : countryList) {
				if (country.getTradeRates() != null)
					country.setTradeRatesNew(country.getTradeRates().getTrade());
			}

			// Migrate data saved by older app versions, one version step at a time
			if(!versionName.equals(cloudVersaoName)) {
				List<String> names = Arrays.asList("1.0.36", "1.0.37", "1.0.39", "1.0.47", "1.0.49", "1.0.53" , versionName);
				int startIndex = names.indexOf(cloudVersaoName);
				if (startIndex <= -1) {
					if(cloudVersaoName.substring(0, 1).equals("1")) {
						if(cloudVersaoName.substring(2, 3).equals("0")) {
							int i = Integer.parseInt(cloudVersaoName.substring(4));
							if (i == 38) startIndex = names.indexOf("1.0.39");
							else if (i >= 40 && i <= 46) startIndex = names.indexOf("1.0.47");
							else if (i == 48) startIndex = names.indexOf("1.0.49");
							else if (i >= 50 && i <= 52) startIndex = names.indexOf("1.0.53");
							else startIndex = names.indexOf(versionName);
						} else startIndex = names.indexOf(versionName);
					} else startIndex = names.indexOf(versionName);
				}
				for (int i = startIndex; i < names.indexOf(versionName); i++) {
					switch (names.get(i)) {
						case "1.2.36": {
							if (achievements == null) {
								achievementController.resetLocalAchievements();
								int annexationCount = 0;
								for (AnnexedCountry annexedCountry: annexedCountryList) {
									if (annexedCountry.getAnnexedById() == playerCountry.getId()) {
										annexationCount++;
									}
								}
								achievementController.checkAchievementsGoldAmount(mainResources.getBudget());
								achievementController.checkAchievementsGoldIncome(mainResources.getBudgetGrowth());
								achievementController.checkAchievementsAnnexation(annexationCount);
								boolean wonWar = false;
								if (annexationCount > 0) {
									wonWar = true;
								} else {
									for (MessageWithLosses message : messagesLossesList) {
										if (message.getType().equals(MessageType.WAR_WIN)) {
											wonWar = true;
											break;
										}
									}
								}
								if (wonWar)
									achievementController.applyAchievement(AchievementType.MILITARY_FIRST_WIN);
								achievements = achievementController.getLocalAchievements();
							}

							for (IndustryType industryType : IndustryType.values()) {
								int levelResearch = research.getLevelForType(industryType);
								if (levelResearch == 0) continue;
								BigDecimal countNeedFundsForLevel = BigDecimal.ZERO;
								for (QueueItem researchQueueItem : researchQueue) {
									if (researchQueueItem.getType().equals(industryType) &&
											researchQueueItem.getAmount().compareTo(BigInteger.ZERO) > 0) {
										levelResearch++;
									}
								}
								for (int i_level = 1; i_level <= levelResearch; i_level++) {
									countNeedFundsForLevel = countNeedFundsForLevel.add(BigDecimal.valueOf(i_level)
											.multiply(BigDecimal.valueOf(50L))
											.setScale(0, RoundingMode.HALF_EVEN));
								}
								mainResources.setBudgetMinus(mainResources.getBudgetMinus() + countNeedFundsForLevel.longValue());
							}
							for (QueueItem researchQueueItem : researchQueue) {
								if (researchQueueItem.getDaysLeft().compareTo(BigInteger.ZERO) > 0) {
									researchQueueItem.setAmount(BigInteger.ZERO);
									researchQueueItem.setDaysLeft(BigInteger.ZERO);
								}
							}
							break;
						}
						case "1.0.37": {
							// The caravan list is reset first, so the reward caravans sent below
							// are added to the reset list.
							getInstance().getCaravanController().resetCaravanList(caravansList);
							// Bandit battle rewards are now delivered by a caravan bound to the message
							for (WarWinMessage rewardMessage : warWinRewardList) {
								if (rewardMessage.isBattleAgainstBandits) {
									FossilResources caravanFossilResources = new FossilResources();
									caravanFossilResources.dropResources();
									Caravan caravan = new Caravan();
									caravan.setDaysLeft(-1);
									caravan.setIsTrade(0);
									caravan.setCountryId(PlayerCountry.getInstance().getId());
									caravan.setGoldResources(rewardMessage.goldReward);
									caravan.setGems(String.valueOf(rewardMessage.gemsReward));
									caravan.setMilitaryResources(new MilitaryResources(rewardMessage.militaryResources));
									caravan.setFossilResources(caravanFossilResources);
									caravan.setDomesticResources(new DomesticResources(rewardMessage.domesticResources));
									caravan.setBindToMessage(true);
									getInstance().getCaravanController().sendCaravan(caravan);
									MilitaryResources emptyMilitaryResources = new MilitaryResources();
									emptyMilitaryResources.dropResources();
									DomesticResources emptyDomesticResources = new DomesticResources();
									emptyDomesticResources.dropResources();
									rewardMessage.militaryResources = emptyMilitaryResources;
									rewardMessage.domesticResources = emptyDomesticResources;
									rewardMessage.goldReward = BigDecimal.ZERO.toString();
									for (Message message : messageList) {
										if (message.messageId == rewardMessage.messageId) {
											message.caravanId = caravan.getCaravanId();
										}
									}
								}
							}

							// Storages are reset and their upgrades refunded as daily gold
							BigDecimal storageRefund = BigDecimal.ZERO;
							// This indexes storageList by position for every StorageType, so the
							// save must hold at least one storage per StorageType. Each storage is
							// reset to level 0, and each level it had is refunded at level × 30
							// for GOLD or level × 15 for any other type. Example: a GOLD storage
							// at level 3 refunds 30 × (1 + 2 + 3) = 180, and a level-2 storage of
							// another type refunds 15 × (1 + 2) = 45.
							for (int k = StorageType.values().length - 1; k >= 0; k--) {
								Storage storage = storageList.get(k);
								int storageLevel = storage.getStorageLevel();
								for (int level = 1; level <= storageLevel; level++) {
									storageRefund = storageRefund.add(new BigDecimal(storage.getStorageType()
											.equals(StorageType.GOLD) ? 30 : 15).multiply(new BigDecimal(level)));
								}
								storage.setStorageLevel(0);
								storage.setDaysToUpgrade(0);
							}
							// A completed ECONOMY_THREE_RENT_PAID research (value -1) cancels the
							// refund. Otherwise a completed ECONOMY_TWO_WAREHOUSING cuts it to
							// 75%, rounded half-even. Example: 225 becomes 168.75, which rounds to
							// 169.
							if (researchHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID) != null
									&& researchHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID) == -1) {
								storageRefund = BigDecimal.ZERO;
							} else if (researchHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING) != null
									&& researchHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING) == -1) {
								storageRefund = storageRefund.multiply(BigDecimal.valueOf(0.75)).setScale(0, BigDecimal.ROUND_HALF_EVEN);
							}
							playerCountry.addResourcesByType(OtherResourceType.GOLD_PER_DAY, storageRefund);

							// Forges are capped at 99, the excess is refunded as wood and stone
							long forgeAmount = 0L;
							long excessForges = 0L;
							// Only the last FORGE entry in the list is examined, because the loop
							// breaks on the first match from the end. If there is no FORGE,
							// forgeAmount stays 0. Example: 120 forges become 99, with 21 in
							// excess.
							for (int k = armyBuildings.size() - 1; k >= 0; k--) {
								ArmyBuilding armyBuilding = armyBuildings.get(k);
								if (armyBuilding.getType() != ArmyBuildType.FORGE) continue;
								forgeAmount = armyBuilding.getAmount();
								if (forgeAmount > 99L) {
									armyBuilding.setAmount(99L);
									excessForges = forgeAmount - 99L;
									forgeAmount = 99L;
								}
								break;
							}
							// The last FORGE queue item is trimmed so built plus queued stays at
							// or below 99, and its days are scaled by allowed / queued. The
							// division is integer and comes first. Example: with 90 built, 20
							// queued and 40 days, allowed is 9, 11 more go to excess, and the item
							// gets 40 / 20 × 9 = 18 days.
							for (int k = armyBuildingQueue.size() - 1; k >= 0; k--) {
								ArmyBuildingQueueItem forgeQueueItem = armyBuildingQueue.get(k);
								if (forgeQueueItem.getType() != ArmyBuildType.FORGE) continue;
								long queuedAmount = forgeQueueItem.getAmount().longValue();
								if (queuedAmount != 0L && forgeAmount + queuedAmount > 99L) {
									long allowedAmount = 99L - forgeAmount;
									excessForges += queuedAmount - allowedAmount;
									forgeQueueItem.setAmount(BigInteger.valueOf(allowedAmount));
									forgeQueueItem.setDaysLeft(new BigDecimal(forgeQueueItem.getDaysLeft().longValue()
											/ queuedAmount * allowedAmount).toBigInteger());
								}
								break;
							}
							// Each excess forge refunds 16000 to SAWMILL and 12800 to QUARRY.
							// Example: 21 excess forges give 336000 and 268800.
							playerCountry.addResourcesByType(FossilBuildingType.SAWMILL, new BigDecimal(16000L * excessForges));
							playerCountry.addResourcesByType(FossilBuildingType.QUARRY, new BigDecimal(12800L * excessForges));

							// Each draft item's days are recomputed as amount × unit build time /
							// drill speed coefficient, rounded up to 2 places. The result is
							// raised to at least amount × 0.01, then to at least 1, and the
							// fraction is dropped. Example: 10 units at 3 days with a coefficient
							// of 2 give 15 days. 1 unit at 1 day with a coefficient of 4 gives
							// 0.25, which becomes 1.
							for (int k = draftQueue.size() - 1; k >= 0; k--) {
								ArmyUnitQueueItem draftQueueItem = draftQueue.get(k);
								BigDecimal daysLeft = new BigDecimal(draftQueueItem.getAmount())
										.multiply(new BigDecimal(ArmyUnitFactory.costBuild(draftQueueItem.getType()).getTime()))
										.divide(playerCountry.getDrillUnitSpeedCoeff(), 2, BigDecimal.ROUND_HALF_EVEN)
										.setScale(2, BigDecimal.ROUND_UP);
								BigDecimal minDaysLeft = new BigDecimal(draftQueueItem.getAmount()).multiply(new BigDecimal(0.01));
								if (daysLeft.compareTo(minDaysLeft) <= 0) {
									daysLeft = minDaysLeft.setScale(2, BigDecimal.ROUND_UP);
								}
								if (daysLeft.compareTo(BigDecimal.ONE) <= 0) {
									daysLeft = BigDecimal.ONE;
								}
								draftQueueItem.setDaysLeft(daysLeft.toBigInteger());
							}

							// The cost of every BUY_WAR message is recomputed against its target
							// country from countryList.
							for (int k = messageList.size() - 1; k >= 0; k--) {
								if (messageList.get(k).type == MessageType.BUY_WAR) {
									for (int j = countryList.size() - 1; j >= 0; j--) {
										if (countryList.get(j).getId() == messageList.get(k).targetCountryId) {
											messageList.get(k).cost = new BigDecimal(EventController.getInstance()
													.calculateGemsMessage(countryList.get(j), playerCountry));
										}
									}
								}
							}

							// The main population is recomputed as the sum of all population
							// segments, with the fraction dropped.
							BigDecimal population = BigDecimal.ZERO;
							for (int k = playerCountry.getPopulationSegments().size() - 1; k >= 0; k--) {
								population = population.add(playerCountry.getPopulationSegments().get(k).getCount());
							}
							playerCountry.getMainResources().setPopulation(population.toBigInteger());
							break;
						}
						case "1.0.39": {
							// This step uses currentReligion directly, so it needs "religion" in
							// the save. The player's religion is added to religionList. If it has
							// no religion set, it gets the one CountryConstants.religions assigns
							// to its id, used as a ReligionType ordinal.
							currentReligion.setCountryId(playerCountry.getId());
							religionList.add(currentReligion);
							if (currentReligion.getCurrentReligion() == null) {
								currentReligion.setCurrentReligion(ReligionType.values()[CountryConstants.religions[playerCountry.getId()]]);
							}
							// Annexed countries are set to pay tribute and get a tensity level of
							// 10. The level is halved to 5 when they share the player's religion.
							for (AnnexedCountry annexedCountry : annexedCountryList) {
								ReligionType religionType = ReligionType.values()[CountryConstants.religions[annexedCountry.getCountryId()]];
								annexedCountry.setReligionType(religionType);
								annexedCountry.setPayingTribute(true);
								annexedCountry.setTensityLevel(10 / (currentReligion.getCurrentReligion().equals(religionType) ? 2 : 1));
							}
							// Every country at war with the player, in either direction, gets its
							// relationship set to 0.
							for (Invasion invasion : invasionList) {
								if (invasion.getInvaderCountryId() == playerCountry.getId()) {
									for (Country country : countryList) {
										if (country.getId() == invasion.getTargetCountryId()) {
											country.setRelationship(0.0);
										}
									}
								} else {
									if (invasion.getTargetCountryId() == playerCountry.getId()) {
										for (Country country : countryList) {
											if (country.getId() == invasion.getInvaderCountryId()) {
												country.setRelationship(0.0);
											}
										}
									}
								}
							}
							break;
						}
						case "1.0.47": {
							// Existing diplomacy assets of annexed countries are replaced by
							// freshly reset ones from DiplomacyController. The requested product
							// amount is doubled when tensity is above 50.
							for (AnnexedCountry annexedCountry : annexedCountryList) {
								for (int k = diplomacyAssetsList.size() - 1; k >= 0; k--) {
									if (diplomacyAssetsList.get(k).getCountryId() == annexedCountry.getCountryId()) {
										diplomacyAssetsList.remove(diplomacyAssetsList.get(k));
									}
								}
								DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(annexedCountry.getCountryId());
								DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance()
										.getDiplomacyAsset(annexedCountry.getCountryId());
								if (annexedCountry.getTensityLevel() > 50.0) {
									diplomacyAsset.setRequestedProductAmount(diplomacyAsset.getRequestedProductAmount() * 2L);
								}
								diplomacyAssetsList.add(diplomacyAsset);
							}

							// A player without sea access loses all naval assets. Warships are
							// removed from defence and return invasions, and an invasion is
							// dropped when nothing is left in it. Allied armies lose their
							// warships and siege weapons and are dropped when their four land-unit
							// counts sum to 0 or less.
							if (!playerCountry.isSeaAccess()) {
								for (int k = invasionList.size() - 1; k >= 0; k--) {
									Invasion invasion = invasionList.get(k);
									if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE ||
											invasion.getMilitaryAction() == MilitaryActionType.RETURN) {
										invasion.setWarships(BigInteger.ZERO);
										if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
											invasionList.remove(invasion);
										}
									}
								}
								for (int k = alliedArmies.size() - 1; k >= 0; k--) {
									AlliedArmy alliedArmy = alliedArmies.get(k);
									alliedArmy.setAmountByType(ArmyUnitType.WARSHIP, BigInteger.ZERO);
									alliedArmy.setAmountByType(ArmyUnitType.SIEGE_WEAPON, BigInteger.ZERO);
									if (alliedArmy.getSwordsmen().add(alliedArmy.getSpearmen())
											.add(alliedArmy.getArchers()).add(alliedArmy.getHorsemen()).compareTo(BigInteger.ZERO) <= 0) {
										alliedArmies.remove(alliedArmy);
									}
								}
								// Maintenance is lowered by the current warship count before that
								// count is zeroed, so the army upkeep matches the new count.
								playerCountry.updateAddMaintenanceArmy(ArmyUnitType.WARSHIP,
										new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount()).negate());
								playerCountry.setArmyUnitByType(ArmyUnitType.WARSHIP, BigDecimal.ZERO);
								ResourceCostAdapter resourcesWarship = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmountWarship = BigDecimal.ZERO;
								for (ArmyUnitQueueItem armyUnitQueueItem: draftQueue) {
									if (armyUnitQueueItem.getType() == ArmyUnitType.WARSHIP) {
										cancelAmountWarship = new BigDecimal(armyUnitQueueItem.getAmount());
										armyUnitQueueItem.setAmount(BigInteger.ZERO);
										armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								// Cancelled queued units are refunded as their build cost times
								// the cancelled amount, rounded down.
								resourcesWarship.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.WARSHIP));
								for (ResourceCostAdapter.ResourceCost resource : resourcesWarship.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmountWarship)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

								playerCountry.updateAddMaintenanceArmy(ArmyUnitType.SIEGE_WEAPON,
										new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.SIEGE_WEAPON).getAmount()).negate());
								playerCountry.setArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, BigDecimal.ZERO);
								ResourceCostAdapter resources = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmount = BigDecimal.ZERO;
								for (ArmyUnitQueueItem armyUnitQueueItem: draftQueue) {
									if (armyUnitQueueItem.getType() == ArmyUnitType.SIEGE_WEAPON) {
										cancelAmount = new BigDecimal(armyUnitQueueItem.getAmount());
										armyUnitQueueItem.setAmount(BigInteger.ZERO);
										armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								resources.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.SIEGE_WEAPON));
								for (ResourceCostAdapter.ResourceCost resource : resources.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmount)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

								playerCountry.getArmyBuildingByType(ArmyBuildType.SHIPYARD).setAmount(0L);
								ResourceCostAdapter resourcesShipyard = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmountShipyard = BigDecimal.ZERO;
								for (ArmyBuildingQueueItem armyBuildingQueueItem: armyBuildingQueue) {
									if (armyBuildingQueueItem.getType() == ArmyBuildType.SHIPYARD) {
										cancelAmountShipyard = new BigDecimal(armyBuildingQueueItem.getAmount());
										armyBuildingQueueItem.setAmount(BigInteger.ZERO);
										armyBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								resourcesShipyard.addResourceCancel(ArmyBuildFactory.costBuild(ArmyBuildType.SHIPYARD));
								for (ResourceCostAdapter.ResourceCost resource : resourcesShipyard.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmountShipyard)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

								playerCountry.getMinistryBuildingByType(MinistriesType.Infrastructure.Build.SEA_PORT).setAmount(0L);
								ResourceCostAdapter resourcesSeaPort = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmountSeaPort = BigDecimal.ZERO;
								for (MinistryBuildingQueueItem ministryBuildingQueueItem: ministryBuildingQueue) {
									if (ministryBuildingQueueItem.getType() == MinistriesType.Infrastructure.Build.SEA_PORT) {
										cancelAmountSeaPort = new BigDecimal(ministryBuildingQueueItem.getAmount());
										ministryBuildingQueueItem.setAmount(BigInteger.ZERO);
										ministryBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								// The sea port refund is taken from the sea port building only
								// when a queued amount was actually cancelled. Otherwise the
								// adapter stays empty and nothing is added.
								if (cancelAmountSeaPort.compareTo(BigDecimal.ZERO) > 0) {
									for (MinistryBuilding ministryBuilding : ministryBuildings) {
										if (ministryBuilding.getType() == MinistriesType.Infrastructure.Build.SEA_PORT) {
											ministryBuilding.addToAdapter(resourcesSeaPort);
											break;
										}
									}
								}
								for (ResourceCostAdapter.ResourceCost resource : resourcesSeaPort.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmountSeaPort)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

							} else if (playerCountry.getId() == 132 || CountryConstants.sea[playerCountry.getId()] == 0) {
								playerCountry.setSeaAccess(false);
								for (AnnexedCountry annexedCountry : annexedCountryList) {
									if (annexedCountry.getAnnexedById() == playerCountry.getId() &&
											CountryConstants.sea[annexedCountry.getCountryId()] == 1) {
										playerCountry.setSeaAccess(true);
										break;
									}
								}
							}

							// The same recomputation applies to every bot country under the same
							// condition. All other countries keep their stored sea access.
							for (Country country : countryList) {
								if (country.getId() != 132 && CountryConstants.sea[country.getId()] != 0) continue;
								country.setSeaAccess(false);
								for (AnnexedCountry annexedCountry : annexedCountryList) {
									if (annexedCountry.getAnnexedById() == country.getId() &&
											CountryConstants.sea[annexedCountry.getCountryId()] == 1) {
										country.setSeaAccess(true);
										break;
									}
								}
							}
							break;
						}
						case "1.0.49": {
							// The country-selection timer is reset to 0.
							getShared().edit().putInt("SelectCountryTimer", 0).apply();
							break;
						}
						case "1.0.53": {
							List<Mission> missionsNew = new ArrayList<>();
							missionsNew.add(new Mission(0, MissionType.STANDARD_NONAGRESSION,
									MissionType.STANDARD_NONAGRESSION.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.STANDARD_TRADE_AGREEMENT,
									MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.DEFENCIVE_ALLIANCE,
									MissionType.DEFENCIVE_ALLIANCE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.RESEARCH_CONTRACT,
									MissionType.RESEARCH_CONTRACT.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.OFFEND_STATE,
									MissionType.OFFEND_STATE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.MAKE_REVOLUTION,
									MissionType.MAKE_REVOLUTION.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.SEND_ALLIED_ARMY,
									MissionType.SEND_ALLIED_ARMY.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.MISSIONARY_WORK,
									MissionType.MISSIONARY_WORK.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.ROB_PROVINCE,
									MissionType.ROB_PROVINCE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.INTIMIDATE_PROVINCE,
									MissionType.INTIMIDATE_PROVINCE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.SEND_MERCENARIES,
									MissionType.SEND_MERCENARIES.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.HELP_PROVINCE,
									MissionType.HELP_PROVINCE.toString(), 1));
							// The listed missions are added to the existing missions list, each
							// with the values shown.
							MissionsController.getController().addMissionsToExternalList(missions, missionsNew);

							ideologyCurrent.setCountryId(playerCountry.getId());
							if (ideologyCurrent.getCurrentIdeology() == null) ideologyCurrent.setCurrentIdeology(IdeologyController.getDefaultIdeology(playerCountry.getId()));

							ideologyList.add(ideologyCurrent);
							// Every country and annexed country gets its default ideology,
							// replacing any stored one.
							for (Country country : countryList) {
								country.setIdeologyType(IdeologyController.getDefaultIdeology(country.getId()));
							}
							for (AnnexedCountry annexedCountry : annexedCountryList) {
								annexedCountry.setIdeologyType(IdeologyController.getDefaultIdeology(annexedCountry.getCountryId()));
							}

							// Give spy and saboteur divisions unique random ids
							ArrayList<Integer> ids = new ArrayList<>();
							for (int k = 0; k < 1000; k++)
								ids.addAll(Collections.singleton(k));
							Collections.shuffle(ids);
							for (int k = 0; k < spyDivisionsList.size(); k++) {
								spyDivisionsList.get(k).setId(ids.get(k));
							}
							for (int k = 0; k < saboteurDivisionsList.size(); k++) {
								saboteurDivisionsList.get(k).setId(ids.get(k + spyDivisionsList.size()));
							}

							// A null help-request date is replaced with an empty string.
							for (DiplomacyAssets diplomacyAssets : diplomacyAssetsList) {
								if (diplomacyAssets.getDateAskHelpFromBot() == null)
									diplomacyAssets.setDateAskHelpFromBot("");
							}

							// Old saves keep produce flags as booleans; read them from the raw JSON
							String playerCountryStr = cloudJson.getString("playerCountry");
							String playerCountryStrMilitary = playerCountryStr.substring(
									playerCountryStr.indexOf("militaryResources"),
									playerCountryStr.indexOf("seaAccess") - 4);
							boolean flagArmor = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceShields") + "isProduceShields".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceShields") + "isProduceShields".length() + 5)
									.equals("t");
							boolean flagHelmet = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceHelmets") + "isProduceHelmets".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceHelmets") + "isProduceHelmets".length() + 5)
									.equals("t");
							boolean flagShips = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceShips") + "isProduceShips".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceShips") + "isProduceShips".length() + 5)
									.equals("t");
							boolean flagBow = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceBows") + "isProduceBows".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceBows") + "isProduceBows".length() + 5)
									.equals("t");
							boolean flagSpear = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceSpears") + "isProduceSpears".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceSpears") + "isProduceSpears".length() + 5)
									.equals("t");
							boolean flagSwordsman = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceSwords") + "isProduceSwords".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceSwords") + "isProduceSwords".length() + 5)
									.equals("t");
							militaryResources.setProduceStatusShields(flagArmor ? 1 : 0);
							militaryResources.setProduceStatusHelmets(flagHelmet ? 1 : 0);
							militaryResources.setProduceStatusShips(flagShips ? 1 : 0);
							militaryResources.setProduceStatusBows(flagBow ? 1 : 0);
							militaryResources.setProduceStatusSpears(flagSpear ? 1 : 0);
							militaryResources.setProduceStatusSwords(flagSwordsman ? 1 : 0);
							break;
						}
						default:
							break;
					}
				}
			}

			// The first-purchase flags are OR-ed with the local non-consumable purchases, so a
			// flag already set on this device is kept even when the cloud save lacks it.
			InAppShopPurchases nonConsumables=inAppShopController.getNonConsumablePurchases();

			//Save singles
			if(purchases.isFirstPurchase() || nonConsumables.isFirstPurchase()) {
				purchases.setFirstPurchase(true);
			} else {
				purchases.setFirstPurchase(false);
			}

			if(purchases.isFirstPurchaseGems() || nonConsumables.isFirstPurchaseGems()) {
				purchases.setFirstPurchaseGems(true);
			} else {
				purchases.setFirstPurchaseGems(false);
			}
			databaseQueryHelper.addToInsertStatementList(new PlayerCountryRepository().createInsertStatement(playerCountry));
			databaseQueryHelper.addToInsertStatementList(new MainResourcesRepository().createInsertStatement(mainResources));
			databaseQueryHelper.addToInsertStatementList(new MilitaryResourcesRepository().createInsertStatement(militaryResources));
			databaseQueryHelper.addToInsertStatementList(new DomesticResourcesRepository().createInsertStatement(domesticResources));
			databaseQueryHelper.addToInsertStatementList(new FossilResourcesRepository().createInsertStatement(fossilResources));
			databaseQueryHelper.addToInsertStatementList(new InAppShopPurchasesRepository().createInsertStatement(purchases));
			databaseQueryHelper.addToInsertStatementList(new GameTimeRepository().createInsertStatement(time));
			databaseQueryHelper.addToInsertStatementList(new ResearchRepository().createInsertStatement(research));
			databaseQueryHelper.addToInsertStatementList(new LawsRepository().createInsertStatement(laws));
			databaseQueryHelper.addToInsertStatementList(new IdeologyRepository().createInsertStatement(ideologyCurrent));
			databaseQueryHelper.addToInsertStatementList(new EventRepository().createInsertStatement(events));
			databaseQueryHelper.addToInsertStatementList(new NuclearProgramRepository().createInsertStatement(nuclearProgram));
			databaseQueryHelper.addToInsertStatementList(new TaxesRepository().createInsertStatement(taxes));
			databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(nuclearProgramQueueItem, QueueItemType.NUCLEAR));
			// Achievements are inserted only when the save had them or a migration step built
			// them. Otherwise the table stays as the drop left it.
			if (achievements != null) {
				databaseQueryHelper.addToInsertStatementList(new AchievementRepository().createInsertStatement(achievements));
			}

			//Save lists
			for(Religion religion:religionList){
				databaseQueryHelper.addToInsertStatementList(new ReligionRepository().createInsertStatement(religion));
			}

			for(Ideology ideology:ideologyList){
				databaseQueryHelper.addToInsertStatementList(new IdeologyRepository().createInsertStatement(ideology));
			}

			// Each ministry gets one row per key and value in its map.
			for (MinistriesType.Ministries ministriesKey : MinistriesType.Ministries.values()) {
				for (Map.Entry<String, Short> entry : ministries.getMinistry(ministriesKey).entrySet()) {
					databaseQueryHelper.addToInsertStatementList(new MinistriesRepository().createInsertStatement(ministriesKey,
							entry.getKey(), entry.getValue()));
				}
			}

			// Statistics rows are written only for POLICE, SPORT and ENVIRONMENT, all using the
			// save's month and year.
			for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.POLICE).entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new MinistryStatisticRepository().createInsertStatement(MinistriesType.Ministries.POLICE,
						entry.getKey(), entry.getValue(), statistics.month, statistics.year));
			}

			for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.SPORT).entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new MinistryStatisticRepository().createInsertStatement(MinistriesType.Ministries.SPORT,
						entry.getKey(), entry.getValue(), statistics.month, statistics.year));
			}

			for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.ENVIRONMENT).entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new MinistryStatisticRepository().createInsertStatement(MinistriesType.Ministries.ENVIRONMENT,
						entry.getKey(), entry.getValue(), statistics.month, statistics.year));
			}

			for(QueueItem queueItem:researchQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.RESEARCH));
			}

			for(QueueItem queueItem:draftQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.ARMY_UNIT));
			}

			for(QueueItem queueItem:militaryQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.MILITARY));
			}

			for(QueueItem queueItem:fossilBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.FOSSIL_BUILDING));
			}

			for(QueueItem queueItem:domesticBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.DOMESTIC_BUILDING));
			}

			for(QueueItem queueItem:ministryBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.MINISTRY_PRODUCTION));
			}

			for(QueueItem queueItem:drillLevelQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.DRILL_LEVEL));
			}

			for(QueueItem queueItem:armyBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.ARMY_BUILDING));
			}

			for(ArmyBuilding armyBuilding : armyBuildings) {
				databaseQueryHelper.addToInsertStatementList(new ArmyBuildingRepository().createInsertStatement(armyBuilding));
			}

			for(ArmyUnit armyUnit : armyUnits) {
				databaseQueryHelper.addToInsertStatementList(new ArmyUnitRepository().createInsertStatement(armyUnit));
			}

			for(DomesticBuilding domesticBuilding:domesticBuildings){
				databaseQueryHelper.addToInsertStatementList(new DomesticBuildingRepository().createInsertStatement(domesticBuilding));
			}

			for(MinistryBuilding ministryBuilding:ministryBuildings){
				databaseQueryHelper.addToInsertStatementList(new MinistryBuildingRepository().createInsertStatement(ministryBuilding));
			}

			for(FossilBuilding fossilBuilding:fossilBuildings){
				databaseQueryHelper.addToInsertStatementList(new FossilBuildingRepository().createInsertStatement(fossilBuilding));
			}

			for(PopulationSegment populationSegment:populationSegments){
				databaseQueryHelper.addToInsertStatementList(new PopulationSegmentRepository().createInsertStatement(populationSegment));
			}

			for(DiplomacyAssets diplomacyAssets:diplomacyAssetsList){
				databaseQueryHelper.addToInsertStatementList(new DiplomacyRepository().createInsertStatement(diplomacyAssets));
			}

			for(Officer officer:officerList){
				databaseQueryHelper.addToInsertStatementList(new OfficersRepository().createInsertStatement(officer));
			}

			for (Division spyDivision: spyDivisionsList) {
				databaseQueryHelper.addToInsertStatementList(new DivisionRepository().createInsertStatement(spyDivision));
			}

			for (Division saboteurDivision: saboteurDivisionsList) {
				databaseQueryHelper.addToInsertStatementList(new DivisionRepository().createInsertStatement(saboteurDivision));
			}

			for(Invasion invasion:invasionList){
				databaseQueryHelper.addToInsertStatementList(new InvasionRepository().createInsertStatement(invasion));
			}

			for (Caravan caravan:caravansList){
				databaseQueryHelper.addToInsertStatementList(new CaravanRepository().createInsertStatement(caravan));
			}

			for(TradeDeal tradeDeal : tradeDealsList){
				databaseQueryHelper.addToInsertStatementList(new TradeDealsRepository().createInsertStatement(tradeDeal));
			}

			for(AlliedArmy alliedArmy:alliedArmies){
				databaseQueryHelper.addToInsertStatementList(new AlliedArmyRepository().createInsertStatement(alliedArmy));
			}

			for(Meeting meeting:meetingsList){
				databaseQueryHelper.addToInsertStatementList(new MeetingsRepository().createInsertStatement(meeting));
			}

			for(MeetingHistory meeting:meetingsHistoryList){
				databaseQueryHelper.addToInsertStatementList(new MeetingsHistoryRepository().createInsertStatement(meeting));
			}

			for (AnnexedCountry annexedCountry : annexedCountryList) {
				databaseQueryHelper.addToInsertStatementList(new AnnexationRepository().createInsertStatement(annexedCountry));
			}

			for(Party party : partyList){
				databaseQueryHelper.addToInsertStatementList(new PartyRepository().createInsertStatement(party));
			}

			for(Storage storage : storageList){
				databaseQueryHelper.addToInsertStatementList(new StoragesRepository().createInsertStatement(storage));
			}

			for(NewspaperNews news : newsList){
				databaseQueryHelper.addToInsertStatementList(new NewspaperRepository().createInsertStatement(news));
			}

			for(Message message : messageList){
				databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(message));
			}

			// Casualty rows carry a side code: 1 for player, 0 for the opposing country and 2 for
			// allied armies. The player and allied maps may be null. Desertion messages store only
			// player casualties, and for every other type countryCasualties must be present.
			for(MessageWithLosses message : messagesLossesList){
				if(message.playerCasualties != null) {
					for (ArmyUnitType armyUnitType : message.playerCasualties.keySet()) {
						databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(
								String.valueOf(message.messageId),
								String.valueOf(armyUnitType),
								String.valueOf(1),
								String.valueOf(message.playerCasualties.get(armyUnitType))));
					}
				}
				if (message.getType() == MessageType.DESERTION) continue;
				for(ArmyUnitType armyUnitType: message.countryCasualties.keySet()){
					databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(
							String.valueOf(message.messageId),
							String.valueOf(armyUnitType),
							String.valueOf(0),
							String.valueOf(message.countryCasualties.get(armyUnitType).toString())));
				}
				if(message.alliedArmyCasualties !=null) {
					for(ArmyUnitType armyUnitType: message.alliedArmyCasualties.keySet()){
						databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(
								String.valueOf(message.messageId),
								String.valueOf(armyUnitType),
								String.valueOf(2),
								String.valueOf(message.alliedArmyCasualties.get(armyUnitType).toString())));
					}
				}
			}

			for (SpiesSucceedMessage message: messagesSpiesList) {
				for (SpyReportItem spyReportItem: message.report) {
					databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(message.messageId, spyReportItem));
				}
			}

			for(WarWinMessage rewardMessage :warWinRewardList){
				databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(rewardMessage));
			}

			for (CountryOnMap countryOnMap : mapCountriesList) {
				databaseQueryHelper.addToInsertStatementList(new MapCountriesRepository().createInsertStatement(countryOnMap));
			}

			for(BorderOnMap border: mapBordersList){
				databaseQueryHelper.addToInsertStatementList(new MapBordersRepository().createInsertStatement(border));
			}

			// Each social visited or invited flag is true if either the cloud save or this device
			// has it set.
			SocialVisited socialVisitedThis = InAppShopController.getInstance().getSocialVisited();
			SocialVisited finalSocialVisited = new SocialVisited();
			finalSocialVisited.setFacebookVisited(socialVisited.getFacebookVisited() || socialVisitedThis.getFacebookVisited());
			finalSocialVisited.setInstagramVisited(socialVisited.getInstagramVisited() || socialVisitedThis.getInstagramVisited());
			finalSocialVisited.setTwitterVisited(socialVisited.getTwitterVisited() || socialVisitedThis.getTwitterVisited());
			finalSocialVisited.setVkontakteVisited(socialVisited.getVkontakteVisited() || socialVisitedThis.getVkontakteVisited());
			finalSocialVisited.setFacebookInvited(socialVisited.getFacebookInvited() || socialVisitedThis.getFacebookInvited());
			finalSocialVisited.setTwitterInvited(socialVisited.getTwitterInvited() || socialVisitedThis.getTwitterInvited());
			finalSocialVisited.setVkontakteInvited(socialVisited.getVkontakteInvited() || socialVisitedThis.getVkontakteInvited());
			databaseQueryHelper.addToInsertStatementList(new SocialVisitedRepository().createInsertStatement(finalSocialVisited));

			BanditsRepository banditsRepository = new BanditsRepository();
			// Each bandit group is followed by its own army units, which are inserted from a copy
			// of the list in reverse order.
			for (Bandits bandits : banditsList) {
				databaseQueryHelper.addToInsertStatementList(banditsRepository.createInsertStatement(bandits));
				if (bandits.getArmyUnits() != null) {
					List<ArmyUnit> copyBanditsArmies = new ArrayList<>(bandits.getArmyUnits());
					for (int k = copyBanditsArmies.size() - 1; k >= 0; k--) {
						databaseQueryHelper.addToInsertStatementList(new ArmyUnitRepository().createInsertStatement(copyBanditsArmies.get(k)));
					}
				}
			}

			for (Map.Entry<BigResearchType,Integer> entry : researchHashMap.entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new BigResearchRepository().createInsertStatement(entry.getKey(), entry.getValue()));
			}

			MissionsRepository missionsRepository = new MissionsRepository();
			for (Mission mission : missions) {
				databaseQueryHelper.addToInsertStatementList(missionsRepository.createInsertStatement(mission));
			}

			WarHistoryRepository warHistoryRepository = new WarHistoryRepository();
			for (WarHistory warHistory : warHistoryList) {
				databaseQueryHelper.addToInsertStatementList(warHistoryRepository.createInsertStatement(warHistory));
			}

			for (Mercenaries mercenaries1 : mercenariesList) {
				databaseQueryHelper.addToInsertStatementList(new MercenariesRepository().createInsertStatement(mercenaries1));
			}

			HighscoreRepository highscoreRepository = new HighscoreRepository();
			for (Map.Entry<HighscoreType,Integer> entry : highScore.entrySet()) {
				databaseQueryHelper.addToInsertStatementList(highscoreRepository.createInsertStatement(entry.getKey(), entry.getValue()));
			}

			CountryRepository countryRepository = new CountryRepository();
			// Each country's resources, nuclear program, trade rates and army units are inserted
			// before the country row itself.
			for (Country country : countryList) {
				MainResources mainResourcesTemp = country.getMainResources();
				databaseQueryHelper.addToInsertStatementList(new MainResourcesRepository().createInsertStatement(mainResourcesTemp));
				MilitaryResources militaryResourcesTemp = country.getMilitaryResources();
				databaseQueryHelper.addToInsertStatementList(new MilitaryResourcesRepository().createInsertStatement(militaryResourcesTemp));
				DomesticResources domesticResourcesTemp = country.getDomesticResources();
				databaseQueryHelper.addToInsertStatementList(new DomesticResourcesRepository().createInsertStatement(domesticResourcesTemp));
				FossilResources fossilResourcesTemp = country.getFossilResources();
				databaseQueryHelper.addToInsertStatementList(new FossilResourcesRepository().createInsertStatement(fossilResourcesTemp));

				NuclearProgram nuclearProgramTemp = country.getNuclearProgram();
				databaseQueryHelper.addToInsertStatementList(new NuclearProgramRepository().createInsertStatement(nuclearProgramTemp));

				TradeRates tradeRates = country.getTradeRatesNew();
				databaseQueryHelper.addToInsertStatementList(new TradeRatesRepository().createInsertStatement(tradeRates));

				for (ArmyUnit armyUnit : country.getArmyUnits()) {
					databaseQueryHelper.addToInsertStatementList(new ArmyUnitRepository().createInsertStatement(armyUnit));
				}

				databaseQueryHelper.addToInsertStatementList(countryRepository.createInsertStatement(country));
			}
		} catch (IOException e) {
			KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
			e.printStackTrace();
		}

		// Nothing is written until this point. Every drop and insert queued above runs here in a
		// single transaction, with the drops first.
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction list creation finished, executing transaction");
		databaseQueryHelper.loadGameStateInTransaction();
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction executed!");
		// Local non-consumable purchases are written again after the transaction, so the drop
		// statements do not lose them.
		new InAppShopPurchasesRepository().save(inAppShopController.getNonConsumablePurchases());

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Reseting controllers");
		// Every controller is reset after the transaction, so each one reloads its state from the
		// newly written database.
		PlayerCountry.dropPlayerCountry();
		CalendarController.getInstance().reset();
		PlayerCountryController.getInstance().reset();
		CountriesController.getInstance().reset();
		FossilResourcesController.getInstance().reset();
		PopulationController.getInstance().reset();
		ArmyBuildingController.getInstance().reset();
		DraftController.getInstance().reset();
		MilitaryResourcesController.getInstance().reset();
		FossilBuildingController.getInstance().reset();
		MinistryProductionController.getInstance().reset();
		DomesticBuildingController.getInstance().reset();
		DomesticResourcesController.getInstance().reset();
		SpiesController.getInstance().reset();
		SaboteurController.getInstance().reset();
		DrillLevelController.getInstance().reset();
		TradeController.getInstance().reset();
		AnnexationController.getInstance().reset();
		DiplomacyController.getInstance().reset();
		RatingController.getInstance().reset();
		InvasionController.getInstance();
		InvasionController.reset();
		CaravanController.getInstance().reset();
		TributeController.getInstance().reset();
		ResearchController.getInstance().reset();
		EventController.getInstance().reset();
		LawsController.getInstance().reset();
		ReligionController.getInstance().reset();
		MeetingsController.getInstance().reset();
		OfficersController.getInstance().reset();
		PartyController.getInstance().reset();
		StatisticsController.getInstance().reset();
		StorageController.getInstance().reset();
		InAppShopController.getInstance().reset();
		NewspaperController.getInstance().reset();
		NewsController.getInstance().reset();
		MessagesController.getInstance().reset();
		MapController.getInstance().reset();
		AdsController.getInstance().reset();
		NuclearProgramController.getInstance().reset();
		BanditsController.getInstance().reset();
		IdeologyController.getInstance().reset();
		MinistriesController.getInstance().reset();
		MissionsController.getInstance().reset();
		AchievementController.getInstance().reset();
		BigResearchController.getInstance().reset();
		MercenariesController.getInstance().reset();
		AlliedArmyController.getInstance().reset();
		WarHistoryController.getInstance().reset();
		HighscoreController.getInstance().reset();
		// The backstack is cleared so no screen from the previous game is restored.
		backstack.clear();

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Starting game");
		// The player id is taken from the cloud save. It stays 0 if parsing failed before the
		// player country was read.
		playerCountryId = cloudPlayerCountryId;
		// The last played country is also written to "SharedPrefs2".
		getContext().getApplicationContext().getSharedPreferences("SharedPrefs2", 0).edit().putInt("LastPlayedCountryId", playerCountryId).apply();
		// The cloud restart flag is cleared before the game starts.
		getInstance().setCloudRestartInProcess(false);
		startGame(currentLoadingListener, false, true);
	}

}
