/*
 * Runs the diplomatic meetings that countries propose and vote on, from the pending vote through
 * an active term and a history period to deletion. Two in-memory lists hold the state: the
 * meetings, and one history row per country per meeting giving its attitude, agreed flag and vote
 * weight. Both lists are loaded from their repositories when the singleton is built, and each
 * change is written back to the database. The daily dayChangedEvent drives the whole lifecycle: at
 * the end of the vote countdown it calls makeVoting, which stores every country's vote through
 * saveVotedMeetingHistory and getVotingResults, then tallies them. Other game code creates
 * proposals with addMeetingPlayer or makeRandomMeeting, and asks the get* queries whether an
 * active meeting restricts play.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MeetingStateType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.enums.PeaceTreatyType;
import com.garvavo.modernage.messages.MeetingResultMessage;
import com.garvavo.modernage.models.AgreeDisagree;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.MeetingHistory;
import com.garvavo.modernage.models.MeetingHistoryDecoder;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.VotingResults;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.MeetingsHistoryRepository;
import com.garvavo.modernage.repository.MeetingsRepository;
import com.garvavo.modernage.repository.PlayerCountryRepository;
import com.garvavo.modernage.updated.MeetingsUpdated;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lazily created singleton that observes the game clock. It keeps a meeting's state consistent
 * across three signals: the state enum, the day counters (daysToVote, daysToExpire,
 * daysForHistory) and the accepted flag. Some queries read the counters rather than the state.
 */
public class MeetingsController implements GameControllerObserver {

    /**
     * Cleared by reset, so the next getInstance call builds a new controller that reloads both
     * lists from storage.
     */
    private static MeetingsController ourInstance;
    /**
     * Holds meetings in every state. An entry leaves this list only when its history period runs
     * out in dayChangedEvent, or when changeMeetingsOfAnnexedCountry drops it while still pending.
     */
    private List<Meeting> meetings;
    /**
     * Rows are matched by the pair (meetingId, countryId). Lookups return the first match, so each
     * pair is expected to appear at most once.
     */
    private List<MeetingHistory> meetingsHistory;

