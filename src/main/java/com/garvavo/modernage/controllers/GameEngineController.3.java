package com.garvavo.modernage.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects every controller's state into one JSON text for the cloud save, measuring and logging
 * the size of each group of entries as it goes.
 */
public class GameEngineController {

	/**
	 * Written into the save under "versionName" exactly as it stands; with org.json, putting a
	 * null value removes the key instead of storing it.
	 */
	private static String versionName;



	/**
	 * Each value is produced by Jackson and stored as a string, not as a nested object, so a
	 * reader must parse every field a second time. If a put or a serialization throws, the stack
	 * trace is printed and the entries added so far are still returned; the result is never null.
	 */
	public String saveGameToCloud() {
		KievanLog.main("GameEngineController -> saveGameToCloud() started");
		long currentTimeMillis = System.currentTimeMillis();
		JSONObject jsonObject = new JSONObject();
		// The pretty printer puts newlines and indentation inside every stored string, and these
		// count toward the logged sizes.
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		try {
			jsonObject.put("versionName", versionName);
			// PlayerCountry goes in right after versionName so that the first size logged covers
			// just these two entries.
			jsonObject.put("playerCountry", ow.writeValueAsString(PlayerCountry.getInstance()));

			/*
			 * Логгирование для SaveGameToCloud
			 * */
			int oldSize = String.valueOf(jsonObject).length();
			int newSize = oldSize;
			// This figure is the length of the whole object so far, so it includes the braces, the
			// key names and the versionName entry, not only the player country.
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to PlayerCountry : " + newSize + " symbols" );


			jsonObject.put("isEndTutorial", ow.writeValueAsString(UserSettingsController.getInstance().is3DTutorialEnd()));
			jsonObject.put("purchases", ow.writeValueAsString(InAppShopController.getInstance().getPurchases()));
			jsonObject.put("time", ow.writeValueAsString(CalendarController.getInstance().getGameTime()));
			jsonObject.put("research", ow.writeValueAsString(ResearchController.getInstance().getResearch()));
			jsonObject.put("laws", ow.writeValueAsString(LawsController.getInstance().getLaws()));
			jsonObject.put("ideology", ow.writeValueAsString(IdeologyController.getInstance().getIdeology()));
			jsonObject.put("events", ow.writeValueAsString(EventController.getInstance().getEvents()));
			jsonObject.put("socialVisited", ow.writeValueAsString(InAppShopController.getInstance().getSocialVisited()));
			jsonObject.put("achievements", ow.writeValueAsString(AchievementController.getInstance().getLocalAchievements()));

		/*
		 * Логгирование для SaveGameToCloud
		 * */
			int sevenNewSize = String.valueOf(jsonObject).length();
			// Each delta is the length of the whole object after a group minus its length after
			// the previous group, so it includes key names, quotes, commas and the escaping of the
			// inner JSON. For example, an "officers" value of [] adds ,"officers":"[]", which is
			// 16 symbols. Every check serializes the entire object again, so each one costs time
			// in proportion to the save size. A new group must subtract the checkpoint taken just
			// before it, or the deltas will overlap or leave gaps.
			int sevenDeltaSize = sevenNewSize - newSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to Other models purchases, time, research, laws, religion, settings, events, socialVisited : " + sevenDeltaSize + " symbols" );

			jsonObject.put("religionList", ow.writeValueAsString(ReligionController.getInstance().getReligionList()));

			int eightNewSize = String.valueOf(jsonObject).length();
			int eightDeltaSize = eightNewSize - sevenNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON religionList: " + eightDeltaSize + " symbols" );

			jsonObject.put("ideologyList", ow.writeValueAsString(IdeologyController.getInstance().getIdeologyList()));

			int nineNewSize = String.valueOf(jsonObject).length();
			int nineDeltaSize = nineNewSize - eightNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON ideologyList: " + nineDeltaSize + " symbols" );

			jsonObject.put("draftQueue", ow.writeValueAsString(DraftController.getInstance().getArmyUnitQueueItems()));
			jsonObject.put("militaryQueue", ow.writeValueAsString(MilitaryResourcesController.getInstance().getMilitaryQueueItems()));

			int tenNewSize = String.valueOf(jsonObject).length();
			int tenDeltaSize = tenNewSize - nineNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON militaryQueue, draftQueue: " + tenDeltaSize + " symbols" );

			jsonObject.put("nuclearQueueItem", ow.writeValueAsString(NuclearProgramController.getInstance().getNuclearQueueItem()));
			jsonObject.put("armyBuildingQueue", ow.writeValueAsString(ArmyBuildingController.getInstance().getArmyBuildingQueueItems()));
			jsonObject.put("fossilBuildingQueue", ow.writeValueAsString(FossilBuildingController.getInstance().getFossilBuildingQueueItems()));
			jsonObject.put("domesticBuildingQueue", ow.writeValueAsString(DomesticBuildingController.getInstance().getDomesticBuildingQueueItems()));
			jsonObject.put("ministryBuildingQueue", ow.writeValueAsString(MinistryProductionController.getInstance().getMinistryBuildingQueueItems()));

			int elevenNewSize = String.valueOf(jsonObject).length();
			int elevenDeltaSize = elevenNewSize - tenNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON armyBuildingQueue, fossilBuildingQueue, domesticBuildingQueue, ministryBuildingQueue, nuclearQueueItem: " + elevenDeltaSize + " symbols" );

			jsonObject.put("drillLevelQueue", ow.writeValueAsString(DrillLevelController.getInstance().getDrillLevelQueueItems()));
			jsonObject.put("researchQueue", ow.writeValueAsString(ResearchController.getInstance().getResearchQueue()));

			int twelveNewSize = String.valueOf(jsonObject).length();
			int twelveDeltaSize = twelveNewSize - elevenNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON researchQueue, drillLevelQueue: " + twelveDeltaSize + " symbols" );

			jsonObject.put("spyDivisions", ow.writeValueAsString(SpiesController.getInstance().getSpyDivisions()));
			jsonObject.put("saboteurDivisions", ow.writeValueAsString(SaboteurController.getInstance().getSaboteurDivisions()));

			int forteenNewSize = String.valueOf(jsonObject).length();
			int forteenDeltaSize = forteenNewSize - twelveNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON spyDivisions, saboteurDivisions: " + forteenDeltaSize + " symbols" );

			jsonObject.put("diplomacyAssetsDecoder", ow.writeValueAsString(DiplomacyController.getInstance().getDiplomacyAssetsDecoder()));

			int fiveteenNewSize = String.valueOf(jsonObject).length();
			int fiveteenDeltaSize = fiveteenNewSize - forteenNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON diplomacyAssetsDecoder: " + fiveteenDeltaSize + " symbols" );


			jsonObject.put("officers", ow.writeValueAsString(OfficersController.getInstance().getOfficers()));

			int sixNewSize = String.valueOf(jsonObject).length();
			int delta6Size = sixNewSize - fiveteenNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON officers: " + delta6Size + " symbols" );




			jsonObject.put("invasions", ow.writeValueAsString(InvasionController.getInstance().getInvasions()));

			int sixAfnewSize = String.valueOf(jsonObject).length();
			// The invasions delta is measured from the officers checkpoint, sixNewSize.
			int sixDeltaSize = sixAfnewSize - sixNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON invasions: " + sixDeltaSize + " symbols" );


			jsonObject.put("caravans", ow.writeValueAsString(CaravanController.getInstance().getCaravanList()));

			int sevNewSize = String.valueOf(jsonObject).length();
			int sevDeltaSize = sevNewSize - sixAfnewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON caravans: " + sevDeltaSize + " symbols" );


			jsonObject.put("tradeDeals", ow.writeValueAsString(TradeController.getInstance().getTradeDeals()));

			int eightNewSize1 = String.valueOf(jsonObject).length();
			int eightDeltaSize1 = eightNewSize1 - sevNewSize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON tradeDeals: " + eightDeltaSize1 + " symbols" );


			jsonObject.put("meetings", ow.writeValueAsString(MeetingsController.getInstance().getMeetings()));

			int nineNewSize1 = String.valueOf(jsonObject).length();
			int nineDeltaSize1 = nineNewSize1- eightNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON meetings: " + nineDeltaSize1 + " symbols" );


			jsonObject.put("meetingsHistoryDecoder", ow.writeValueAsString(MeetingsController.getInstance().getMeetingsHistoryDecoder()));

			int tenNewSize1 = String.valueOf(jsonObject).length();
			int tenDeltaSize1 = tenNewSize1 - nineNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON meetingsHistoryDecoder: " + tenDeltaSize1 + " symbols" );


			jsonObject.put("partys", ow.writeValueAsString(PartyController.getInstance().getPartyList()));

			int elevenNewSize1 = String.valueOf(jsonObject).length();
			int elevenDeltaSize1 = elevenNewSize1 - tenNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON partys: " + elevenDeltaSize1 + " symbols" );


			jsonObject.put("storages", ow.writeValueAsString(StorageController.getInstance().getStorages()));

			int twelveNewSize1 = String.valueOf(jsonObject).length();
			int twelveDeltaSize1 = twelveNewSize1 - elevenNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON storages: " + twelveDeltaSize1 + " symbols" );


			jsonObject.put("news", ow.writeValueAsString(NewsController.getInstance().getNewsList()));
			jsonObject.put("newspaper", ow.writeValueAsString(NewspaperController.getInstance().getNewspaperActiveNewsList()));

			int twelveNewSize2 = String.valueOf(jsonObject).length();
			int twelveDeltaSize2 = twelveNewSize2 - twelveNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON news, newspaper: " + twelveDeltaSize2 + " symbols" );


			jsonObject.put("messagesSimple", ow.writeValueAsString(MessagesController.getInstance().getSimpleMessages()));

			int thirdNewSize1 = String.valueOf(jsonObject).length();
			int thirdDeltaSize1 = thirdNewSize1 - twelveNewSize2;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesSimple: " + thirdDeltaSize1 + " symbols" );



			jsonObject.put("messagesWithLosses", ow.writeValueAsString(MessagesController.getInstance().getMessagesWithLosses()));

			int forthNewSize1 = String.valueOf(jsonObject).length();
			int forthDeltaSize1 = forthNewSize1 - thirdNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesWithLosses: " + forthDeltaSize1 + " symbols" );



			jsonObject.put("messagesWinReward", ow.writeValueAsString(MessagesController.getInstance().getWarWinMessages()));

			int fiveNewSize1 = String.valueOf(jsonObject).length();
			int fiveDeltaSize1 = fiveNewSize1 - forthNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesWinReward: " + fiveDeltaSize1 + " symbols" );



			jsonObject.put("messagesSpies", ow.writeValueAsString(MessagesController.getInstance().getMessagesSpiesSucceed()));

			int sevNewSizeRR = String.valueOf(jsonObject).length();
			int sevntDeltaSize1 = sevNewSizeRR - fiveNewSize1;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesSpies: " + sevntDeltaSize1 + " symbols" );



			jsonObject.put("mapCountriesDecoder", ow.writeValueAsString(MapController.getInstance().getCountriesOnMapDecoder()));
			jsonObject.put("mapBordersDecoder", ow.writeValueAsString(MapController.getInstance().getBordersOnMapDecoder()));


			// The two map decoders are measured together as one delta.
			int eightNewSizeRRtt = String.valueOf(jsonObject).length();
			int mapCountriesDeltaSize = eightNewSizeRRtt - sevNewSizeRR;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to mapCountriesDecoder and mapBordersDecoder : " + mapCountriesDeltaSize + " symbols" );

			jsonObject.put("ministries", ow.writeValueAsString(PlayerCountry.getInstance().getMinistries()));

			int ministriesRRtt = String.valueOf(jsonObject).length();
			int ministriesDeltaSize = ministriesRRtt - eightNewSizeRRtt;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to ministries : " + ministriesDeltaSize + " symbols" );


			jsonObject.put("statistics", ow.writeValueAsString(PlayerCountry.getInstance().getMinistryStatistics()));

			int statisticsRRtt = String.valueOf(jsonObject).length();
			int statisticsDeltaSize = statisticsRRtt - ministriesRRtt;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to ministries statistics : " + statisticsDeltaSize + " symbols" );


			jsonObject.put("banditsList", ow.writeValueAsString(BanditsController.getInstance().getBanditsList()));

			int banditRRtt = String.valueOf(jsonObject).length();
			int statisticsBandit = banditRRtt - statisticsRRtt;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to banditsList : " + statisticsBandit + " symbols" );


			jsonObject.put("researchHashMap", ow.writeValueAsString(BigResearchController.getInstance().getResearchHashMap()));

			int banditRRtt2 = String.valueOf(jsonObject).length();
			int statisticsBandit2 = banditRRtt2 - banditRRtt;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to researchHashMap : " + statisticsBandit2 + " symbols" );



			jsonObject.put("missions", ow.writeValueAsString(MissionsController.getInstance().getAllMissions()));

			int banditRRtt3 = String.valueOf(jsonObject).length();
			int statisticsBandit3 = banditRRtt3 - banditRRtt2;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to missions : " + statisticsBandit3 + " symbols" );



			jsonObject.put("mercenariesList", ow.writeValueAsString(MercenariesController.getInstance().getMercenariesList()));

			int mercenariesList = String.valueOf(jsonObject).length();
			int mercenariesListinftg = mercenariesList - banditRRtt3;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON mercenariesList: " + mercenariesListinftg + " symbols" );


			jsonObject.put("alliedArmies", ow.writeValueAsString(AlliedArmyController.getInstance().getAlliedArmies()));

			int alliedArmies = String.valueOf(jsonObject).length();
			int alliedArmiessinftg = alliedArmies - mercenariesList;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON alliedArmies: " + alliedArmiessinftg + " symbols" );




			jsonObject.put("warHistory", ow.writeValueAsString(WarHistoryController.getInstance().getWarHistoryList()));

			int warHistory = String.valueOf(jsonObject).length();
			int warHistoryinftg = warHistory - alliedArmies;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON warHistory: " + warHistoryinftg + " symbols" );



			jsonObject.put("highScore", ow.writeValueAsString(HighscoreController.getInstance().getHighscoreList()));

			int highScore = String.valueOf(jsonObject).length();
			int highScoreinftg = highScore - warHistory;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON highScore: " + highScoreinftg + " symbols" );



			jsonObject.put("annexedCountries", ow.writeValueAsString(AnnexationController.getInstance().getAnnexedCountries()));

			int annexedCountries = String.valueOf(jsonObject).length();
			int annexedCountriesinftg = annexedCountries - highScore;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON annexedCountries: " + annexedCountriesinftg + " symbols" );


			jsonObject.put("countriesDecoder", ow.writeValueAsString(CountriesController.getInstance().getCountriesDecoders()));

			int inttg = String.valueOf(jsonObject).length();
			int annexedCountries1 = inttg - annexedCountries;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to All Countries Decoder: " + annexedCountries1 + " symbols" );





			// Only these six ministries have their rate saved, each under its own capitalised key.
			// Their size is only logged as part of the last delta, which is measured from inttg.
			jsonObject.put("SportRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SPORT)));

			jsonObject.put("PoliceRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.POLICE)));

			jsonObject.put("HouseCommunalRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HOUSE_COMMUNAL)));

			jsonObject.put("HealthRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HEALTH)));

			jsonObject.put("ScienceRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SCIENCE)));

			jsonObject.put("EducationRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.EDUCATION)));



			// tutorial missions whose stored state is 0 count as succeeded
			ArrayList<MissionType> msionList = new ArrayList<>();
			// The tutorial list is fetched again on every pass and on every index.
			for (int i = 0 ; i < MissionType.getTutorialMissions().length; i++) {
				MissionType missionType = MissionType.getTutorialMissions()[i];
				// The default of -1 means a mission with no stored value is left out. Only a
				// stored 0 adds the mission to the list.
				int isMissionSuccess = getShared().getInt(missionType.name(), -1);
				if (isMissionSuccess == 0) {
					msionList.add(missionType);
				}
			}

			// An empty list is still written, as the serialized text of an empty array.
			jsonObject.put("TutorialMissionSuccess", ow.writeValueAsString(msionList));

			// These victory flags are kept in a separate preferences file, "SharedPrefs2", not in
			// getShared(). A flag that was never set is saved as false.
			SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
			boolean ReligionVictory = sharedPreferences2.getBoolean("ReligionVictory", false);
			// The boolean goes through the writer, so the stored value is the text true or false,
			// in line with every other field.
			jsonObject.put("ReligionVictory", ow.writeValueAsString(ReligionVictory));

			boolean MilitaryVictory  = sharedPreferences2.getBoolean("MilitaryVictory", false);
			jsonObject.put("MilitaryVictory", ow.writeValueAsString(MilitaryVictory));

			boolean FirstLossWar = sharedPreferences2.getBoolean("FirstLossWar", false);
			jsonObject.put("FirstLossWar", ow.writeValueAsString(FirstLossWar));

			/*
			 * Логгирование для SaveGameToCloud
			 * */
			int allSymbol = String.valueOf(jsonObject).length();
			// This last delta covers the ministry rates, the tutorial missions and the three
			// victory flags together.
			int deltaSymbol1 = allSymbol - inttg;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to sharedPref and Rate Ministry: " + deltaSymbol1 + " symbols" );



				/*
				 * Финальное логгирование для SaveGameToCloud
				 * */
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to after all : " + allSymbol + " symbols" );


		} catch (JSONException e) {
			// A failed put stops the remaining entries and all later size logs; only the elapsed
			// time below is still logged.
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}


		/*
		 * Логгирование для SaveGameToCloud
		 * */

		double time = (double) (System.currentTimeMillis() - currentTimeMillis);
		// The elapsed time includes all the repeated size measurements and log calls, not just the
		// serialization. For example, 1530 ms is logged as 1.53 seconds.
		KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> game saved. Elapsed time : " + (double)time/1000 + " seconds" );


		// The outer object is written compactly, with no pretty printing; only the inner strings
		// carry indentation.
		return String.valueOf(jsonObject);
	}
}
