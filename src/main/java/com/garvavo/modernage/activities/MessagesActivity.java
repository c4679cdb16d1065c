/*
 * Shows the player's messages for one category tab at a time (common, action or military) in a
 * RecyclerView, with buttons to delete the checked messages or, after a confirmation dialog, every
 * message. onCreate reads the starting tab and cloud-failure flag from the intent, builds the
 * adapter with a touch helper, applies tutorial overrides and finally calls checkTab, which
 * reloads the list from MessagesController through update and updateRecycler. The MessagesUpdated
 * callbacks keep the list and both delete buttons in step with the controller as messages are
 * added, deleted, updated or checked. A shared flag in MessagesController is set to true before
 * each refresh and set back to false by a delayed post; onClick and the delete-selected handler
 * act only while getClickCount() returns true.
 */
package com.garvavo.modernage.activities;

import static com.garvavo.modernage.enums.EventType.BASE_INFO;
import static com.garvavo.modernage.enums.EventType.CONFIRM_DIALOG;
import static com.garvavo.modernage.enums.MessageCategory.ACTION;
import static com.garvavo.modernage.enums.MessageCategory.COMMON;
import static com.garvavo.modernage.enums.MessageCategory.MILITARY;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.TradeOfferMessage;
import com.garvavo.modernage.messages.WarningFoodMessage;
import com.garvavo.modernage.models.CustomItemAnimator;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.CustomGridLayoutManager;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.SimpleItemHelperCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesActivity extends BaseActivity implements MessagesUpdated {

    /**
     * Built in onCreate; every callback and update() return early while it is still null.
     */
    private MessagesAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private ImageView tabCommon, tabAction, tabMilitary;
    private RecyclerView messagesRV;
    private OpenSansButton deleteSelected, deleteAll;
    private View noMessagesIcon;
    private CustomGridLayoutManager gridLayoutManager;
    /**
     * Overwritten in onCreate from the "tabId" extra and possibly again by the tutorial branches.
     */
    private MessageCategory currentTab = COMMON;
    private boolean isFromCloudFailed = false;
    /**
     * First visible row per tab, saved when leaving a tab and restored after switching; seeded
     * with 0 in onCreate so the restore in onClick never unboxes null for the three tabs.
     */
    private Map<MessageCategory, Integer> scrollPositions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromCloudFailed = extras.getBoolean("failedCloud", false);
        }
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_messages);

        // The inherited messages shortcut is hidden on this screen.
        messagesButton.setVisibility(View.INVISIBLE);

        scrollPositions.put(COMMON, 0);
        scrollPositions.put(MILITARY, 0);
        scrollPositions.put(ACTION, 0);

        tabCommon = findViewById(R.id.tabCommon);
        tabAction = findViewById(R.id.tabActions);
        tabMilitary = findViewById(R.id.tabMilitary);

        tabCommon.setOnClickListener(this);
        tabAction.setOnClickListener(this);
        tabMilitary.setOnClickListener(this);

        // "tabId" is an index into MessageCategory.values(), the same scheme onClick uses when it
        // calls setTabId; 0 selects the first declared constant, and an index past the end throws
        // ArrayIndexOutOfBoundsException.
        currentTab = MessageCategory.values()[getIntent().getIntExtra("tabId", 0)];

        messagesRV = findViewById(R.id.messagesRecView);
        noMessagesIcon = findViewById(R.id.noMessagesIcon);
        deleteSelected = findViewById(R.id.deleteMessages);
        deleteAll = findViewById(R.id.deleteAllMessages);

        gridLayoutManager = new CustomGridLayoutManager(GameEngineController.getContext(), 1);
        MessagesController.getInstance().setClickCount(true);
        gridLayoutManager.setAutoMeasureEnabled(false);
        // Only messages of the starting tab go into the initial list; checkTab at the end of
        // onCreate reloads it from getSortedMessagesForTab anyway.
        List<Message> filtered = new ArrayList<>();
        for (Message message : GameEngineController.getInstance().getMessagesController().getAllMessages()) {
            if (message.category == currentTab) {
                filtered.add(message);
            }
        }

        // Newest messages first
        List<Message> messages = new ArrayList<>();
        // Copies in reverse order, so a filtered list [A, B, C] becomes [C, B, A].
        for (int i = filtered.size() - 1; i >= 0; i--) {
            messages.add(filtered.get(i));
        }

        adapter = new MessagesAdapter(GameEngineController.getContext(), messages);
        // The helper callback wraps the adapter, so swipe and drag gestures on rows are handled by
        // the adapter.
        SimpleItemHelperCallback callback = new SimpleItemHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(messagesRV);

        // Either the empty-state icon or the list is shown, never both.
        if (filtered.size() > 0) {
            noMessagesIcon.setVisibility(View.GONE);
            messagesRV.setVisibility(View.VISIBLE);
        } else {
            noMessagesIcon.setVisibility(View.VISIBLE);
            messagesRV.setVisibility(View.GONE);
        }

        CustomItemAnimator itemAnimator = new CustomItemAnimator();
        messagesRV.setItemAnimator(itemAnimator);
        messagesRV.setAdapter(adapter);
        messagesRV.setLayoutManager(gridLayoutManager);

        ImageView infoButton = findViewById(R.id.infoMainButton);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(BASE_INFO,
                        new BundleUtil().mes(R.string.messages_info).gravity().get());
            }
        });

        updateDeleteSelectedButton();
        // Deletes checked messages from all categories, not just the visible tab; the loop runs
        // from the last index down, so a removal from this list does not shift entries not yet
        // visited.
        deleteSelected.setOnClickListener(v -> {
            if (MessagesController.getInstance().getClickCount()) {
                List<Message> allMessages = MessagesController.getInstance().getAllMessages();
                for (int i = allMessages.size() - 1; i >= 0; i--) {
                    if (allMessages.get(i).checked) {
                        MessagesController.getInstance().deleteMessage(allMessages.get(i).messageId);
                    }
                }
                updateDeleteSelectedButton();
                updateDeleteAllButton();
            }
        });

        updateDeleteAllButton();
        // The deletion runs only when the confirm action stored through StorageListener is invoked
        // by the dialog; the flag is raised first, the UI is refreshed on the main thread, and the
        // flag is cleared 500 ms later.
        deleteAll.setOnClickListener(v -> GameEngineController.onEvent(
                CONFIRM_DIALOG,
                new BundleUtil()
                        .mes(R.string.message_delete_all_confirmation_message)
                        .confirm(StorageListener.put(() -> {
                            MessagesController.getInstance().setClickCount(true);
                            KievanLog.user("MessagesActivity -> delete all messages");
                            GameEngineController.getInstance().getMessagesController().deleteAllMessages();
                            runOnUiThread(() -> {
                                update();
                                updateDeleteSelectedButton();
                                updateDeleteAllButton();
                                updateRecycler();
                                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 500L);
                            });
                        }))
                        .get()
        ));

        // Asks the controller to drop obsolete messages before the tutorial logic and the first
        // checkTab.
        GameEngineController.getInstance().getMessagesController().checkForObsolete();

        // Clears the flag raised at the start of onCreate once the initial setup has had 500 ms.
        TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 500L);
        // Tutorial: replace all messages with a single food warning
        if (InteractiveController.getInstance().getStep() > 0 &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            // While the main tutorial runs, the store is emptied, the common tab is forced, and
            // the tutorial step is approved after the food warning is added.
            GameEngineController.getInstance().getMessagesController().deleteAllMessages();
            currentTab = COMMON;
            tabCommon.setAlpha(1f);
            tabAction.setAlpha(0.7f);
            tabMilitary.setAlpha(0.7f);
            GameEngineController.getInstance().getMessagesController().addMessage(
                    new WarningFoodMessage(DomesticBuildingType.SALT.name())
            );
            InteractiveController.getInstance().approveAction();
        }

        // The additional tutorial overrides any tab chosen above with the military tab and
        // advances its own step before highlighting the loaded views.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            currentTab = MILITARY;
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(findViewById(android.R.id.content));
        }

        // Loads the list for whichever tab survived the overrides above.
        checkTab(currentTab);

        // When launched after a failed cloud save, the matching highlight is shown over the
        // content view.
        if (isFromCloudFailed) {
            HighlightController.getInstance().setHighlightType(IncomeGoldType.CLOUD_SAVE_FAILED);
            HighlightController.getInstance().uiLoaded(findViewById(android.R.id.content));
        }
    }

    @Override
    protected void onStop() {
        // Clears the opened flag on every stored message when the screen stops.
        super.onStop();
        List<Message> messages = GameEngineController.getInstance()
                .getMessagesController().getAllMessages();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.opened) {
                message.opened = false;
            }
        }
    }

    /**
     * Pulls the sorted list for the current tab, toggles the empty-state icon, and hands the list
     * to the adapter.
     */
    private void update() {
        if (adapter == null) {
            return;
        }
        List<Message> messages = MessagesController.getInstance().getSortedMessagesForTab(currentTab, false);
        if (messages.size() > 0) {
            noMessagesIcon.setVisibility(View.GONE);
            messagesRV.setVisibility(View.VISIBLE);
        } else {
            noMessagesIcon.setVisibility(View.VISIBLE);
            messagesRV.setVisibility(View.GONE);
        }
        adapter.updateMessagesList(messages);
    }

    /**
     * Visibility depends on messages of all categories, not only the current tab; the check is
     * posted to the UI thread so callbacks from other threads can call it.
     */
    private void updateDeleteAllButton() {
        runOnUiThread(() -> {
            if (!GameEngineController.getInstance().getMessagesController().getAllMessages().isEmpty()) {
                deleteAll.setVisibility(View.VISIBLE);
            } else {
                deleteAll.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shown only while the controller reports at least one checked message; also posted to the UI
     * thread.
     */
    private void updateDeleteSelectedButton() {
        runOnUiThread(() -> {
            if (!GameEngineController.getInstance().getMessagesController().hasSelected()) {
                deleteSelected.setVisibility(View.INVISIBLE);
            } else {
                deleteSelected.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Tab taps are ignored while getClickCount() is false; the current scroll position is saved
     * before the tab changes.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (!MessagesController.getInstance().getClickCount()) {
            return;
        }
        scrollPositions.put(currentTab, gridLayoutManager.findFirstVisibleItemPosition());
        switch (view.getId()) {
            case R.id.tabCommon:
                // Tapping the tab already shown returns before setTabId and the scroll restore
                // run.
                if (currentTab == COMMON) return;
                currentTab = COMMON;
                checkTab(currentTab);
                break;
            case R.id.tabActions:
                if (currentTab == ACTION) return;
                currentTab = ACTION;
                checkTab(currentTab);
                break;
            case R.id.tabMilitary:
                if (currentTab == MILITARY) return;
                currentTab = MILITARY;
                checkTab(currentTab);
                break;
        }
        if (GameEngineController.getTopActivity() != null) {
            // Stores the new tab as an index into MessageCategory.values() on the top activity,
            // matching how onCreate reads "tabId".
            GameEngineController.getTopActivity().setTabId(Arrays.asList(MessageCategory.values()).indexOf(currentTab));
        }
        // Restores the row this tab was scrolled to last time, 0 on first visit.
        gridLayoutManager.scrollToPositionWithOffset(scrollPositions.get(currentTab), 0);
    }

    /**
     * Each branch raises the flag, sets the chosen tab to full opacity and the others to 0.7,
     * reloads and rebinds the list on the UI thread, and clears the flag 400 ms later.
     */
    public void checkTab(MessageCategory category) {
        if (category == COMMON) {
            MessagesController.getInstance().setClickCount(true);
            tabCommon.setAlpha(1f);
            tabAction.setAlpha(0.7f);
            tabMilitary.setAlpha(0.7f);
            runOnUiThread(() -> {
                update();
                updateRecycler();
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 400L);
            });
        }

        if (currentTab == ACTION) {
            MessagesController.getInstance().setClickCount(true);
            tabCommon.setAlpha(0.7f);
            tabAction.setAlpha(1f);
            tabMilitary.setAlpha(0.7f);
            runOnUiThread(() -> {
                update();
                updateRecycler();
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 400L);
            });
        }

        if (currentTab == MILITARY) {
            MessagesController.getInstance().setClickCount(true);
            tabCommon.setAlpha(0.7f);
            tabAction.setAlpha(0.7f);
            tabMilitary.setAlpha(1f);
            runOnUiThread(() -> {
                update();
                updateRecycler();
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 400L);
            });
        }
    }

    /**
     * Counts how many of the new messages belong to the current tab; when none do, the flag is
     * simply cleared without touching the list.
     */
    @Override
    public void messageAdded(List<Message> listOfMessages) {
        if (adapter == null) {
            return;
        }
        MessagesController.getInstance().setClickCount(true);
        int messageSize = 0;

        for (int i = listOfMessages.size() - 1; i >= 0; i--) {
            if (listOfMessages.get(i).category == currentTab) {
                messageSize++;
            }
        }

        int finalMessageSize = messageSize;
        if (finalMessageSize > 0) {
            runOnUiThread(() -> {
                update();
                updateRecycler();
                updateDeleteSelectedButton();
                updateDeleteAllButton();
                // One changed-then-inserted pair at position 0 is sent per new message, so two new
                // messages in this tab run the loop twice; setAddMessage brackets the change
                // notification.
                for (int i = finalMessageSize - 1; i >= 0; i--) {
                    adapter.setAddMessage(true);
                    adapter.notifyItemChanged(0);
                    adapter.setAddMessage(false);
                    adapter.notifyItemInserted(0);
                }
                // Scrolls back to the top after 50 ms only if the user was already near it, first
                // visible row 0 or 1.
                if (gridLayoutManager.findFirstVisibleItemPosition() < 2) {
                    TimerController.postDelayed(() -> gridLayoutManager.scrollToPosition(0), 50L);
                }
                // Clears the flag 300 ms after the insert animations start.
                TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 300L);
            });
        } else {
            MessagesController.getInstance().setClickCount(false);
        }
    }

    @Override
    public void messageDeleted(int messageId) {
        if (adapter == null) {
            return;
        }

        // The flag is raised before the adapter removes the row and reloads the current tab, then
        // cleared 500 ms later.
        MessagesController.getInstance().setClickCount(true);
        runOnUiThread(() -> {
            updateDeleteSelectedButton();
            updateDeleteAllButton();

            adapter.notifyMessageDeleted(messageId);
            update();
            TimerController.postDelayed(() -> MessagesController.getInstance().setClickCount(false), 500L);
        });
    }

    @Override
    public void messageUpdated(Message message) {
        if (adapter == null) {
            return;
        }

        runOnUiThread(() -> {
            // The delete-selected button is refreshed only for a message in the visible tab, while
            // delete-all is always refreshed.
            if (message.category == currentTab) {
                updateDeleteSelectedButton();
            }
            updateDeleteAllButton();
            // A trade offer refreshes its own date instead of asking the adapter to rebind its
            // row.
            if (message instanceof TradeOfferMessage) {
                ((TradeOfferMessage) message).updateDate();
            } else {
                adapter.notifyMessageUpdated(message);
            }
        });
    }

    /**
     * Clearing the recycled view pool before the full rebind means no cached row views are reused.
     */
    private void updateRecycler() {
        messagesRV.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Fired when a message's checkbox changes; only the delete-selected button depends on it.
     */
    @Override
    public void checkedChanged() {
        updateDeleteSelectedButton();
    }
}
