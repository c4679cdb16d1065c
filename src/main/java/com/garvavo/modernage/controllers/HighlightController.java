/*
 * Keeps one shared instance that draws a guided-highlight overlay: a shade layout is inflated into
 * parentRoot and the on-screen rectangle of a target view is cut out of it through
 * CircleOverlayView. A pending enum in highlightType (backed up in highlightTypeTempStore) is
 * turned by initHighlight into a tab check plus a view lookup in currentRoot, often a RecyclerView
 * item found after the next global layout pass. Clicks are routed through GameEngineController and
 * turned off while the overlay is built, then turned back on once a rectangle is drawn or a delay
 * runs out. setParentRoot must run before any drawing, because drawShade adds the overlay to
 * parentRoot.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.InAppShopActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.activities.MapActivity;
import com.garvavo.modernage.activities.MilitaryCampaignsActivity;
import com.garvavo.modernage.activities.MinistryActivity;
import com.garvavo.modernage.activities.ProductionActivity;
import com.garvavo.modernage.activities.StaffActivity;
import com.garvavo.modernage.activities.TributeActivity;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.CircleOverlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reacts to the overlay being closed through ViewCloseListener by tearing down the shade and its
 * view.
 */
public class HighlightController implements ViewCloseListener {

    /**
     * Created eagerly, so every caller of getInstance shares the same roots, shade and pending
     * type.
     */
    private static HighlightController ourInstance = new HighlightController();

    private boolean isAddedToCurrent;
    /**
     * Overlay inflated by drawShade; onHighlightViewClosed removes whichever one was inflated
     * last.
     */
    private View highlightView;
    /**
     * Created lazily at screen size by getBitmap, and replaced by the shade's drawing cache in
     * clearViews.
     */
    private Bitmap bitmap;
    /**
     * Pending target for initHighlight; it is set to null at the end of each initHighlight run, so
     * a highlight fires once.
     */
    private Enum highlightType;
    /**
     * Backup of the pending type that outlives that reset, so a later uiLoaded call, for example
     * after a tab switch, can restore it and try again.
     */
    private Enum highlightTypeTempStore;
    /**
     * Screen view searched for target views; null roots passed in never overwrite it.
     */
    private ViewGroup currentRoot;
    /**
     * Container that receives the overlay and that holds the TabHost checked by the tab helpers.
     */
    private ViewGroup parentRoot;
    private CircleOverlayView vShade;
    /**
     * False while a highlight is being shown, set back to true when it closes or a branch finishes
     * without drawing.
     */
    private boolean closeHighlight = true;
    private boolean isProduct;
    /**
     * Records that this controller turned clicks off, so enableClicks calls the engine only once
     * per disableClicks.
     */
    private boolean clicksDisabled;
    /**
     * Set to true whenever highlightView starts a direct view highlight.
     */
    public boolean subscriptionNeedClick;

    /**
     * Tab indexes are local to each screen's TabHost, so equal numbers in different groups point
     * to different tabs.
     */
    private final int TAB_PRODUCTION_MILITARY = 0;
    private final int TAB_PRODUCTION_DOMESTIC = 1;
    private final int TAB_PRODUCTION_FOSSIL = 2;
    private final int TAB_PRODUCTION_RESEARCH = 3;

    /**
     * TAB_SHOP_ADS and TAB_SHOP_FREE_GEMS share index 4, and several others share 0 or 1 because
     * they belong to different screens.
     */
    private final int TAB_POPULATION_DRAFT = 1;
    private final int TAB_DIPLOMACY_MANAGE = 1;
    private final int TAB_DRAFT_DRILL = 2;
    private final int TAB_SHOP_ADS = 4;
    private final int TAB_SHOP_GOLD = 0;
    private final int TAB_SHOP_GEMS = 1;
    private final int TAB_SHOP_FREE_GEMS = 4;
    private final int TAB_DRAFT_BUILD = 3;
    private final int TAB_OFFICER = 1;
    private final int TAB_BUILD_EMBASSY = 1;
    private final int TAB_DRAFT_HIRE = 0;
    private final int TAB_MEETING_OFFER = 0;
    private final int TAB_DIPLOMACY_HELP = 2;
    private final int TAB_PARTY = 1;

