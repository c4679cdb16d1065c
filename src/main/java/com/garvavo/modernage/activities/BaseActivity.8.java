package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.dialogs.AllAnnexedCountriesDialog;
import com.garvavo.modernage.dialogs.AnimationDialog;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.dialogs.AnnexedDataDialog;
import com.garvavo.modernage.dialogs.ArmyBuildConstructionDialog;
import com.garvavo.modernage.dialogs.ArmyBuildInfoDialog;
import com.garvavo.modernage.dialogs.AskAttackDialog;
import com.garvavo.modernage.dialogs.AssessTranslationDialog;
import com.garvavo.modernage.dialogs.AttackBanditsDialog;
import com.garvavo.modernage.dialogs.AttackCountryDialog;
import com.garvavo.modernage.dialogs.BaseCloseableDialog;
import com.garvavo.modernage.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.modernage.dialogs.BaseInfoDialog;
import com.garvavo.modernage.dialogs.BigResearchDialog;
import com.garvavo.modernage.dialogs.BuildCancelDialog;
import com.garvavo.modernage.dialogs.BuildConstructionDialog;
import com.garvavo.modernage.dialogs.ChangePlayerCountryNameDialog;
import com.garvavo.modernage.dialogs.ConfirmationBigResearchDialog;
import com.garvavo.modernage.dialogs.ConfirmationDialog;
import com.garvavo.modernage.dialogs.ConfirmationDiplomacyDialog;
import com.garvavo.modernage.dialogs.ConfirmationPauseGameDialog;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.dialogs.CountryMessageDialog;
import com.garvavo.modernage.dialogs.DesertionDialog;
import com.garvavo.modernage.dialogs.DiplomacyEmbassyDialog;
import com.garvavo.modernage.dialogs.DiplomacyTreatyBreakDialog;
import com.garvavo.modernage.dialogs.DiplomacyTreatyDialog;
import com.garvavo.modernage.dialogs.DismissArmyDialog;
import com.garvavo.modernage.dialogs.DraftInfoDialog;
import com.garvavo.modernage.dialogs.DraftMercenariesDialog;
import com.garvavo.modernage.dialogs.DraftPeasantsDialog;
import com.garvavo.modernage.dialogs.DrillLevelDialog;
import com.garvavo.modernage.dialogs.EpidemyDialog;
import com.garvavo.modernage.dialogs.EventInfoDialog;
import com.garvavo.modernage.dialogs.FreeCountryDialog;
import com.garvavo.modernage.dialogs.FreeEverydayResourceDialog;
import com.garvavo.modernage.dialogs.GameOverDialog;
import com.garvavo.modernage.dialogs.HelpToAllDialog;
import com.garvavo.modernage.dialogs.IdeologyPayDialog;
import com.garvavo.modernage.dialogs.IdeologySelectionDialog;
import com.garvavo.modernage.dialogs.InAppShopThanksDialog;
import com.garvavo.modernage.dialogs.IncomeOtherStatisticDialog;
import com.garvavo.modernage.dialogs.InstantBuildDialog;
import com.garvavo.modernage.dialogs.LawSelectionDialog;
import com.garvavo.modernage.dialogs.LawsInfoDialog;
import com.garvavo.modernage.dialogs.LossesDialog;
import com.garvavo.modernage.dialogs.MapBanditsDialog;
import com.garvavo.modernage.dialogs.MeetingProductionRestrictedDialog;
import com.garvavo.modernage.dialogs.MeetingsAddDialog;
import com.garvavo.modernage.dialogs.MeetingsVotesDialog;
import com.garvavo.modernage.dialogs.MinistryBuildConstructionDialog;
import com.garvavo.modernage.dialogs.MinistryBuildInfoDialog;
import com.garvavo.modernage.dialogs.MovementOnMapDialog;
import com.garvavo.modernage.dialogs.NotGemsDialog;
import com.garvavo.modernage.dialogs.NuclearMbrDialog;
import com.garvavo.modernage.dialogs.NuclearWarfareDialog;
import com.garvavo.modernage.dialogs.OfficersRankSelectionDialog;
import com.garvavo.modernage.dialogs.ParleyNoInvaders;
import com.garvavo.modernage.dialogs.PartyDialog;
import com.garvavo.modernage.dialogs.PartyInProgressDialog;
import com.garvavo.modernage.dialogs.PlayerCountryInfoDialog;
import com.garvavo.modernage.dialogs.PopulationDraftDialog;
import com.garvavo.modernage.dialogs.PopulationDraftInfoDialog;
import com.garvavo.modernage.dialogs.ProductionInfoDialog;
import com.garvavo.modernage.dialogs.RateGameDialog;
import com.garvavo.modernage.dialogs.ReallyDismissArmyDialog;
import com.garvavo.modernage.dialogs.ReligionSelectionDialog;
import com.garvavo.modernage.dialogs.ResearchDialog;
import com.garvavo.modernage.dialogs.SabotageInfoDialog;
import com.garvavo.modernage.dialogs.SellOutGemsMadnessDialog;
import com.garvavo.modernage.dialogs.SellOutInfoDialog;
import com.garvavo.modernage.dialogs.SellOutRoyalDialog;
import com.garvavo.modernage.dialogs.SellOutStartDialog;
import com.garvavo.modernage.dialogs.SellOutSubscriptionDialog;
import com.garvavo.modernage.dialogs.SendArmyDialog;
import com.garvavo.modernage.dialogs.SendHelpDialog;
import com.garvavo.modernage.dialogs.SendResourcesDialog;
import com.garvavo.modernage.dialogs.SpySabotageDialog;
import com.garvavo.modernage.dialogs.StartWar3dDialog;
import com.garvavo.modernage.dialogs.StatisticInfoDialog;
import com.garvavo.modernage.dialogs.StorageDialog;
import com.garvavo.modernage.dialogs.StorageInfoDialog;
import com.garvavo.modernage.dialogs.SubscriptionExpiredDialog;
import com.garvavo.modernage.dialogs.TradeAgreementDialog;
import com.garvavo.modernage.dialogs.TradeDealBuySellDialog;
import com.garvavo.modernage.dialogs.TradeDealSellEverythingDialog;
import com.garvavo.modernage.dialogs.TradeInfoDialogWithOptions;
import com.garvavo.modernage.dialogs.TradeStockDialog;
import com.garvavo.modernage.dialogs.TrophyDialog;
import com.garvavo.modernage.dialogs.UnavailableResourceInfoDialog;
import com.garvavo.modernage.dialogs.UnavailableResourcesAfterUpdateDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.dialogs.VictoryDialog;
import com.garvavo.modernage.dialogs.WarEndDialog;
import com.garvavo.modernage.dialogs.WarEndLoseDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.KievanLog;
import java.util.List;

