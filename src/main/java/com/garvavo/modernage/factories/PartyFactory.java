/*
 * Returns fixed per-type values for each celebration: its length in days, the inhabitants-per-gold
 * divider and minimum price that feed its cost, and Android string and drawable resource ids. Each
 * method is an independent switch with WORSHIP on the default branch, so a type without its own
 * case gets worship's values. getDivider lists only carnival and fair and gives 1000 for every
 * other type. A null type throws NullPointerException from any of these switches.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.PartyType;

/**
 * Celebrations: how long they last, what they cost (feasts, fairs and carnivals at least their
 * minimum price, else one gold per "divider" inhabitants), their name and icons.
 */
public class PartyFactory {

    /**
     * FAIR and TOURNAMENT both last 7 days, and the default is 3.
     */
    public static int getDays(PartyType type) {
        switch (type) {
            case FEAST: return 5;
            case FAIR: return 7;
            case CARNIVAL: return 10;
            case TOURNAMENT: return 7;
            case WORSHIP:
            default: return 3;
        }
    }

    /** Inhabitants per gold of the celebration's cost. */
    public static long getDivider(PartyType type) {
        // A smaller divider means more gold per inhabitant. For example, 1,000,000 inhabitants
        // give 2,000 gold for a carnival, 1,250 for a fair and 1,000 for any other celebration.
        switch (type) {
            case CARNIVAL: return 500;
            case FAIR: return 800;
            default: return 1000;
        }
    }

    /**
     * The minimums rise from 3000 for worship to 15000 for a carnival. A carnival needs over
     * 7,500,000 inhabitants before 1 gold per 500 exceeds its minimum.
     */
    public static long getMinPrice(PartyType type) {
        switch (type) {
            case FEAST: return 5000;
            case FAIR: return 8000;
            case CARNIVAL: return 15000;
            case TOURNAMENT: return 10000;
            case WORSHIP:
            default: return 3000;
        }
    }

    /**
     * These are string resource ids for the celebration names, not the text itself.
     */
    public static int getName(PartyType type) {
        switch (type) {
            case FEAST: return R.string.party_feast;
            case FAIR: return R.string.party_fair;
            case CARNIVAL: return R.string.party_carnival;
            case TOURNAMENT: return R.string.party_tournament;
            case WORSHIP:
            default: return R.string.party_worship;
        }
    }

    public static int getIcon(PartyType type) {
        switch (type) {
            case FEAST: return R.drawable.ic_celebration_feast;
            case FAIR: return R.drawable.ic_celebration_fair;
            case CARNIVAL: return R.drawable.ic_celebration_carnival;
            case TOURNAMENT: return R.drawable.ic_celebration_tournament;
            case WORSHIP:
            default: return R.drawable.ic_celebration_worship;
        }
    }

    /** The icon inside a ring, as the party dialog shows it. */
    public static int getIconRing(PartyType type) {
        // Parallels getIcon case for case, so both methods must be changed together when a type is
        // added.
        switch (type) {
            case FEAST: return R.drawable.ic_celebration_ring_feast;
            case FAIR: return R.drawable.ic_celebration_ring_fair;
            case CARNIVAL: return R.drawable.ic_celebration_ring_carnival;
            case TOURNAMENT: return R.drawable.ic_celebration_ring_tournament;
            case WORSHIP:
            default: return R.drawable.ic_celebration_ring_worship;
        }
    }
}
