/*
 * Renders a row of reaction buttons for the item identified by idKey and idValue. init stores the
 * target and starts the first load. Each load fetches all of the item's reactions and rebuilds the
 * row. Tapping a button posts or deletes a reaction, and the shared reload listener fetches the
 * list again on success. Counts and own-reaction marks always come from the server's list, never
 * from local edits.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Reaction;

/**
 * The emoji reactions of an item: each emoji with its count, the member's own in blue. A tap adds
 * the member's reaction with that emoji or takes it back, then the reactions are loaded again.
 */
public class EmojiViewHelper {
    /**
     * Only these three emoji get buttons; reactions with any other emoji are left out of every
     * count.
     */
    private static final String[] EMOJIS = {"👍", "❤️", "😂"};

    private Activity activity;
    private ViewGroup container;
    private String idKey, idValue;
    private VolleyFeedLoader loader;

    /**
     * Shared by add and remove. Success reloads the whole list rather than adjusting a count, and
     * failure shows a toast and changes nothing.
     */
    private final VolleyFeedLoader.SocieVolleyFeedListener<Reaction> reload = new VolleyFeedLoader.SocieVolleyFeedListener<Reaction>() {
        @Override
        public void onResponse(Reaction response) {
            load();
        }

        @Override
        public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            ToastHelper.showSocieToast(activity, R.string.common_request_failed);
        }
    };

    public void init(Activity activity, ViewGroup container, String moduleId, String idKey, String idValue) {
        this.activity = activity;
        this.container = container;
        this.idKey = idKey;
        this.idValue = idValue;
        // The helper is passed as the caller, but only typed listeners are used, so no reflective
        // callbacks are looked up on it.
        loader = new VolleyFeedLoader(this, activity);
        load();
    }

    private void load() {
        loader.getReactions(idKey, idValue, new VolleyFeedLoader.SocieVolleyFeedListener<List<Reaction>>() {
            @Override
            public void onResponse(List<Reaction> reactions) {
                show(reactions);
            }

            // A failed load leaves the previous row as it was.
            @Override
            public void onRequestFailed(int requestCode, ErrorMessage errorMessage) {
            }
        });
    }

    private void show(List<Reaction> reactions) {
        // Cleared first so each load replaces the row instead of appending another.
        container.removeAllViews();
        // Needs the session's membership; it throws if no session has loaded.
        String me = DataController.getInstance().getMeMembership().get_id();
        for (String emoji : EMOJIS) {
            int count = 0;
            Reaction own = null;
            for (Reaction reaction : reactions) {
                if (reaction.emoji.equals(emoji)) {
                    count++;
                    if (me.equals(reaction.membership_id)) {
                        // If the member has more than one reaction with the same emoji, the last
                        // one in the list becomes the one the button removes.
                        own = reaction;
                    }
                }
            }
            TextView tvEmoji = new TextView(activity);
            tvEmoji.setText(emoji + " " + count);
            // The padding is in raw pixels, so its size on screen depends on screen density.
            tvEmoji.setPadding(16, 8, 16, 8);
            tvEmoji.setBackgroundResource(own != null ? R.drawable.btn_secondary_blue : R.drawable.btn_secondary_gray);
            final Reaction mine = own;
            tvEmoji.setOnClickListener(v -> {
                // Each tap toggles: with no own reaction it adds one with this emoji; otherwise it
                // deletes the member's reaction by its id.
                if (mine == null) {
                    loader.addReaction(idKey, idValue, emoji, reload);
                } else {
                    loader.removeReaction(mine.get_id(), reload);
                }
            });
            container.addView(tvEmoji);
        }
    }
}