    /**
     * Screen rectangles of the areas cut out of the shade, added after each draw and emptied by
     * clearViews; getClickableViews returns this same list, not a copy.
     */
    private List<Rect> clickableViews = new ArrayList<>();

    public void setHighlightType(Enum type) {
        this.highlightType = type;
    }

    public Enum getHighlightType() {
        return this.highlightType;
    }

    public static HighlightController getInstance() {
        return ourInstance;
    }

    public void setParentRoot(ViewGroup viewGroup) {
        this.parentRoot = viewGroup;
    }

    public List<Rect> getClickableViews() {
        return clickableViews;
    }

    /**
     * Creates the bitmap on first use; after setBitmapNull the next call builds a new one.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            initHighlightBitmap();
        }
        return bitmap;
    }

    public void setBitmapNull() {
        bitmap = null;
    }

    public boolean isCloseHighlight() {
        return closeHighlight;
    }

    public void setCloseHighlight(boolean closeHighlight) {
        this.closeHighlight = closeHighlight;
    }

    public boolean isProduct() {
        return isProduct;
    }

    public void setProduct(boolean product) {
        isProduct = product;
    }

    /**
     * Entry point for a screen that has finished building its UI; it does nothing unless a type is
     * pending or backed up.
     */
    public void uiLoaded(ViewGroup root) {
        KievanLog.log("HighlightController uiLoaded(), root is " + (root == null ? "NULL " : "NOT NULL ") + hashCode());

        if (highlightTypeTempStore != null || highlightType != null) {

            // A fresh type overwrites the backup, and when only the backup exists it becomes the
            // pending type again.
            if (this.highlightType != null) {
                highlightTypeTempStore = highlightType;
            } else {
                highlightType = highlightTypeTempStore;
            }

            clearViews();

            // The condition is false only when the type maps to IndustryType.NOTHING and is also
            // IncomeGoldType.ADS, so the game is paused for every other highlight.
            if (!IndustryType.getInd(String.valueOf(highlightType)).equals(IndustryType.NOTHING) || !highlightType.equals(IncomeGoldType.ADS)) {
                CalendarController.getInstance().switchToPauseButton();
            }
            if (root != null) {
                currentRoot = root;
            }

            // The 150 ms delay lets the new screen lay out first; the type is checked again
            // because a close may have cleared it in the meantime.
            TimerController.postDelayed(() -> {
                if (highlightType == null) return;

                KievanLog.log("HighlightController -> uiLoaded() delayed initHighlight actionType = " + highlightType);
                initHighlight();
            }, 150);
        }
    }

    public void setHighlightTypeTempNull() {
        highlightTypeTempStore = null;
    }

    /**
     * Highlights one view by id in the given root with no pending type. Clicks go off after 100 ms
     * and are turned back on 800 ms later even if no layout pass draws the rectangle.
     */
    public void highlightView(ViewGroup root, int nativeViewId) {
        KievanLog.log("HighlightController -> highlightView()");

        clearViews();
        CalendarController.getInstance().switchToPauseButton();
        subscriptionNeedClick = true;
        if (root != null) {
            currentRoot = root;
        }

        TimerController.postDelayed(() -> {
            disableClicks();
            setCloseHighlight(false);

            setViewHighlight(nativeViewId, false);
            TimerController.postDelayed(this::enableClicks, 800);
        }, 100);
    }

    /**
     * Highlights the map toolbar button, but only if the current context is still a MapActivity
     * when the 150 ms delay ends.
     */
    public void mapUiLoaded(ViewGroup root) {
        KievanLog.log("HighlightController mapUiLoaded(), root is " + (root == null ? "NULL " : "NOT NULL ") + hashCode());

        clearViews();
        CalendarController.getInstance().switchToPauseButton();
        if (root != null) {
            currentRoot = root;
        }

        TimerController.postDelayed(() -> {
            if (GameEngineController.getContext() instanceof MapActivity) {
                KievanLog.log("HighlightController -> mapUiLoaded() delayed initHighlight actionType = " + highlightType);
                initMapToolbarHighlight();
            }
        }, 150);
    }