/**
 * This base activity receives game events and turns each one into at most one dialog. It shows the
 * dialog now or queues it until the activity can commit fragments.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged,
        PopulationUpdated,
        MilitaryActionsUpdated,
        NewspaperUpdated,
        TutorialViewControl,
        UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener,
        ViewCloseListener,
        BigResearchUpdated {

    /**
     * This list holds dialogs built by onEvent while the activity was paused or its state was
     * saved. They are kept with their arguments already set.
     */
    private List<DialogFragment> pendingDialogs;
    protected List<DialogFragment> pendingCloseDialogs;
    private BaseCloseableDialog baseCloseableDialog;

    public FragmentManager fragmentManager;
    /**
     * When set, onEvent queues dialogs instead of committing them.
     */
    public boolean savedInstanceStateDone;
    /**
     * This starts true, so the activity counts as paused until something clears the flag.
     */
    public boolean paused = true;

    /**
     * Picks the dialog for the given event and shows it, or queues it while the activity
     * cannot show dialogs.
     */
    public void onEvent(EventType event, Bundle args) {
        // args may be null for most events. OPEN_MAP_OF_DIALOG dereferences it unconditionally,
        // and COUNTRY_ON_MAP and DIPLOMACY_CONFIRM_DIALOG dereference it when a dialog with their
        // tag is already present.
        KievanLog.main("BaseActivity -> onEvent() -> trying to show " + event + " dialog");
        DialogFragment dialog = null;
        // The fragment manager is fetched lazily here, so the field is set on the first event even
        // if nothing assigned it earlier.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The enum constant's name is both the lookup key for the duplicate checks and the tag
        // passed to show(). Renaming an EventType constant therefore changes which shown dialogs
        // it matches.
        String dialogTag = String.valueOf(event);
        switch (event) {
            case EVENT_INFO:
                dialog = new EventInfoDialog();
                break;
            case EVENT_PRODUCTION_INFO:
                dialog = new ProductionInfoDialog();
                break;
            case EVENT_STORAGE_INFO:
                dialog = new StorageInfoDialog();
                break;
            case STORAGE:
                // Only a dialog already added to the fragment manager under this tag blocks a new
                // one. A dialog still waiting in pendingDialogs is not found by findFragmentByTag,
                // so two STORAGE events while paused both get queued. The same holds for every
                // findFragmentByTag guard below.
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new StorageDialog();
                }
                break;
            case INSTANT_BUILD:
                // At interactive step 15, an open instant-build dialog does not block a new one.
                // The other build, draft, dismiss and nuclear dialogs still block it in every
                // step.
                if ((isNoFragment(event) || InteractiveController.getInstance().getStep() == 15)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DISMISS_ARMY)
                        && isNoFragment(EventType.NUCLEAR_MBR)) {
                    dialog = new InstantBuildDialog();
                }
                break;
            case MOVEMENT:
                dialog = new MovementOnMapDialog();
                break;
            case OPEN_MAP_OF_DIALOG:
                // args must not be null here. Bundle.getInt returns 0 when "countryId" is absent.
                // No dialog is created, so the method returns at the null check below after
                // opening the map.
                int countryId = args.getInt("countryId");
                openMap(null, false, null, countryId);
                break;
            case BUILD_CONSTRUCTION:
                // The construction dialog is blocked while a cancel-build or instant-build dialog
                // is reported by isNoFragment. The same pair guards the army-build and nuclear
                // cases.
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)) {
                    dialog = new BuildConstructionDialog();
                }
                break;
            case CANCEL_BUILD:
                // Cancel-build requires that none of the instant-build, draft, army-build,
                // construction, dismiss or nuclear dialogs is reported. This mirrors the
                // INSTANT_BUILD guard above.
                if (isNoFragment(event)
                        && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DISMISS_ARMY)
                        && isNoFragment(EventType.NUCLEAR_MBR)) {
                    dialog = new BuildCancelDialog();
                }
                break;
            case NUCLEAR_MBR:
                if (isNoFragment(event) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD)) {
                    dialog = new NuclearMbrDialog();
                }
                break;
            case NUCLEAR_WARFARE:
                dialog = new NuclearWarfareDialog();
                break;
            case ASK_ATTACK:
                if (isNoFragment(event)) {
                    dialog = new AskAttackDialog();
                }
                break;
            case ATTACK_COUNTRY:
                dialog = new AttackCountryDialog();
                // The dialog is recorded in pendingCloseDialogs right after creation, whether it
                // is later shown or queued. pendingCloseDialogs must be initialised before this
                // event arrives.
                pendingCloseDialogs.add(dialog);
                break;
            case ARMY_BUILD_CONSTRUCTION:
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)) {
                    dialog = new ArmyBuildConstructionDialog();
                }
                break;
            case DRAFT_PEASANTS:
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.DISMISS_ARMY)) {
                    dialog = new DraftPeasantsDialog();
                }
                break;
            case DRAFT_MERCENARIES:
                if (isNoFragment(event)) {
                    dialog = new DraftMercenariesDialog();
                }
                break;
            case DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new DraftInfoDialog();
                }
                break;
            case POPULATION_DRAFT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new PopulationDraftDialog();
                }
                break;
            case POPULATION_DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new PopulationDraftInfoDialog();
                }
                break;
            case DESERTION_ARMY:
                dialog = new DesertionDialog();
                break;
            case DISMISS_ARMY:
                // Dismissing the army is also blocked by an open draft-mercenaries dialog. In the
                // reverse direction, DRAFT_MERCENARIES checks only its own tag.
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.DRAFT_MERCENARIES)) {
                    dialog = new DismissArmyDialog();
                }
                break;
            case REAL_DISMISS_ARMY:
                dialog = new ReallyDismissArmyDialog();
                break;
            case DRILL:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new DrillLevelDialog();
                }
                break;
            case SEND_HELP:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new SendHelpDialog();
                }
                break;
            case SEND_ARMY:
                if (isNoFragment(event)) {
                    dialog = new SendArmyDialog();
                }
                break;
            case SEND_RESOURCE_DIALOG:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new SendResourcesDialog();
                }
                break;
            case COUNTRY_ON_MAP:
                // The "Exit" key forces a new dialog even when one with this tag is already shown.
                // The containsKey call runs only when such a dialog exists, so args must not be
                // null then.
                if (fragmentManager.findFragmentByTag(dialogTag) == null || args.containsKey("Exit")) {
                    // The method returns at once while the shared "RestartLoadingStatus" flag is
                    // set, so nothing is shown or queued.
                    boolean isRestartLoadingStatus = GameEngineController.getShared().getBoolean("RestartLoadingStatus",
                            false);
                    if (isRestartLoadingStatus) {
                        return;
                    }
                    dialog = new CountryInfoAllDialog();
                }
                break;
            case BANDITS_ON_MAP:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new MapBanditsDialog();
                }
                break;
            case ALL_ANNEXED_COUNTRIES:
                if (isNoFragment(event)) {
                    dialog = new AllAnnexedCountriesDialog();
                }
                break;
            case ANNEXED_COUNTRY:
                if (isNoFragment(event)) {
                    dialog = new AnnexedCountryDialog();
                }
                break;
            case COUNTRY_MESSAGE:
                if (isNoFragment(event)) {
                    dialog = new CountryMessageDialog();
                }
                break;
            case ANNEXED_DATA:
                if (isNoFragment(event)) {
                    dialog = new AnnexedDataDialog();
                }
                break;
            case RESEARCH_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ResearchDialog();
                }
                break;
            case DEFEAT:
                // While a restart is in process, DEFEAT is ignored entirely and no dialogs are
                // dismissed.
                if (GameEngineController.isRestartInProcess()) {
                    return;
                }
                // Open dialogs are dismissed before the game-over dialog is created. Off the UI
                // thread, runOnUiThread only posts this dismissal, so it may run after this method
                // has already shown or queued GameOverDialog.
                runOnUiThread(() -> dismissAllDialogs(getSupportFragmentManager()));
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new GameOverDialog();
                }
                break;
            case BASE_INFO:
                dialog = new BaseInfoDialog();
                break;
            case BASE_CONFIRM_MILITARY:
                dialog = new BaseConfirmationMilitaryDialog();
                break;
            case FREE_COUNTRY:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new FreeCountryDialog();
                }
                break;
            case SABOTAGE_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new SabotageInfoDialog();
                }
                break;
            case SPY_SABOTAGE:
                if (isNoFragment(event)) {
                    dialog = new SpySabotageDialog();
                }
                break;
            case STATISTIC_INFO:
                dialog = new StatisticInfoDialog();
                break;
            case INCOME_OTHER:
                if (isNoFragment(event)) {
                    dialog = new IncomeOtherStatisticDialog();
                }
                break;
            case CONFIRM_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ConfirmationDialog();
                }
                break;
            case PAUSE_CONFIRM_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ConfirmationPauseGameDialog();
                }
                break;
            case VICTORY_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new VictoryDialog();
                }
                break;
            case TROPHY:
                dialog = new TrophyDialog();
                break;
            case UNAVAILABLE_RESOURCE:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new UnavailableResourceInfoDialog();
                }
                break;
            case FREE_EVERYDAY_RESOURCE:
                if (isNoFragment(event)) {
                    dialog = new FreeEverydayResourceDialog();
                }
                break;
            case ASSESS_TRANSLATION:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new AssessTranslationDialog();
                }
                break;
            case MEETINGS_ADD_DIALOG:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new MeetingsAddDialog();
                }
                break;
            case VOTING:
                dialog = new MeetingsVotesDialog();
                break;
            case MEETING_PROD_RESTRICTED:
                if (isNoFragment(event)) {
                    dialog = new MeetingProductionRestrictedDialog();
                }
                break;
            case SELL_OUT:
                if (isNoFragment(event)) {
                    dialog = new SellOutInfoDialog();
                }
                break;
            case SELL_OUT_SUBSCRIPTION:
                if (isNoFragment(event)) {
                    dialog = new SellOutSubscriptionDialog();
                }
                break;
            case SUBSCRIPTION_EXPIRED:
                // The static subscriptionShowOne flag blocks this dialog in addition to the
                // isNoFragment check.
                if (isNoFragment(event) && !SubscriptionExpiredDialog.subscriptionShowOne) {
                    dialog = new SubscriptionExpiredDialog();
                }
                break;
            case HELP_TO_ALL:
                if (isNoFragment(event)) {
                    dialog = new HelpToAllDialog();
                }
                break;
            case START_WAR3D:
                // No dialog is created while the activity is finishing. Any non-null args bypass
                // the isNoFragment check.
                if (!isFinishing() && (isNoFragment(event) || args != null)) {
                    dialog = new StartWar3dDialog();
                }
                break;
            case MINISTRY_BUILD_INFO:
                if (isNoFragment(event)) {
                    dialog = new MinistryBuildInfoDialog();
                }
                break;
            case MINISTRY_BUILD_CONSTRUCTION:
                if (isNoFragment(event)) {
                    dialog = new MinistryBuildConstructionDialog();
                }
                break;
            case ARMY_BUILD_INFO:
                if (isNoFragment(event)) {
                    dialog = new ArmyBuildInfoDialog();
                }
                break;
            case LOSSES_DIALOG:
                dialog = new LossesDialog();
                break;
            case EPIDEMY:
                dialog = new EpidemyDialog();
                break;
            case PARLEY_NO_INVADERS:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new ParleyNoInvaders();
                }
                break;
            case TRADE_DEAL_BUYSELL:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeDealBuySellDialog();
                }
                break;
            case TRADE_DEAL_SELL_EVERYTHING:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeDealSellEverythingDialog();
                }
                break;
            case THANKS:
                if (isNoFragment(event)) {
                    dialog = new InAppShopThanksDialog();
                }
                break;
            case NOT_GEMS:
                if (isNoFragment(event)) {
                    dialog = new NotGemsDialog();
                }
                break;
            case RATE_GAME:
                if (isNoFragment(event)) {
                    dialog = new RateGameDialog();
                }
                break;
            case CONFIRM_BIG_RESEARCH_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ConfirmationBigResearchDialog();
                }
                break;
            case BIG_RESEARCH_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new BigResearchDialog();
                }
                break;
            case TRADE_STOCK:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeStockDialog();
                }
                break;
            case TRADE_AGREEMENT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeAgreementDialog();
                }
                break;
            case TRADE_INFO_WITH_OPTIONS:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeInfoDialogWithOptions();
                }
                break;
            case LIBERALISM_DIALOG:
                dialog = new IdeologyPayDialog();
                break;
            case DIPLOMACY_CONFIRM_DIALOG:
                // When a dialog is already reported by isNoFragment, the "Exit" key still lets a
                // new one through. In that branch args must not be null.
                if (isNoFragment(event) || args.containsKey("Exit")) {
                    dialog = new ConfirmationDiplomacyDialog();
                }
                break;
            case DIPLOMACY_EMBASSY:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new DiplomacyEmbassyDialog();
                }
                break;
            case DIPLOMACY_TREATY:
                dialog = new DiplomacyTreatyDialog();
                break;
            case DIPLOMACY_TREATY_BREAK:
                if (isNoFragment(event)) {
                    dialog = new DiplomacyTreatyBreakDialog();
                }
                break;
            case OFFICER_RANK:
                if (isNoFragment(event)) {
                    dialog = new OfficersRankSelectionDialog();
                }
                break;
            case OPEN_3D_MAP_DIALOG:
                open3DMap();
                break;
            case PLAYER_COUNTRY_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    // The game is stopped only when no arguments are passed. Callers that supply
                    // args keep the calendar running.
                    if (args == null) {
                        CalendarController.getInstance().stopGame();
                    }
                    dialog = new PlayerCountryInfoDialog();
                    // The StackElement is added as soon as the dialog is created, even if the
                    // dialog is then queued rather than shown.
                    GameEngineController.addActivity(new StackElement(PlayerCountryInfoDialog.class));
                }
                break;
            case CHANGE_PLAYER_COUNTRY_NAME:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new ChangePlayerCountryNameDialog();
                }
                break;
            case RELIGION_SELECT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new ReligionSelectionDialog();
                }
                break;
            case UNAVAILABLE_RESOURCES_AFTER_UPDATE:
                if (isNoFragment(event)) {
                    dialog = new UnavailableResourcesAfterUpdateDialog();
                }
                break;
            case IDEOLOGY_SELECT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new IdeologySelectionDialog();
                }
                break;
            case LAWS_INFO:
                if (isNoFragment(event)) {
                    dialog = new LawsInfoDialog();
                }
                break;
            case SHOW_ANIMATION:
                dialog = new AnimationDialog();
                break;
            case WAR_END:
                // When GameEngineController.isGL30 is false, the isNoFragment check is skipped and
                // a second war-end dialog may be created.
                if (isNoFragment(event) || !GameEngineController.isGL30) {
                    dialog = new WarEndDialog();
                    // This is the same condition that sends the dialog to pendingDialogs below.
                    // The Map3DActivity flag is cleared only when the war-end dialog will be
                    // queued rather than shown now.
                    if (savedInstanceStateDone || paused) {
                        Map3DActivity.noRestoreBattle = false;
                    }
                }
                break;
            case WAR_END_LOSE:
                if (isNoFragment(event) || !GameEngineController.isGL30) {
                    dialog = new WarEndLoseDialog();
                }
                break;
            case PARTY_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new PartyDialog();
                }
                break;
            case PARTY_IN_PROGRESS:
                if (isNoFragment(event)) {
                    dialog = new PartyInProgressDialog();
                }
                break;
            case ATTACK_BANDITS:
                dialog = new AttackBanditsDialog();
                break;
            case LAW_SELECT:
                if (isNoFragment(event)) {
                    dialog = new LawSelectionDialog();
                }
                break;
            case SELL_OUT_GEMS_MADNESS_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new SellOutGemsMadnessDialog();
                }
                break;
            case SELL_OUT_ROYAL_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new SellOutRoyalDialog();
                }
                break;
            // This is the last case, so the missing break causes no fall-through. Event types
            // without a case leave dialog null.
            case SELL_OUT_START_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new SellOutStartDialog();
                }
        }
        // A null dialog here means one of three things. Either a guard rejected the event, or the
        // case only opened a map, or the event has no case in the switch. In all three, nothing is
        // queued.
        if (dialog == null) {
            return;
        }
        // Without args, the dialog receives no arguments at all, so dialogs created here must
        // accept a null getArguments().
        if (args != null) {
            dialog.setArguments(args);
        }
        // Dialogs are queued instead of shown once instance state is saved or while paused,
        // because a fragment transaction committed after onSaveInstanceState throws
        // IllegalStateException. The single `|` evaluates both flags but gives the same result as
        // `||`. Because paused starts true, events that arrive before the first resume are queued
        // too.
        if (savedInstanceStateDone | paused) {
            pendingDialogs.add(dialog);
        } else {
            // Any tracked closeable dialog is paused and forgotten only on the show path. Queuing
            // a dialog leaves it untouched.
            if (baseCloseableDialog != null) {
                baseCloseableDialog.onPause();
                baseCloseableDialog = null;
            }
            dialog.show(fragmentManager, dialogTag);
        }
    }

}