    public static MeetingsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MeetingsController();
        }
        return ourInstance;
    }

    /**
     * A null result from listAll is replaced with an empty list, so every other method can iterate
     * without checking for null.
     */
    private MeetingsController() {
        MeetingsRepository meetingsRepository = new MeetingsRepository();
        meetings = meetingsRepository.listAll();
        if (meetings == null) {
            meetings = new ArrayList<>();
        }
        MeetingsHistoryRepository meetingsHistoryRepository = new MeetingsHistoryRepository();
        meetingsHistory = meetingsHistoryRepository.listAll();
        if (meetingsHistory == null) {
            meetingsHistory = new ArrayList<>();
        }
    }

    /**
     * Only the static reference is dropped. The current object and its lists stay as they are for
     * anyone still holding them.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this
     * controller's state.
     */
    public List<Meeting> getMeetings() {
        return meetings;
    }

    /**
     * Also the live list; bribeCountry adds new rows to it directly.
     */
    public List<MeetingHistory> getMeetingsHistory() {
        return meetingsHistory;
    }

    /**
     * Builds a fresh list on every call, with one decoder for each stored history row, in the same
     * order.
     */
    public List<MeetingHistoryDecoder> getMeetingsHistoryDecoder() {
        List<MeetingHistoryDecoder> decoders = new ArrayList<>();
        for (MeetingHistory meetingHistory : meetingsHistory) {
            MeetingHistoryDecoder decoder = new MeetingHistoryDecoder(meetingHistory);
            decoders.add(decoder);
        }
        return decoders;
    }

    @Override
    public synchronized void dayChangedEvent(Date calendar) {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            Meeting meeting = meetings.get(i);
            if (meeting.getState() == MeetingStateType.PENDING) {
                meeting.setDaysToVote(meeting.getDaysToVote() - 1);
                // The test is an exact match with zero because makeVoting sets daysToVote to -1
                // and leaves PENDING, so the vote fires only once. A meeting created with 30 days
                // is voted on during the 30th day event after its creation.
                if (meeting.getDaysToVote() == 0) {
                    KievanLog.main("MeetingsController -> making Voting, type = " + meeting.getType());
                    makeVoting(meeting);
                    UpdatesListener.onPendingMeetingsUpdated();
                }
            } else {
                // Every non-pending meeting goes through this branch. The two ifs below are not
                // exclusive: a meeting that expires today falls straight into the history
                // countdown on the same day.
                MeetingsRepository meetingsRepository = new MeetingsRepository();
                if (meeting.getState() == MeetingStateType.ACTIVE) {
                    meeting.setDaysToExpire(meeting.getDaysToExpire() - 1);
                    // Worked example: an accepted meeting with totalDays 30 starts with
                    // daysToExpire 30 and reaches 0 on the 30th day, so it becomes HISTORY that
                    // day and its daysForHistory drops from 365 to 364.
                    if (meeting.getDaysToExpire() <= 0) {
                        meeting.setState(MeetingStateType.HISTORY);
                        meetingsRepository.update(meeting);

                        // When an army-build embargo on the player's own country ends, the draft
                        // controller's day counter is reset.
                        if (meeting.getType().equals(MeetingsType.EMBARGO_ARMY_BUILD) && meeting.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                            GameEngineController.getInstance().getDraftController().resetDaysLeft();
                        }
                    }
                }
                if (meeting.getState() == MeetingStateType.HISTORY) {
                    meeting.setDaysForHistory(meeting.getDaysForHistory() - 1);
                    // makeVoting sets daysForHistory to 365, so a meeting is removed on the 365th
                    // daily tick spent in history. Its history rows are deleted from the database
                    // and from memory before the meeting itself, so no row is left with a
                    // meetingId that generateUniqueId might hand out again.
                    if (meeting.getDaysForHistory() <= 0) {
                        MeetingsHistoryRepository meetingsHistoryRepository = new MeetingsHistoryRepository();
                        meetingsHistoryRepository.deleteByMeetingId(meeting.getMeetingId());
                        for (int j = meetingsHistory.size() - 1; j >= 0; j--) {
                            if (meetingsHistory.get(j).getMeetingId() == meeting.getMeetingId()) {
                                meetingsHistory.remove(j);
                            }
                        }
                        meetingsRepository.delete(meeting.getMeetingId());
                        meetings.remove(i);
                    }
                }
            }
        }
        UpdatesListener.update(MeetingsUpdated.class);
    }

    /**
     * Splits the tally from getVotingResults into the two sides. Positive weights go to agree;
     * zero and negative weights go to disagree after their sign is flipped. A pending meeting the
     * player has not voted on therefore adds 0 to disagree for the player.
     */
    public AgreeDisagree getVotes(Meeting meeting) {
        AgreeDisagree agreeDisagree = new AgreeDisagree();

        List<VotingResults> votingResultsList = getVotingResults(meeting);
        for (int i = votingResultsList.size() - 1; i >= 0; i--) {
            if (votingResultsList.get(i).votes > 0) {
                agreeDisagree.addAgree(votingResultsList.get(i).votes);
            } else {
                agreeDisagree.addDisagree(-votingResultsList.get(i).votes);
            }
        }
        return agreeDisagree;
    }

    /**
     * Creates the player's own proposal with a 30-day vote. The player is counted as agreeing
     * (playerAgreed 1). A 30-day meeting cooldown is set and saved on the player country, and
     * relations with the target country drop by 1.0 if that country exists. No history rows are
     * created here, so while the vote is pending getVotingResults judges each country by its live
     * relationship with the player.
     */
    public void addMeetingPlayer(MeetingsType meetingType, int totalDays, int targetCountryId, String resourceType) {
        Meeting meeting = new Meeting();
        meeting.setCountryId(PlayerCountry.getInstance().getId());
        meeting.setType(meetingType);
        meeting.setDaysToVote(30);
        meeting.setState(MeetingStateType.PENDING);
        meeting.setTotalDays(totalDays);
        meeting.setPlayerAgreed(1);
        meeting.setTargetCountryId(targetCountryId);
        meeting.setResourceType(resourceType);
        meeting.setMeetingId(generateUniqueId());
        MeetingsRepository meetingsRepository = new MeetingsRepository();
        meetingsRepository.save(meeting);
        meetings.add(meeting);
        PlayerCountry.getInstance().setMeetingsCooldown(30);
        PlayerCountryRepository playerCountryRepository = new PlayerCountryRepository();
        playerCountryRepository.update(PlayerCountry.getInstance());

        Country country = CountriesController.getInstance().getCountryById(targetCountryId);
        if (country != null) {
            country.setRelationship(country.getRelationship() - 1.0);
        }
    }

    /**
     * Generates a proposal from a random country, with a random type, duration, target and
     * resource. It then pre-rolls every country's attitude into history rows, so the outcome is
     * largely fixed at creation time.
     */
    public void makeRandomMeeting() {
        List<Country> allCountries = GameEngineController.getInstance().getCountriesController().getCountryNonSort();
        // At least two countries are needed so that the target-picking loop below can find a
        // country other than the proposer.
        if (allCountries.size() < 2) {
            return;
        }
        // This is an index into allCountries, not a country id; the target loop below compares
        // indices.
        int countryId = RandomHelper.randomBetween(0, allCountries.size() - 1);
        Country country = GameEngineController.getInstance().getCountriesController().getCountryById(allCountries.get(countryId).getId());
        Meeting meeting = new Meeting();
        MeetingsType meetingsType = MeetingsType.values()[RandomHelper.randomBetween(0, MeetingsType.values().length - 1)];
        meeting.setCountryId(country.getId());
        meeting.setDaysToVote(30);
        meeting.setState(MeetingStateType.PENDING);
        // -1 marks a meeting the player has not voted on. getVotingResults then gives the player a
        // weight of 0, and getUnvotedMeetingsAmount counts it.
        meeting.setPlayerAgreed(-1);
        // These three types restrict every country at once, so only one of each may be pending or
        // active. A duplicate is swapped for one of the two types that are allowed to repeat, with
        // a roughly even chance for each.
        if (meetingsType == MeetingsType.NO_WARS || meetingsType == MeetingsType.NO_ANNEXATIONS || meetingsType == MeetingsType.EMBARGO_MUNITION_TRADE) {
            if (checkOngoingMeetingByType(meetingsType)) {
                if (RandomHelper.randomBetween(0, 100) < 50) {
                    meetingsType = MeetingsType.EMBARGO_ARMY_BUILD;
                } else {
                    meetingsType = MeetingsType.PRODUCTION_RESTRICTED;
                }
            }
        }
        meeting.setType(meetingsType);
        // These types get a random term through getTotalDaysForType. Every other type gets 0 days,
        // so if it passes, the next day event moves it straight into history.
        if (meetingsType == MeetingsType.EMBARGO_ARMY_BUILD || meetingsType == MeetingsType.NO_WARS
                || meetingsType == MeetingsType.EMBARGO_MUNITION_TRADE || meetingsType == MeetingsType.NO_ANNEXATIONS
                || meetingsType == MeetingsType.PRODUCTION_RESTRICTED || meetingsType == MeetingsType.INVASION_RESOLUTION) {
            PeaceTreatyType peaceTreatyType = PeaceTreatyType.values()[RandomHelper.randomBetween(0, PeaceTreatyType.values().length - 1)];
            meeting.setTotalDays(getTotalDaysForType(peaceTreatyType));
        } else {
            meeting.setTotalDays(0);
        }
        // The do-while retries until the target index differs from the proposer's. This always
        // finishes because the list holds at least two countries.
        if (meetingsType == MeetingsType.EMBARGO_ARMY_BUILD || meetingsType == MeetingsType.INVASION_RESOLUTION) {
            int randomTargetCountryId;
            do {
                randomTargetCountryId = RandomHelper.randomBetween(0, allCountries.size() - 1);
            } while (countryId == randomTargetCountryId);
            meeting.setTargetCountryId(GameEngineController.getInstance().getCountriesController().getCountryById(allCountries.get(randomTargetCountryId).getId()).getId());
        } else {
            // -1 means the meeting has no target, so no country's id matches it in the attitude
            // and voting checks.
            meeting.setTargetCountryId(-1);
        }

        // Picks the restricted resource from one of two pools at random: fossil resources other
        // than gold, or domestic building types. The initial "WOOD" stays only if the switch
        // matches neither case.
        if (meetingsType == MeetingsType.PRODUCTION_RESTRICTED) {
            int randTypeCase = RandomHelper.randomBetween(1, 2);
            String resType = "WOOD";
            switch (randTypeCase) {
                case 1: {
                    resType = String.valueOf(FossilBuildingType.getResButGold()[RandomHelper.randomBetween(0, FossilBuildingType.getResButGold().length - 1)]);
                    break;
                }
                case 2: {
                    resType = String.valueOf(DomesticBuildingType.values()[RandomHelper.randomBetween(0, DomesticBuildingType.values().length - 1)]);
                    break;
                }
            }
            meeting.setResourceType(resType);
        }

        meeting.setMeetingId(generateUniqueId());

        MeetingsRepository meetingsRepository = new MeetingsRepository();
        meetingsRepository.save(meeting);
        meetings.add(meeting);

        MeetingsHistoryRepository meetingsHistoryRepository = new MeetingsHistoryRepository();
        // Each country returned here gets a row. The target starts at attitude 0 and the proposer
        // at 100; every other country rolls a value from 0 to 100.
        List<Integer> countries = CountriesController.getInstance().getAllWithAnnexationCountries();
        for (int i = 0; i < countries.size(); i++) {
            MeetingHistory meetingHistory = new MeetingHistory();
            meetingHistory.setMeetingId(meeting.getMeetingId());
            meetingHistory.setCountryId(countries.get(i));
            if (countries.get(i) == meeting.getTargetCountryId()) {
                meetingHistory.setAttitude(0);
            } else if (countries.get(i) == meeting.getCountryId()) {
                meetingHistory.setAttitude(100);
            } else {
                meetingHistory.setAttitude(RandomHelper.randomBetween(0, 100));
            }

            // Invasion resolutions use a threshold based on their term length; all other types use
            // a fixed threshold per type.
            int minRelationship;
            if (meeting.getType() == MeetingsType.INVASION_RESOLUTION) {
                minRelationship = getMinRelationshipForTerm(meeting.getTotalDays());
            } else {
                minRelationship = getMinRelationshipForType(meeting.getType());
            }

            // Agreement needs an attitude strictly above the threshold. With NO_WARS (threshold
            // 51) an attitude of 51 means against and 52 means for. Vote weights are not set here;
            // saveVotedMeetingHistory fills them in when the vote is held.
            meetingHistory.setAgreed(meetingHistory.getAttitude() > minRelationship);
            // The id returned by the repository is stored on the row so that
            // saveVotedMeetingHistory can later delete it by id.
            int nextId = meetingsHistoryRepository.save(meetingHistory);
            meetingHistory.setId(nextId);
            meetingsHistory.add(meetingHistory);
        }

        KievanLog.main("MeetingsController -> Generated random meeting, type = " + meeting.getType());

        MissionsController.getInstance().updateMissionsAvailability(MissionType.VOTE.toString());

        UpdatesListener.onPendingMeetingsUpdated();
    }

    /**
     * Only PENDING and ACTIVE meetings count; meetings already in history do not block a new one
     * of the same type.
     */
    public boolean checkOngoingMeetingByType(MeetingsType meetingType) {
        boolean result = false;
        for (int i = 0; i < meetings.size(); i++) {
            Meeting meeting = meetings.get(i);
            if (meeting.getState().equals(MeetingStateType.PENDING) || meeting.getState().equals(MeetingStateType.ACTIVE)) {
                if (meeting.getType().equals(meetingType)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Draws random ids from 1 to 1000 until one is not used by any meeting in the list. An id can
     * come back after its meeting has been deleted.
     */
    public int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(id));
        return id;
    }

    private boolean idNotUnique(int id) {
        boolean result = false;
        for (int i = 0; i < meetings.size(); i++) {
            if (id == meetings.get(i).getMeetingId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a signed tally, one entry per country, where a positive weight means for and a
     * negative one means against. While a meeting is pending this is a projection from attitudes
     * and relationships, and the player comes first with +votes, -votes or 0 if undecided. After
     * the vote it is read back from stored history rows.
     */
    public List<VotingResults> getVotingResults(Meeting meeting) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        List<VotingResults> votingResults = new ArrayList<>();
        if (meeting.getState() == MeetingStateType.PENDING) {
            int playerVote = 0;
            if (meeting.getPlayerAgreed() == 1) {
                playerVote = playerCountry.getVotes();
            } else if (meeting.getPlayerAgreed() == 0) {
                playerVote = -playerCountry.getVotes();
            }
            votingResults.add(new VotingResults(playerCountry.getResByNameCountry(), playerVote, playerCountry.getId()));
            List<Country> countries = GameEngineController.getInstance().getCountriesController().getCountryNonSort();
            for (int i = 0; i < countries.size(); i++) {
                MeetingHistory meetingHistory = getMeetingHistoryByIds(meeting.getMeetingId(), countries.get(i).getId());
                int minRelationship;
                // The threshold is worked out again for every country even though it depends only
                // on the meeting.
                if (meeting.getType() == MeetingsType.INVASION_RESOLUTION) {
                    minRelationship = getMinRelationshipForTerm(meeting.getTotalDays());
                } else {
                    minRelationship = getMinRelationshipForType(meeting.getType());
                }
                if (meetingHistory == null) {
                    // With no stored row, the target of an army-build embargo or an invasion
                    // resolution always votes against.
                    if (countries.get(i).getId() == meeting.getTargetCountryId() && (meeting.getType() == MeetingsType.EMBARGO_ARMY_BUILD || meeting.getType() == MeetingsType.INVASION_RESOLUTION)) {
                        votingResults.add(new VotingResults(ResByName.stringById(countries.get(i).getId()), -countries.get(i).getVotes(), countries.get(i).getId()));
                    } else {
                        int relationship;
                        // For the player's own proposals the live relationship is used. Otherwise
                        // the history lookup is repeated, and since no row matched above it falls
                        // back to 50.
                        if (meeting.getCountryId() == playerCountry.getId()) {
                            relationship = (int) countries.get(i).getRelationship();
                        } else {
                            relationship = getRelationshipFromHistory(meeting.getMeetingId(), countries.get(i).getId());
                        }
                        // This branch passes at a value equal to the threshold, while rows stored
                        // in history need a strictly higher attitude. Example with a 30-day
                        // invasion resolution (threshold 50): a stored attitude of 50 votes
                        // against, but the fallback value of 50 votes for.
                        if (relationship >= minRelationship) {
                            votingResults.add(new VotingResults(ResByName.stringById(countries.get(i).getId()), countries.get(i).getVotes(), countries.get(i).getId()));
                        } else {
                            votingResults.add(new VotingResults(ResByName.stringById(countries.get(i).getId()), -countries.get(i).getVotes(), countries.get(i).getId()));
                        }
                    }
                } else {
                    if (meetingHistory.getAttitude() > minRelationship) {
                        votingResults.add(new VotingResults(ResByName.stringById(countries.get(i).getId()), countries.get(i).getVotes(), countries.get(i).getId()));
                    } else {
                        votingResults.add(new VotingResults(ResByName.stringById(countries.get(i).getId()), -countries.get(i).getVotes(), countries.get(i).getId()));
                    }
                }
            }
        } else {
            // After the vote each weight comes from the stored row, signed by its agreed flag.
            // Rows are kept even for countries annexed since the vote.
            List<MeetingHistory> meetingsHistory = getMeetingHistoryById(meeting.getMeetingId());
            for (int i = 0; i < meetingsHistory.size(); i++) {
                if (meetingsHistory.get(i).getCountryId() != playerCountry.getId()) {
                    votingResults.add(new VotingResults(ResByName.stringById(meetingsHistory.get(i).getCountryId()),
                            (meetingsHistory.get(i).isAgreed() ? meetingsHistory.get(i).getVotes() : -meetingsHistory.get(i).getVotes()),
                            meetingsHistory.get(i).getCountryId()));
                }
            }
            // Other countries are sorted by display name, ignoring case, before the player's row
            // is inserted at index 0, so the player always heads the list.
            Collections.sort(votingResults, (lhs, rhs) -> lhs.name.compareToIgnoreCase(rhs.name));

            for (int i = 0; i < meetingsHistory.size(); i++) {
                if (meetingsHistory.get(i).getCountryId() == playerCountry.getId()) {
                    votingResults.add(0, new VotingResults(PlayerCountry.getInstance().getResByNameCountry(), (meetingsHistory.get(i).isAgreed() ? meetingsHistory.get(i).getVotes() : -meetingsHistory.get(i).getVotes()), meetingsHistory.get(i).getCountryId()));
                }
            }
        }
        return votingResults;
    }

    /**
     * Returns the stored attitude for the pair, or a neutral 50 when the country has no row for
     * this meeting.
     */
    public int getRelationshipFromHistory(int meetingId, int countryId) {
        for (int i = 0; i < meetingsHistory.size(); i++) {
            if (meetingId == meetingsHistory.get(i).getMeetingId() && countryId == meetingsHistory.get(i).getCountryId()) {
                return meetingsHistory.get(i).getAttitude();
            }
        }
        return 50;
    }

    /**
     * Closes a pending meeting: stores the votes, tallies them, and sets the outcome. daysToVote
     * -1 takes it out of getPendingMeetings, and daysForHistory starts the 365-day history period.
     */
    public void makeVoting(Meeting meeting) {
        meeting.setDaysToVote(-1);
        meeting.setDaysForHistory(365);

        // This must run while the state is still PENDING: saveVotedMeetingHistory relies on the
        // projected tally, which reads live relationships and pre-rolled attitudes. Only the rows
        // it creates let the post-vote branch of getVotingResults show the result later.
        saveVotedMeetingHistory(meeting);
        AgreeDisagree agreeDisagree = getVotes(meeting);

        if (agreeDisagree.isAccepted()) {
            meeting.setAccepted(true);
            // The active term starts here, so the term length counts from the day of the vote, not
            // from the day of the proposal.
            meeting.setDaysToExpire(meeting.getTotalDays());
            meeting.setState(MeetingStateType.ACTIVE);

            if (meeting.getCountryId() == PlayerCountry.getInstance().getId()) {
                AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
                // DIPLOMAT is granted on the first accepted player proposal and skipped once it is
                // recorded.
                if (achievementController.getLocalAchievements().getDiplomat() == 0) {
                    achievementController.applyAchievement(AchievementType.DIPLOMAT);
                }
            }
        } else {
            meeting.setAccepted(false);
            meeting.setDaysToExpire(0);
            meeting.setState(MeetingStateType.HISTORY);
        }

        // A meeting without a type keeps its new in-memory state but is not saved, reported in the
        // news or messaged.
        if (meeting.getType() == null) {
            return;
        }
        MeetingsRepository meetingsRepository = new MeetingsRepository();
        meetingsRepository.update(meeting);
        GameEngineController.getInstance().getNewspaperController().addNewspaperNews(1, meeting.isAccepted()
                ? NewspaperNewsType.DIPLOMACY_MEETING_ADOPTED : NewspaperNewsType.DIPLOMACY_MEETING_REJECTED, meeting.getCountryId(), -1, "");

        if (meeting.getCountryId() == PlayerCountry.getInstance().getId()) {
            MessagesController messagesController = GameEngineController.getInstance().getMessagesController();
            messagesController.addMessage(new MeetingResultMessage(meeting));
        }

        MissionsController.getInstance().updateMissionsAvailability(MissionType.VOTE.toString());
    }

    /**
     * Writes the final per-country votes for a meeting that is about to be tallied. A row for the
     * player is added when the player proposed the meeting or has voted. Other countries either
     * get a row built from the projected tally or have their vote weight refreshed. Rows whose
     * weight ends up 0 are then removed.
     */
    public void saveVotedMeetingHistory(Meeting meeting) {
        MeetingsHistoryRepository repository = new MeetingsHistoryRepository();
        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // A player who neither proposed nor voted gets no row, so after the vote the player does
        // not appear in the stored tally.
        if (meeting.getCountryId() == playerCountry.getId() || meeting.getPlayerAgreed() != -1) {
            MeetingHistory meetingHistory = new MeetingHistory();
            meetingHistory.setMeetingId(meeting.getMeetingId());
            meetingHistory.setCountryId(playerCountry.getId());
            meetingHistory.setAgreed(meeting.getPlayerAgreed() == 1);
            meetingHistory.setVotes(playerCountry.getVotes());
            int nextId = repository.save(meetingHistory);
            meetingHistory.setId(nextId);
            meetingsHistory.add(meetingHistory);
        }
        List<String> queries = new ArrayList<>();
        List<VotingResults> votingResults = getVotingResults(meeting);
        // The tally entry is used only to find the country and, for new rows, the side it voted
        // on. Entries whose id does not resolve to a country are skipped.
        for (int i = votingResults.size() - 1; i >= 0; i--) {
            Country country = countriesController.getCountryById(votingResults.get(i).id);
            if (country == null) {
                continue;
            }
            MeetingHistory meetingHistory = getMeetingHistoryByIds(meeting.getMeetingId(), country.getId());
            if (meetingHistory == null) {
                MeetingHistory tempMeetingHistory = new MeetingHistory();
                tempMeetingHistory.setMeetingId(meeting.getMeetingId());
                tempMeetingHistory.setCountryId(country.getId());
                tempMeetingHistory.setAgreed(votingResults.get(i).votes > 0);
                tempMeetingHistory.setVotes(country.getVotes());
                // New rows get an extreme attitude matching their side (100 or 0), so the attitude
                // check in getVotingResults gives the same side.
                tempMeetingHistory.setAttitude(votingResults.get(i).votes > 0 ? 100 : 0);
                int nextId = repository.save(tempMeetingHistory);
                tempMeetingHistory.setId(nextId);
                meetingsHistory.add(tempMeetingHistory);
            } else {
                meetingHistory.setVotes(country.getVotes());
                queries.add(meetingHistory.getUpdateString());
            }
        }
        DatabaseHelper.update(queries);
        // Every row of this meeting whose weight is 0 is deleted from the database and from
        // memory, including one for a country that holds no votes.
        for (int i = meetingsHistory.size() - 1; i >= 0; i--) {
            if (meetingsHistory.get(i).getMeetingId() == meeting.getMeetingId() && meetingsHistory.get(i).getVotes() == 0) {
                repository.delete(meetingsHistory.get(i).getId());
                meetingsHistory.remove(meetingsHistory.get(i));
            }
        }
    }

    /**
     * Cleans up after a country is annexed. Pending meetings it proposed or is targeted by are
     * deleted together with their history. Active meetings that target it end early and move to
     * history. Active meetings it proposed keep running, and meetings already in history are left
     * untouched.
     */
    public void changeMeetingsOfAnnexedCountry(int countryId) {
        boolean update = false;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getCountryId() == countryId || meetings.get(i).getTargetCountryId() == countryId) {
                Meeting meeting = meetings.get(i);
                MeetingsRepository meetingsRepository = new MeetingsRepository();
                if (meeting.getState() == MeetingStateType.PENDING) {
                    MeetingsHistoryRepository meetingsHistoryRepository = new MeetingsHistoryRepository();
                    meetingsHistoryRepository.deleteByMeetingId(meeting.getMeetingId());
                    for (int j = meetingsHistory.size() - 1; j >= 0; j--) {
                        if (meetingsHistory.get(j).getMeetingId() == meeting.getMeetingId()) {
                            meetingsHistory.remove(j);
                        }
                    }
                    // Removing by object is safe while walking indices downward, because only
                    // entries already visited shift position.
                    meetings.remove(meeting);
                    meetingsRepository.delete(meeting.getMeetingId());
                    update = true;
                } else if (meeting.getState() == MeetingStateType.ACTIVE && meeting.getTargetCountryId() == countryId) {
                    // Setting daysToExpire to 0 also takes the meeting out of getActiveMeetings;
                    // daysForHistory keeps the 365 set at voting time.
                    meeting.setDaysToExpire(0);
                    meeting.setState(MeetingStateType.HISTORY);
                    meetingsRepository.update(meeting);
                    update = true;
                }
            }
        }
        if (update) {
            UpdatesListener.update(MeetingsUpdated.class);
        }
    }

    /**
     * Returns the first row for the (meeting, country) pair, or null when that country has no row
     * yet.
     */
    public MeetingHistory getMeetingHistoryByIds(int meetingId, int countryId) {
        for (int i = 0; i < meetingsHistory.size(); i++) {
            if (meetingId == meetingsHistory.get(i).getMeetingId() && countryId == meetingsHistory.get(i).getCountryId()) {
                return meetingsHistory.get(i);
            }
        }
        return null;
    }

    /**
     * Returns a new list of all rows for the meeting, in storage order; it is empty when none
     * match.
     */
    public List<MeetingHistory> getMeetingHistoryById(int meetingId) {
        List<MeetingHistory> meetingHistories = new ArrayList<>();
        for (int i = 0; i < meetingsHistory.size(); i++) {
            if (meetingId == meetingsHistory.get(i).getMeetingId()) {
                meetingHistories.add(meetingsHistory.get(i));
            }
        }
        return meetingHistories;
    }


    /**
     * Sets the attitude a country needs in order to vote for each type. Example: an attitude of 75
     * passes NO_WARS (51) but fails PRODUCTION_RESTRICTED, which falls to the default of 90.
     * Invasion resolutions are judged by getMinRelationshipForTerm at the call sites instead.
     */
    public int getMinRelationshipForType(MeetingsType type) {
        int agreePercent;
        switch (type) {
            case EMBARGO_ARMY_BUILD:
                agreePercent = 60;
                break;
            case NO_WARS:
                agreePercent = 51;
                break;
            case NO_ANNEXATIONS:
                agreePercent = 30;
                break;
            case EMBARGO_MUNITION_TRADE:
                agreePercent = 40;
                break;
            default:
                agreePercent = 90;
        }
        return agreePercent;
    }


    /**
     * Pending is judged by daysToVote >= 0 rather than by state; makeVoting sets the counter to
     * -1. The list keeps the meetings' creation order.
     */
    public List<Meeting> getPendingMeetings() {
        List<Meeting> pendingMeetings = new ArrayList<>();
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getDaysToVote() >= 0) {
                pendingMeetings.add(meetings.get(i));
            }
        }
        return pendingMeetings;
    }

    /**
     * Returns the first meeting proposed by the player that has not been voted on yet, or null.
     */
    public Meeting getPlayerPendingMeeting() {
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getCountryId() == PlayerCountry.getInstance().getId()) {
                if (meetings.get(i).getDaysToVote() >= 0) {
                    return meetings.get(i);
                }
            }
        }
        return null;
    }

    /**
     * A stored row decides the answer when one exists. Otherwise the projected tally is used,
     * where a zero weight counts as agreeing; this is the case for the player before voting. False
     * is returned when the country appears in neither.
     */
    public boolean isCountryAgreeOnMeeting(int meetingId, int countryId) {
        for (MeetingHistory meetingHistory : getMeetingHistoryById(meetingId)) {
            if (meetingHistory.getCountryId() == countryId) {
                return meetingHistory.isAgreed();
            }
        }
        List<VotingResults> votingResults = MeetingsController.getInstance().getVotingResults(MeetingsController.getInstance().getMeetingById(meetingId));
        for (int i = 0; i < votingResults.size(); i++) {
            VotingResults vote = votingResults.get(i);
            if (vote.id == countryId) {
                return vote.votes >= 0;
            }
        }
        return false;
    }

    /**
     * Judged by the accepted flag and the remaining days rather than by state, so meetings ended
     * early with daysToExpire 0 are left out.
     */
    public List<Meeting> getActiveMeetings() {
        List<Meeting> activeMeetings = new ArrayList<>();
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).isAccepted() && meetings.get(i).getDaysToExpire() > 0) {
                activeMeetings.add(meetings.get(i));
            }
        }
        return activeMeetings;
    }


    /**
     * History means voted (daysToVote < 0), expired, and still inside the 365-day display period.
     */
    public List<Meeting> getHistoryMeetings() {
        List<Meeting> historyMeetings = new ArrayList<>();
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getDaysToVote() < 0 && meetings.get(i).getDaysToExpire() <= 0 && meetings.get(i).getDaysForHistory() >= 0) {
                historyMeetings.add(meetings.get(i));
            }
        }
        return historyMeetings;
    }

    public Meeting getMeetingById(int id) {
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.get(i).getMeetingId() == id) {
                return meetings.get(i);
            }
        }
        return null;
    }

    /**
     * Month lengths are fixed day counts, so a treaty type maps to the exact values
     * getMinRelationshipForTerm looks for. Any type not listed gives 0 days.
     */
    private int getTotalDaysForType(PeaceTreatyType type) {
        switch (type) {
            case ONE_MONTH:
                return 30;
            case TWO_MONTH:
                return 61;
            case SIX_MONTH:
                return 182;
            case NINE_MONTH:
                return 273;
            case ONE_YEAR:
                return 365;
            case TWO_YEARS:
                return 730;
            case THREE_YEARS:
                return 1095;
            default:
                return 0;
        }
    }

    /**
     * Only ACTIVE meetings restrict; pending and history ones do not.
     */
    public boolean getEmbargoArmyBuild(int countryId) {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.EMBARGO_ARMY_BUILD && meetings.get(i).getTargetCountryId() == countryId) {
                return true;
            }
        }
        return false;
    }

    public boolean getNoWars() {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.NO_WARS) {
                return true;
            }
        }
        return false;
    }

    public boolean getInvasionResolution(int countryId) {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.INVASION_RESOLUTION && meetings.get(i).getTargetCountryId() == countryId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the NO_WARS meeting with the most days left. It returns an empty string when there is
     * none, or when every such meeting shows 0 days left.
     */
    public String getNoWarsEndDate() {
        int daysToExpire = 0;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.NO_WARS && meetings.get(i).getDaysToExpire() > daysToExpire) {
                daysToExpire = meetings.get(i).getDaysToExpire();
            }
        }
        if (daysToExpire == 0) {
            return "";
        }
        return CalendarController.getInstance().getFormatTime(daysToExpire);
    }

    /**
     * Returns the active NO_ANNEXATIONS meeting with the most days left. Because the scan runs
     * backwards with a strict comparison, ties go to the meeting later in the list. It returns
     * null if there is none.
     */
    public Meeting getNoAnnexationsEndDateMeeting() {
        int daysToExpire = 0;
        int position = -1;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.NO_ANNEXATIONS && meetings.get(i).getDaysToExpire() > daysToExpire) {
                daysToExpire = meetings.get(i).getDaysToExpire();
                position = i;
            }
        }
        if (position == -1) {
            return null;
        }
        return meetings.get(position);
    }

    /**
     * Names are compared ignoring case, and a restriction with no resource type matches every
     * resource.
     */
    public boolean getProductionRestricted(String resType) {
        if (resType == null) {
            return false;
        }
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.PRODUCTION_RESTRICTED && (meetings.get(i).getResourceType() == null || meetings.get(i).getResourceType().equalsIgnoreCase(resType))) {
                return true;
            }
        }
        return false;
    }

    public boolean getNoAnnexations() {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.NO_ANNEXATIONS) {
                return true;
            }
        }
        return false;
    }

    public boolean getEmbargoMunitionTrade() {
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.EMBARGO_MUNITION_TRADE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the longest remaining embargo term. If no embargo is active, expireDay stays 0 and
     * today's date is formatted.
     */
    public String getEmbargoFinishDate() {
        int expireDay = 0;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.EMBARGO_MUNITION_TRADE) {
                if (expireDay < meetings.get(i).getDaysToExpire()) {
                    expireDay = meetings.get(i).getDaysToExpire();
                }
            }
        }
        return DateFormatHelper.formatDate(CalendarController.getInstance().getAfterCurrentTime(expireDay));
    }

    /**
     * Unlike getProductionRestricted, this match is case-sensitive. With no matching meeting the
     * result is today's date.
     */
    public String getRestrictionFinishDate(String resourceType) {
        int expireDay = 0;
        for (int i = meetings.size() - 1; i >= 0; i--) {
            if (meetings.get(i).getState() == MeetingStateType.ACTIVE && meetings.get(i).getType() == MeetingsType.PRODUCTION_RESTRICTED && meetings.get(i).getResourceType().equals(resourceType)) {
                if (expireDay < meetings.get(i).getDaysToExpire()) {
                    expireDay = meetings.get(i).getDaysToExpire();
                }
            }
        }
        return DateFormatHelper.formatDate(CalendarController.getInstance().getAfterCurrentTime(expireDay));
    }

    /**
     * The player's own proposals carry playerAgreed 1, so only meetings the player has not voted
     * on are counted.
     */
    public int getUnvotedMeetingsAmount() {
        int unvotedQuantity = 0;
        List<Meeting> pendingMeetings = getPendingMeetings();
        for (Meeting meeting : pendingMeetings) {
            if (meeting.getPlayerAgreed() == -1) {
                unvotedQuantity++;
            }
        }
        return unvotedQuantity;
    }

    /**
     * Forces a country's stored vote on a meeting. Attitude is pinned to 100 or 0, so the check in
     * getVotingResults agrees with the flag: 100 is above the highest threshold (90), and 0 is not
     * above the lowest (30). A new row is saved and then updated again below, which writes the
     * same values.
     */
    public void bribeCountry(Meeting meeting, int countryId, boolean agreed) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        MeetingHistory meetingHistory = MeetingsController.getInstance().getMeetingHistoryByIds(meeting.getMeetingId(), countryId);
        if (meetingHistory == null) {
            meetingHistory = new MeetingHistory();
            meetingHistory.setMeetingId(meeting.getMeetingId());
            meetingHistory.setCountryId(country.getId());
            meetingHistory.setAgreed(agreed);
            meetingHistory.setVotes(country.getVotes());
            meetingHistory.setAttitude(agreed ? 100 : 0);
            MeetingsHistoryRepository repository = new MeetingsHistoryRepository();
            int nextId = repository.save(meetingHistory);
            meetingHistory.setId(nextId);
            MeetingsController.getInstance().getMeetingsHistory().add(meetingHistory);
        } else {
            meetingHistory.setAgreed(agreed);
            meetingHistory.setAttitude(agreed ? 100 : 0);
        }
        MeetingsHistoryRepository repository = new MeetingsHistoryRepository();
        repository.update(meetingHistory);
    }

    /**
     * Returns a fixed factor for each meeting type, and 1 for any type not listed.
     */
    public int getBribeCoefByType(Meeting meeting) {
        switch (meeting.getType()) {
            case EMBARGO_ARMY_BUILD:
                return 3;
            case NO_WARS:
                return 4;
            case PRODUCTION_RESTRICTED:
                return 2;
            case NO_ANNEXATIONS:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * Gives the 1-based position of the player's pending proposal among all pending meetings. It
     * also returns 1 when the player has none.
     */
    public int getMeetingPosition() {
        List<Meeting> allMeetings = getPendingMeetings();
        for (int i = 0; i < allMeetings.size(); i++) {
            if (allMeetings.get(i).getCountryId() == PlayerCountry.getInstance().getId()) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Longer terms need a higher attitude. Only the exact day counts from getTotalDaysForType
     * match; a 30-day term or any other value uses 50.
     */
    public int getMinRelationshipForTerm(int totalDays) {
        switch (totalDays) {
            case 61:
                return 55;
            case 182:
                return 60;
            case 273:
                return 65;
            case 365:
                return 70;
            case 730:
                return 80;
            case 1095:
                return 90;
            default:
                return 50;
        }
    }
}