    /**
     * Scaled variant fixed to the default empty-list RecyclerView.
     */
    private void setViewTreeObserver(final int position, final int nativeViewId, final float scale) {
        setViewTreeObserver(position, nativeViewId, R.id.emptyRecView, scale);
    }

    /**
     * Scrolls the item into place, draws the shade, then waits for one layout pass to find the
     * item's view. The listener is removed first, so there is no retry: if the holder or view is
     * missing, the early return also skips enableClicks and clicks come back only through a
     * delayed enableClicks.
     */
    private void setViewTreeObserver(int position, int nativeViewId) {
        RecyclerView recyclerView = currentRoot.findViewById(R.id.emptyRecView);
        if (recyclerView == null) return;

        recyclerView.scrollToPosition(position);
        drawShade(currentRoot);
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        final ViewTreeObserver finalViewTreeObserver = viewTreeObserver;
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A dead observer cannot be queried or cleaned up, so the overlay is closed
                // instead of drawn.
                if (finalViewTreeObserver.isAlive()) {
                    finalViewTreeObserver.removeOnGlobalLayoutListener(this);

                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder == null) return;

                    View nativeView = viewHolder.itemView.findViewById(nativeViewId);
                    if (nativeView == null) return;

                    Rect rect = new Rect();
                    nativeView.getGlobalVisibleRect(rect);
                    highlightRect(rect);
                    clickableViews.add(rect);
                } else {
                    onHighlightViewClosed();
                }
                enableClicks();
            }
        });
    }

    /**
     * Only brings the item into view; it draws nothing and waits for no layout pass.
     */
    private void scrollToPosition(int position) {
        RecyclerView recyclerView = currentRoot.findViewById(R.id.emptyRecView);
        if (recyclerView == null) return;

        recyclerView.scrollToPosition(position);
    }

    /**
     * Unlike the unscaled version, this listener stays registered until the holder and view are
     * both found, so it retries on each later layout pass of that RecyclerView.
     */
    private void setViewTreeObserver(final int position, final int nativeViewId, final int recyclerId, final float scale) {
        final RecyclerView recyclerView = currentRoot.findViewById(recyclerId);
        if (recyclerView == null) return;

        recyclerView.scrollToPosition(position);
        drawShade(currentRoot);
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder == null) return;

                View nativeView = viewHolder.itemView.findViewById(nativeViewId);
                if (nativeView == null) return;

                Rect rect = new Rect();
                nativeView.getGlobalVisibleRect(rect);
                // Only the left edge is scaled, which widens the cut-out leftwards; for example a
                // left of 100 with scale 0.9 becomes 90 while the right edge is unchanged.
                rect.left = (int) (rect.left * scale);
                highlightRect(rect);
                clickableViews.add(rect);
                enableClicks();
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Cuts out one tall rectangle in countriesRecView, running from the target view in item 0 down
     * to the same view in the last visible item, or in the item before it when penultimate is set
     * (never below position 0). The listener stays until both items are attached.
     */
    private void highlightRectangleFirstToLast(final int nativeViewId, final boolean penultimate) {
        RecyclerView recyclerView = currentRoot.findViewById(R.id.countriesRecView);
        if (recyclerView == null) return;

        drawShade(currentRoot);
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                Rect firstXY = getItemRect(recyclerView, nativeViewId, 0);
                Rect lastXY = getItemRect(recyclerView, nativeViewId,
                        penultimate ? Math.max(lastPosition - 1, 0) : lastPosition);
                if (firstXY == null || lastXY == null) return;

                // step back until an item with a visible bottom edge is found
                if (lastXY.bottom <= firstXY.top) {
                    // Walks back from lastPosition and stops at the first earlier item whose
                    // bottom is not 0; for example with lastPosition 5 and items 4 and 3 reporting
                    // bottom 0, item 2 becomes the lower edge.
                    for (int i = lastPosition; i != 0; i--) {
                        lastXY = getItemRect(recyclerView, nativeViewId, i - 1);
                        if (lastXY == null || lastXY.bottom != 0) {
                            break;
                        }
                    }
                    if (lastXY == null) return;
                }

                Rect rect = new Rect(firstXY.left, firstXY.top, firstXY.right, lastXY.bottom);
                highlightRect(rect);
                clickableViews.add(rect);
                enableClicks();
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Returns null when the adapter position has no attached view holder, such as an item scrolled
     * off screen or a position of -1.
     */
    private Rect getItemRect(RecyclerView recyclerView, int nativeViewId, int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) return null;

        View nativeView = viewHolder.itemView.findViewById(nativeViewId);
        Rect rect = new Rect();
        nativeView.getGlobalVisibleRect(rect);

        return rect;
    }

    /**
     * One-shot lookup of a view anywhere in currentRoot. The listener is removed before the
     * lookup, so a missing view is not retried.
     */
    private void setViewHighlight(final int nativeViewId, final boolean change) {
        drawShade(currentRoot);
        ViewTreeObserver viewTreeObserver = currentRoot.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this);
                Rect rect = new Rect();
                View nativeView = currentRoot.findViewById(nativeViewId);
                if (nativeView == null) return;

                nativeView.getGlobalVisibleRect(rect);

                // Trims the rectangle by a quarter of its width from the top and from the right;
                // for a 200 px wide view, top moves down 50 and right moves left 50.
                if (change) {
                    int width = rect.width();
                    rect.top += (int) (width * 0.25);
                    rect.right -= (int) (width * 0.25);
                }

                highlightRect(rect);
                clickableViews.add(rect);
                enableClicks();
            }
        });
    }

    /**
     * A true result tells initHighlight to stop. When the tab differs and the activity has not
     * saved its state, the tab is switched and the highlight waits for a later uiLoaded that
     * restores the backed-up type. After a state save the current tab is kept and drawing goes
     * ahead. A screen with no TabHost closes the overlay, drops the pending type and turns clicks
     * back on.
     */
    private boolean isWrongTab(int tab) {
        TabHost tabHost = getTabHost();

        if (tabHost != null) {
            if (tabHost.getCurrentTab() != tab) {
                if (!((BaseActivity) GameEngineController.getContext()).savedInstanceStateDone) {
                    tabHost.setCurrentTab(tab);
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            onHighlightViewClosed();
            this.highlightType = null;
            enableClicks();
            return true;
        }
    }

    /**
     * True when there is no TabHost or a different tab is selected; unlike isWrongTab, it never
     * switches tabs.
     */
    private boolean isAnotherTabHost(int tab) {
        TabHost tabHost = getTabHost();
        if (tabHost == null) return true;

        return tabHost.getCurrentTab() != tab;
    }

    private TabHost getTabHost() {
        TabHost tabHost = null;
        if (parentRoot != null) {
            tabHost = parentRoot.findViewById(android.R.id.tabhost);
        }

        return tabHost;
    }

    /**
     * Maps the pending type's name to an IndustryType and picks the tab and target view for it.
     * Each branch that draws registers a layout listener and returns at once, so the rectangle
     * appears later.
     */
    private void initHighlight() {
        disableClicks();
        setCloseHighlight(false);
        String actionName = String.valueOf(highlightType);

        switch (IndustryType.getInd(actionName)) {
            case FOOD:
                if (isWrongTab(TAB_PRODUCTION_DOMESTIC)) return;

                // isProduct selects the resource counter, drawn with a 0.9 left-edge scale,
                // instead of the build button. For these lists the enum ordinal is used directly
                // as the adapter position.
                if (isProduct) {
                    setViewTreeObserver(highlightType.ordinal(), R.id.currentResourceCount, 0.9f);
                } else {
                    setViewTreeObserver(highlightType.ordinal(), R.id.buildButton);
                }
                break;
            case MILITARY:
                if (isWrongTab(TAB_PRODUCTION_MILITARY)) return;

                setViewTreeObserver(highlightType.ordinal(), R.id.startButton);
                break;
            case FOSSIL:
                if (isWrongTab(TAB_PRODUCTION_FOSSIL)) return;

                if (isProduct) {
                    setViewTreeObserver(highlightType.ordinal(), R.id.currentResourceCount, 0.9f);
                } else {
                    setViewTreeObserver(highlightType.ordinal(), R.id.buildButton);
                }
                break;
            case NOTHING:
                // Only IncomeGoldType values are expected to reach this cast. Most of these cases
                // draw nothing and use the tab switch alone as the guidance, closing the overlay
                // straight away.
                IncomeGoldType incomeGoldType = (IncomeGoldType) highlightType;
                switch (incomeGoldType) {
                    case ADS:
                        if (isWrongTab(TAB_SHOP_ADS)) return;

                        onHighlightViewClosed();
                        setHighlightTypeTempNull();
                        break;
                    case GOLD_FOR_MINE:
                        if (isWrongTab(TAB_PRODUCTION_FOSSIL)) return;

                        setViewTreeObserver(FossilBuildingType.GOLD_MINE.ordinal(), R.id.buildButton);
                        break;
                    case OFFICER:
                        if (isWrongTab(TAB_OFFICER)) return;

                        onHighlightViewClosed();
                        setHighlightType(null);
                        setHighlightTypeTempNull();
                        break;
                    case DIPLOMACY:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;

                        onHighlightViewClosed();
                        setHighlightType(null);
                        setHighlightTypeTempNull();
                        break;
                    case RESEARCH:
                        if (isWrongTab(TAB_PRODUCTION_RESEARCH)) return;

                        onHighlightViewClosed();
                        break;
                    case ARMY:
                        if (isWrongTab(TAB_PRODUCTION_FOSSIL)) return;

                        onHighlightViewClosed();
                        setHighlightTypeTempNull();
                        break;
                    case MEETING_CANCEL:
                        if (isWrongTab(TAB_MEETING_OFFER)) return;

                        onHighlightViewClosed();
                        break;
                    case CLOUD_SAVE_FAILED:
                        setViewHighlight(R.id.deleteAllMessages, false);
                        break;
                    default:
                        break;
                }

                // Every income case except GOLD_FOR_MINE resumes the game here; GOLD_FOR_MINE
                // keeps it paused while its build button is highlighted.
                if (incomeGoldType != IncomeGoldType.GOLD_FOR_MINE) {
                    CalendarController.getInstance().resumeGame();
                }
                break;
            case GEMS:
                if (isWrongTab(TAB_SHOP_GEMS)) return;

                onHighlightViewClosed();
                setHighlightTypeTempNull();
                break;
            case FREE_GEMS:
                if (isWrongTab(TAB_SHOP_FREE_GEMS)) return;

                onHighlightViewClosed();
                setHighlightTypeTempNull();
                break;
            case SUBSCRIPTION:
                if (isWrongTab(TAB_SHOP_GEMS)) return;

                // Scrolls the shop list to position 8 and closes the overlay without drawing a
                // cut-out.
                scrollToPosition(8);
                onHighlightViewClosed();
                setHighlightTypeTempNull();
                break;
            case MESSAGE:
                IndustryType.getMessage(actionName).ordinal();
                if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;

                highlightRectangleFirstToLast(R.id.sendImage, false);
                break;
            case MISSION:
                switch (IndustryType.getMission(actionName)) {
                    case INCREASE_UNIT_LEVEL:
                        if (isWrongTab(TAB_DRAFT_DRILL)) return;

                        setCloseHighlight(true);
                        setHighlightTypeTempNull();
                        break;
                    case MAKE_REVOLUTION:
                    case STANDARD_NONAGRESSION:
                    case STANDARD_TRADE_AGREEMENT:
                    case DEFENCIVE_ALLIANCE:
                    case RESEARCH_CONTRACT:
                    case OFFEND_STATE:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;

                        highlightRectangleFirstToLast(R.id.sendImage, false);

                        break;
                    case INTIMIDATE_PROVINCE:
                    case ROB_PROVINCE:
                    case HELP_PROVINCE:
                    case SEND_MERCENARIES:
                        highlightRectangleFirstToLast(R.id.sendImage, false);

                        break;
                    case HELP_COUNTRY:
                        if (isWrongTab(TAB_DIPLOMACY_HELP)) return;

                        setCloseHighlight(true);
                        CalendarController.getInstance().resumeGame();
                        setHighlightTypeTempNull();

                        break;
                    case HIRE_SABOTEURS:
                    case HIRE_SPIES:
                        if (isWrongTab(TAB_POPULATION_DRAFT)) return;

                        // Drops the text up to the first underscore and parses the rest as a
                        // population segment; for example HIRE_SPIES gives SPIES, which is mapped
                        // to position 1.
                        setViewTreeObserver(
                                setRecyclerPosition(IndustryType.getPopulation(actionName.substring(actionName.indexOf("_") + 1))),
                                R.id.buildRound);

                        break;
                    case MISSIONARY_WORK:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;

                        highlightRectangleFirstToLast(R.id.sendImage, true);
                        break;
                    case SEND_ALLIED_ARMY:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;

                        highlightRectangleFirstToLast(R.id.sendImage, false);
                        break;
                    case MEETING_OFFER:
                        if (isWrongTab(TAB_MEETING_OFFER)) return;

                        setViewHighlight(R.id.addAgreement, false);
                        break;
                    case AMBASSADOR:
                    case NONAGRESSION:
                    case MERCHANT:
                        if (isWrongTab(TAB_DIPLOMACY_MANAGE)) return;

                        setCloseHighlight(true);
                        CalendarController.getInstance().resumeGame();
                        setCloseHighlight(true);

                        setHighlightType(null);
                        setHighlightTypeTempNull();
                        break;
                    case BUILD_EMBASSY:
                        if (isWrongTab(TAB_BUILD_EMBASSY)) return;

                        // The overlay is added to the current screen itself, and the search uses
                        // the rvMenuContainer list instead of the default one.
                        highlightType = MissionType.BUILD_EMBASSY;
                        parentRoot = currentRoot;
                        setViewTreeObserver(0, R.id.itemContainer, R.id.rvMenuContainer, 1f);
                        break;
                    case VOTE:
                        if (isWrongTab(TAB_MEETING_OFFER)) return;

                        // getPendingMeetingPosition returns -1 when no meeting waits for an
                        // answer; that position finds no view holder, so nothing is drawn.
                        setViewTreeObserver(getPendingMeetingPosition(), R.id.detailsButton);


                        break;
                    case DEFEND_COUNTRY:
                        // Draws only when the campaigns screen lists a defence action.
                        int position = getAttackCampaignPosition();
                        if (position != -1) {
                            setViewTreeObserver(position, R.id.row);
                        }

                        break;
                }

                break;
            case POPULATION:
                if (isWrongTab(TAB_POPULATION_DRAFT)) return;

                setViewTreeObserver(setRecyclerPosition(IndustryType.getPopulation(actionName)), R.id.buildRound);

                break;
            case ARMY_BUILDING:
                if (isWrongTab(TAB_DRAFT_BUILD)) return;

                setViewTreeObserver(setRecyclerPosition((ArmyBuildType)(highlightType)), R.id.buildRound);
                break;
            case NUCLEAR_PROGRAM:
                setViewTreeObserver(highlightType.ordinal(), R.id.storageIcon);
                break;
            case ARMY_UNIT:
                if (isWrongTab(TAB_DRAFT_HIRE)) return;

                setViewTreeObserver(setRecyclerPosition((ArmyUnitType) highlightType), R.id.itemContainer);
                break;
            case PARTY:
                if (isWrongTab(TAB_PARTY)) return;

                setViewTreeObserver(setRecyclerPosition((PartyType) highlightType), R.id.buildRound);
                break;
        }

        // Clearing the type here stops a delayed uiLoaded callback from running this again; the
        // backup remains unless a branch cleared it.
        this.highlightType = null;

        // Turns clicks back on after 800 ms even when a layout listener never finds its view.
        TimerController.postDelayed(this::enableClicks, 800);
    }

    /**
     * Same click and close-state handling as initHighlight, aimed at the map toolbar button.
     */
    private void initMapToolbarHighlight() {
        disableClicks();
        setCloseHighlight(false);

        setViewHighlight(R.id.btToolbar, false);
        TimerController.postDelayed(this::enableClicks, 800);
    }

    private void disableClicks() {
        GameEngineController.disableClicks();
        clicksDisabled = true;
    }

    /**
     * Does nothing unless disableClicks ran since the last call, so repeated calls from listeners
     * and timers are harmless.
     */
    private void enableClicks() {
        if (clicksDisabled) {
            GameEngineController.enableClicks();
            clicksDisabled = false;
        }
    }

    /**
     * Fixed adapter positions of the listed types; any other segment maps to 0.
     */
    private int setRecyclerPosition(PopulationSegmentType type) {
        switch (type) {
            case SPIES:
                return 1;
            case SABOTEURS:
                return 2;
            default:
                return 0;
        }
    }

    private int setRecyclerPosition(ArmyBuildType type) {
        switch (type) {
            case BARRACKS:
                return 1;
            case SHIPYARD:
                return 2;
            case FORGE:
                return 3;
            case WORKSHOP:
                return 4;
            case AERODROME:
                return 5;
            default:
                return 0;
        }
    }

    private int setRecyclerPosition(ArmyUnitType type) {
        switch (type) {
            case SPEARMAN:
                return 1;
            case ARCHER:
                return 2;
            case HORSEMAN:
                return 3;
            case SIEGE_WEAPON:
                return 4;
            case WARSHIP:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Unlike the other mappings, the default here is 4, which sits between TOURNAMENT at 3 and
     * WORSHIP at 5.
     */
    private int setRecyclerPosition(PartyType type) {
        switch (type) {
            case FEAST:
                return 0;
            case FAIR:
                return 1;
            case CARNIVAL:
                return 2;
            case TOURNAMENT:
                return 3;
            case WORSHIP:
                return 5;
            default:
                return 4;
        }
    }

    /**
     * Counts from 1 and returns the position of the first pending meeting whose player answer is
     * -1; for example, if the first two have answers and the third does not, the result is 3.
     * Returns -1 when none match or the list is empty.
     */
    private int getPendingMeetingPosition() {
        int position = 1;

        for (Meeting meeting : GameEngineController.getInstance().getMeetingsController().getPendingMeetings()) {
            if (meeting.getPlayerAgreed() == -1) {
                return position;
            }

            position++;
        }

        return -1;
    }

    /**
     * Returns twice the list index of the first DEFENCE action; a defence action at index 2 gives
     * position 4. Returns -1 when the screen is not the campaigns screen or no such action exists.
     */
    public int getAttackCampaignPosition() {
        if (GameEngineController.getContext() instanceof MilitaryCampaignsActivity) {
            List<MilitaryAction> actions = ((MilitaryCampaignsActivity)GameEngineController.getContext()).getActionsToShow();

            for(int i = 0; i < actions.size(); i++) {
                MilitaryAction action = actions.get(i);

                if (action.getType().equals(MilitaryActionType.DEFENCE)) {
                    return i * 2;
                }
            }
        }

        return -1;
    }

    /**
     * The root only supplies layout parameters (attachToRoot is false); the overlay is then
     * attached to parentRoot. Each call inflates a fresh overlay and replaces vShade.
     */
    private void drawShade(ViewGroup root) {
        LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        highlightView = inflater.inflate(R.layout.layout_highlight, root, false);
        vShade = highlightView.findViewById(R.id.highlightShade);
        vShade.setVisibility(View.VISIBLE);
        if (root != null) {
            parentRoot.addView(highlightView);
        }
    }

    /**
     * Skips empty rectangles, such as those of views that are fully off screen, so no zero-size
     * cut-out is drawn.
     */
    private void highlightRect(Rect first) {
        if (first.width() > 0 && first.height() > 0) {
            vShade.drawRectangleForRect(first);
        }
    }

    /**
     * Empties the cut-out list and, when a shade exists, stops its animation, wipes it and keeps
     * its drawing cache as the shared bitmap.
     */
    private void clearViews() {
        KievanLog.main("HighlightController -> clearViews");
        clickableViews.clear();
        if (vShade != null) {
            KievanLog.main("HighlightController -> clearViews vShade != null stop anim");
            vShade.stopAnimation();
            vShade.clear();
            bitmap = vShade.getDrawingCache();
        }
    }

    /**
     * Uses the ARGB_4444 config, which stores 16 bits per pixel. On the 3D map the screen
     * dimensions are swapped and 300 px are added to the bitmap width.
     */
    private void initHighlightBitmap() {
        KievanLog.log("CircleOverlayView -> createWindowFrame() -> HighlightController initHighlightBitmap()");

        int height = DisplayMetricsHelper.getScreenHeight();
        int width = DisplayMetricsHelper.getScreenWidth();

        if (GameEngineController.getContext() instanceof Map3DActivity) {
            bitmap = Bitmap.createBitmap(height + 300, width, Bitmap.Config.ARGB_4444);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
    }

    /**
     * Marks the highlight closed, clears the shade and detaches the overlay from parentRoot.
     * Branches in initHighlight also call it directly to end a highlight without drawing.
     */
    @Override
    public void onHighlightViewClosed() {
        KievanLog.main("HighlightController -> onHighlightViewClosed");
        setCloseHighlight(true);
        if (vShade != null) {
            clearViews();
        }

        if (parentRoot != null) {
            parentRoot.removeView(highlightView);
        }
    }

    /**
     * Returns false only when the current activity and selected tab already match the given income
     * type; in every other case, including unlisted types, it returns true. OFFICER needs the
     * defence ministry, and TRIBUTE checks only the activity.
     */
    public boolean isIncomeGoldListener(IncomeGoldType type) {
        Context context = GameEngineController.getContext();

        switch (type) {
            case SHOP:
                if (context instanceof InAppShopActivity) {
                    return isAnotherTabHost(TAB_SHOP_GOLD);
                }
                break;
            case GOLD_FOR_MINE:
                if (context instanceof ProductionActivity) {
                    return isAnotherTabHost(TAB_PRODUCTION_FOSSIL);
                }
                break;
            case DIPLOMACY:
                if (context instanceof MinistryActivity) {
                    return isAnotherTabHost(TAB_DIPLOMACY_MANAGE);
                }
                break;
            case OFFICER:
                if (context instanceof MinistryActivity) {
                    if (((MinistryActivity)context).getMinistry() == MinistriesType.Ministries.DEFENCE) {
                        return isAnotherTabHost(TAB_OFFICER);
                    }
                }
                break;
            case TRIBUTE:
                return !(context instanceof TributeActivity);
            case ARMY:
                if (context instanceof StaffActivity) {
                    return isAnotherTabHost(TAB_PRODUCTION_FOSSIL);
                }
                break;
            case RESEARCH:
                if (context instanceof ProductionActivity) {
                    return isAnotherTabHost(TAB_PRODUCTION_RESEARCH);
                }
                break;
            case ADS:
                if (context instanceof InAppShopActivity) {
                    return isAnotherTabHost(TAB_SHOP_ADS);
                }
                break;
        }

        return true;
    }

    /**
     * Resolves the value string to a resource enum once, when the listener is set; unmatched
     * categories fall back to GOLD_MINE and GEMS maps to IndustryType.GEMS itself.
     */
    public void setImageViewListener(View view, String value) {
        Enum enumType;
        IndustryType type = IndustryType.getInd(value);
        switch (type) {
            case FOOD:
                enumType = IndustryType.getFood(value);
                break;
            case FOSSIL:
                enumType = IndustryType.getFossil(value);
                break;
            case POPULATION:
                enumType = IndustryType.getPopulation(value);
                break;
            case MILITARY:
                enumType = IndustryType.getMilitary(value);
                break;
            case GEMS:
                enumType = IndustryType.GEMS;
                break;
            default:
                enumType = FossilBuildingType.GOLD_MINE;
                break;
        }

        view.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                InputMethodManager imm =
                        (InputMethodManager) GameEngineController.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the resource click is reported, so it does not
                // stay open over the next screen.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                UpdatesListener.onResourceClicked(enumType, false);
            }
        });
    }
}
