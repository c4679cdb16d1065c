package com.garvavo.modernage.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.widgets.CircleArcTextView;

import java.util.Locale;

/**
 * The time-limited sale ("sell-out") of the shop. It opens once the tutorial is over (or a day after
 * the first start) and lasts 48 hours; its moments are kept in the shared preferences.
 */
public class SellOutInfoController {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final long SALE_DURATION_MS = 2 * DAY_MS;
    private static final String FIRST_START = "SellOutFirstStart";
    private static final String SALE_START = "SellOutEasyStart";
    private static final String FIRST_GIF = "SellOutFirstGif";

    private static SellOutInfoController ourInstance;

    /** When the current session began, for the rate-the-game request. */
    public long startRateGame;
    /** When the sale countdown of this session began. */
    public long sellOutTime;
    /** Set when the sale timer must be started again on the next resume. */
    public boolean timerRestart;

    private SellOutInfoController() {
    }

    public static SellOutInfoController getInstance() {
        if (ourInstance == null) {
            ourInstance = new SellOutInfoController();
        }
        return ourInstance;
    }

    private static long saleStart() {
        return GameEngineController.getShared().getLong(SALE_START, -1L);
    }

    /** Stores the first start of the game, once. */
    public static void createFirstStartDate() {
        if (!GameEngineController.getShared().contains(FIRST_START)) {
            GameEngineController.getShared().edit().putLong(FIRST_START, System.currentTimeMillis()).apply();
        }
    }

    /** Opens the sale a day after the first start when it was not opened by the end of the tutorial. */
    public void createDateIfNeed() {
        createFirstStartDate();
        long firstStart = GameEngineController.getShared().getLong(FIRST_START, System.currentTimeMillis());
        if (saleStart() < 0 && System.currentTimeMillis() - firstStart >= DAY_MS) {
            setStartEasyTime();
        }
    }

    /** Opens the sale now, unless it was opened before. */
    public void setStartEasyTime() {
        if (saleStart() < 0) {
            GameEngineController.getShared().edit().putLong(SALE_START, System.currentTimeMillis()).apply();
        }
    }

    /** Moves the sale start, so a change of the device clock does not change the time left. */
    public void shiftSaleStart(long shiftMs) {
        long start = saleStart();
        if (start >= 0) {
            GameEngineController.getShared().edit().putLong(SALE_START, start + shiftMs).apply();
        }
    }

    public static boolean isTimeToAddSell() {
        long start = saleStart();
        return start >= 0 && System.currentTimeMillis() >= start;
    }

    public static boolean isTimeToEnd() {
        long start = saleStart();
        return start >= 0 && System.currentTimeMillis() >= start + SALE_DURATION_MS;
    }

    /** The sale's time left as HH:MM:SS, 00:00:00 once it ended. */
    public static String getLastTimeSell() {
        long start = saleStart();
        long left = start < 0 ? 0 : Math.max(0, start + SALE_DURATION_MS - System.currentTimeMillis());
        long seconds = left / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public boolean isFirstStartGifImage() {
        return GameEngineController.getShared().getBoolean(FIRST_GIF, false);
    }

    /** Stored only when it changes, as the sale timer sets it every second. */
    public void setFirstStartGifImage(boolean shown) {
        if (isFirstStartGifImage() != shown) {
            GameEngineController.getShared().edit().putBoolean(FIRST_GIF, shown).apply();
        }
    }

    /** Shows the sale's time left on the Easy Start card; the other cards have no countdown. */
    public void onBindViewHolder(SellOutHolder holder, InAppPurchaseType type) {
        if (holder.timeLeft == null) {
            return;
        }
        if (type == InAppPurchaseType.EASY_START && isTimeToAddSell() && !isTimeToEnd()) {
            holder.timeLeft.setVisibility(View.VISIBLE);
            holder.timeLeft.setText(getLastTimeSell());
        } else {
            holder.timeLeft.setVisibility(View.GONE);
        }
    }

    /** One sale card of the shop. */
    public static class SellOutHolder extends RecyclerView.ViewHolder {

        public final CircleArcTextView circleArc;
        final TextView timeLeft;

        public SellOutHolder(View itemView) {
            super(itemView);
            circleArc = itemView.findViewById(R.id.circleArc);
            timeLeft = itemView.findViewById(R.id.timeLeft);
        }
    }
}
