/*
 * Binds Message objects to expandable rows. Each header shows the adviser icon, a title (red when
 * urgent), the date, an unread mark and a checkbox. Opened, read and checked state live on each
 * Message, so every bind rebuilds the row from it. A header tap toggles opened, marks the message
 * read once and saves it, then redraws the body. When a row is recycled, onDestroy is called on
 * its message and its container is cleared. Updates and deletions find rows by messageId; a swipe
 * only asks MessagesController to delete.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.List;

/**
 * Rows of MessagesActivity. A row shows the adviser, title and date of a message; tapping it
 * opens the message body, which the message draws itself (Message.manageLayout) into the row's
 * container, and marks it read. Swiping a row away deletes its message.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Held by reference: notifyMessageDeleted removes from it and notifyMessageUpdated replaces
     * entries in it.
     */
    private List<Message> messages;
    /** Rows announced by setAddMessage(true) that fade in when first bound at the top. */
    private int newRows;

    public MessagesAdapter(Context context, List<Message> messages) {
        this.mInflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Message message = messages.get(position);
        // Kept on the holder so onViewRecycled can call onDestroy on the message that was last
        // bound there.
        holder.message = message;
        holder.icon.setImageResource(Message.getAdviser(message.type));
        holder.title.setText(message.getTitle());
        holder.title.setTextColor(holder.itemView.getContext().getResources()
                .getColor(message.isUrgent() ? R.color.colorRed : R.color.colorDarkGrey));
        // A message without a date shows an empty date.
        holder.date.setText(message.date == null ? "" : DateFormatHelper.formatDate(message.date));
        holder.newMark.setVisibility(message.read ? View.INVISIBLE : View.VISIBLE);

        // The old listener is removed first. Otherwise setChecked on a reused holder would fire
        // the previous row's listener and overwrite the old message's checked flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(message.checked);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            message.checked = isChecked;
            // The screen is told only when the engine's current context implements
            // MessagesUpdated.
            if (GameEngineController.getContext() instanceof MessagesUpdated) {
                ((MessagesUpdated) GameEngineController.getContext()).checkedChanged();
            }
        });

        // The body is rebuilt from message.opened on every bind, because the holder may last have
        // shown another message.
        showBody(holder, message);
        holder.header.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Closing does not make a message unread again; the repository write and hiding
                // the mark happen only on its first opening.
                message.opened = !message.opened;
                if (message.opened && !message.read) {
                    message.read = true;
                    new MessagesRepository().update(message);
                    holder.newMark.setVisibility(View.INVISIBLE);
                }
                showBody(holder, message);
                // The under-attack tutorial goes on once its attack message is opened.
                if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().missionTutorialUiLoaded(null);
                }
                delayedReset();
            }
        });

        // Example: two setAddMessage(true) calls make newRows 2, so the next two binds at position
        // 0 fade in over 300 ms. The else branch restores full alpha on holders that were reused
        // after a fade.
        if (position == 0 && newRows > 0) {
            newRows--;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        } else {
            holder.itemView.setAlpha(1f);
        }
    }

    /** Fills the body of an opened message and hides that of a closed one. */
    private void showBody(ViewHolder holder, Message message) {
        // Cleared first so views from an earlier message, or an earlier opening, do not pile up in
        // the container.
        holder.container.removeAllViews();
        if (!message.opened) {
            holder.container.setVisibility(View.GONE);
            return;
        }
        holder.container.setVisibility(View.VISIBLE);
        // Obsolete messages draw their own layout; only manageLayout also receives this adapter.
        if (message.obsolete) {
            message.manageObsoleteLayout(holder.container);
        } else {
            message.manageLayout(holder.container, this);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Nulling the field keeps onDestroy from running twice for the same message.
        if (holder.message != null) {
            holder.message.onDestroy();
            holder.message = null;
        }
        holder.container.removeAllViews();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * No notify is sent, so the caller must refresh the list for the new one to show.
     */
    public void updateMessagesList(List<Message> messages) {
        this.messages = messages;
    }

    /** While true, the row bound next at the top is a newly arrived message and fades in. */
    public void setAddMessage(boolean addMessage) {
        // False does nothing and does not reset the count; each true adds one more row to fade.
        if (addMessage) {
            newRows++;
        }
    }

    /**
     * Looks up the row by id rather than position, and an unknown id is ignored; only the removed
     * row is animated.
     */
    public void notifyMessageDeleted(int messageId) {
        int index = indexOf(messageId);
        if (index >= 0) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void notifyMessageUpdated(Message message) {
        int index = indexOf(message.messageId);
        if (index >= 0) {
            messages.set(index, message);
            notifyItemChanged(index);
        }
    }

    /** A swiped row: its message is deleted, and the controller tells the screen to drop it. */
    public void onItemDismiss(int position) {
        // An out-of-range position is ignored. The row stays in the list until
        // notifyMessageDeleted removes it.
        if (position >= 0 && position < messages.size()) {
            MessagesController.getInstance().deleteMessage(messages.get(position).messageId);
        }
    }

    /**
     * Linear scan that returns the first match, or -1 when none matches.
     */
    private int indexOf(int messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).messageId == messageId) {
                return i;
            }
        }
        return -1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Message message;
        View header;
        ImageView icon;
        ImageView newMark;
        OpenSansTextView title;
        OpenSansTextView date;
        CheckBox checkBox;
        LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.headerContainer);
            icon = itemView.findViewById(R.id.icon);
            newMark = itemView.findViewById(R.id.iconStatus);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.tvDate);
            checkBox = itemView.findViewById(R.id.messageCheckBox);
            container = itemView.findViewById(R.id.messageContainer);
        }
    }
}
