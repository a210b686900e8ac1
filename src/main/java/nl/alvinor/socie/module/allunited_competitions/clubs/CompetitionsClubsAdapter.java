/*
 * Shows an array of clubs in a RecyclerView, one CompetitionsClubView per row. setClubs hands the
 * array to the base adapter's item list, onCreateViewHolder builds a bare club view, and
 * onBindViewHolder passes the club at the row's position to that view.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class CompetitionsClubsAdapter extends SocieRecyclerViewAdapter {
    public void setClubs(CompetitionsClubResponse[] clubs) {
        // Arrays.asList wraps the array as a fixed-size list rather than copying it, and throws
        // NullPointerException if clubs is null, so callers must pass an empty array for no
        // results.
        List<CompetitionsClubResponse> clubsList = Arrays.asList(clubs);
        setItems(clubsList);
    }

    public CompetitionsClubsAdapter() {
        super();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Passing no attribute set means the row is built only from the view's code defaults.
        CompetitionsClubView clubView = new CompetitionsClubView(context, null);
        return new CompetitionsClubViewHolder(clubView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // A row whose holder or item is of another type is left unbound instead of failing on a
        // cast.
        if (holder instanceof CompetitionsClubViewHolder && item instanceof CompetitionsClubResponse) {
            CompetitionsClubView clubView = ((CompetitionsClubViewHolder) holder).competitionsClubView;
            CompetitionsClubResponse club = (CompetitionsClubResponse) item;
            clubView.setClub(club);
        }
    }

    private static final class CompetitionsClubViewHolder extends RecyclerView.ViewHolder {
        private final CompetitionsClubView competitionsClubView;

        private CompetitionsClubViewHolder(@NonNull CompetitionsClubView itemView) {
            super(itemView);
            this.competitionsClubView = itemView;
        }
    }
}
