package app.weather;

import android.app.Activity;

import java.util.ArrayList;

/**
 * One card of the forecast screen in the card settings: its id (ReportFormatter.cardId) and
 * whether it is shown. The settings keep the cards in their order under "weather_cards", as
 * "card1:1;card3:1;card2:0;..." (1 shown, 0 hidden).
 */
public final class CardItem {

    static final String KEY = "weather_cards";

    /** The order and on/off used until the settings hold one. */
    static final String DEFAULT_CARDS = "card1:1;card13:1;card3:1;card2:1;card4:1;card5:1;card9:1;card6:1;"
            + "card10:1;card7:1;card8:1;card11:1;card14:1";

    public final String cardId;
    public final boolean isEnabled;

    CardItem(String cardId, boolean isEnabled) {
        this.cardId = cardId;
        this.isEnabled = isEnabled;
    }

    public static String getCardSettings(Activity activity) {
        return PreferenceStore.getInstance().getString(activity, KEY, DEFAULT_CARDS);
    }

    /**
     * The cards in the order of settings. A card that the settings don't name yet is shown, after
     * the others, in the default order; unknown and repeated ids are dropped.
     */
    public static ArrayList<CardItem> buildCardList(Activity activity, String settings) {
        ArrayList<CardItem> cards = new ArrayList<>();
        ArrayList<String> known = new ArrayList<>();
        for (String token : DEFAULT_CARDS.split(";")) {
            known.add(token.split(":")[0]);
        }
        ArrayList<String> added = new ArrayList<>();
        for (String token : settings.split(";")) {
            String[] parts = token.trim().split(":");
            if (known.contains(parts[0]) && !added.contains(parts[0])) {
                cards.add(new CardItem(parts[0], parts.length < 2 || !parts[1].trim().equals("0")));
                added.add(parts[0]);
            } else if (!token.trim().isEmpty()) {
                AppLogger2.logAsync(activity, "[cards] dropped " + token);
            }
        }
        for (String id : known) {
            if (!added.contains(id)) {
                cards.add(new CardItem(id, true));
            }
        }
        return cards;
    }
}
