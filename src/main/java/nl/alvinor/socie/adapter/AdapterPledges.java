/*
 * Lists pledge settings as rows, each showing the setting's name, whether a pledge was made, and a
 * picture. For each row the matching Pledge is found by case-insensitive id in a separate list. A
 * row counts as done only when a match exists and its year is not blank, which also shows a
 * check-mark icon. The picture is taken from the setting's image URL if there is one. Otherwise it
 * is a bitmap fetched through FileHelper under the current community's id, or else the bundled
 * splash drawable.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;

import org.jsoup.internal.StringUtil;

/**
 * Adapter for {@link nl.alvinor.socie.model.PledgeSettings}, each matched with its {@link nl.alvinor.socie.model.Pledge} by id.
 * If Pledge has a year, pledge was done.
 * @see nl.alvinor.socie.model.PledgeSettings
 * @see nl.alvinor.socie.model.Pledge
 */
public class AdapterPledges extends ArrayAdapter<PledgeSettings> {
    private final Context context;
    private final List<PledgeSettings> pledgeSettings;
    /**
     * Not passed to ArrayAdapter; it is only searched by getPledge, which iterates it without a
     * null check.
     */
    private final List<Pledge> pledges;

    public AdapterPledges(Context context, List<PledgeSettings> pledgeSettings, List<Pledge> pledges) {
        super(context, R.layout.adapter_view_pledge, pledgeSettings);
        this.context = context;
        this.pledgeSettings = pledgeSettings;
        this.pledges = pledges;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        PledgeSettings pledgeSettings = this.pledgeSettings.get(position);
        // The lookup scans the whole pledges list for each row drawn, so n rows against m pledges
        // cost up to n×m comparisons.
        Pledge pledge = getPledge(pledgeSettings.getId());
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.adapter_view_pledge, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = rowView.findViewById(R.id.tvName);
            viewHolder.tvSub = rowView.findViewById(R.id.tvSub);
            viewHolder.checkMarkView = rowView.findViewById(R.id.checkMarkView);
            viewHolder.imgPhoto = rowView.findViewById(R.id.imgPhoto);

            rowView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.tvName.setText(pledgeSettings.getName());

        // A pledge without a year, or with a blank one, counts as not done; e.g. a match whose
        // year is "  " shows the not-done text and no check mark.
        if (pledge != null && !StringUtil.isBlank(pledge.getYear())) {
            viewHolder.tvSub.setText(getContext().getString(R.string.scipio_pledges_pledge_done));
            FontAwesomeHelper.getInstance(context).setIconFa(viewHolder.checkMarkView, "FAS_f00c");
            viewHolder.checkMarkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSub.setText(getContext().getString(R.string.scipio_pledges_pledge_not_done));
            viewHolder.checkMarkView.setVisibility(View.GONE);
        }

        // Clears the image left by a recycled row before a new source is chosen.
        viewHolder.imgPhoto.setImageDrawable(null);

        if (pledgeSettings.getImageUrl() != null && pledgeSettings.getImageUrl().length() > 0) {
            viewHolder.imgPhoto.setImageURI(pledgeSettings.getImageUrl());
        } else {
            // A new FileHelper is built for each row without an image URL, using the current
            // community's id from DataController.
            Bitmap bitmap = new FileHelper(getContext(), DataController.getInstance().getCommunity().get_id()).getBitmap("overview_picture_LAND1024");
            if (bitmap != null) {
                viewHolder.imgPhoto.setImageBitmap(bitmap);
            } else {
                viewHolder.imgPhoto.setActualImageResource(R.drawable.bg_splash);
            }
        }

        return rowView;
    }

    @Nullable
    private Pledge getPledge(String id) {
        // Returns the first pledge whose non-null id equals the given id ignoring case, or null if
        // none does; a null id never matches.
        for (Pledge p: pledges) {
            if (p.getId() != null && p.getId().equalsIgnoreCase(id)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null settings list gives zero rows.
        if (pledgeSettings == null) {
            return 0;
        } else {
            return pledgeSettings.size();
        }
    }

    /**
     * Holds the row's child views in its tag so recycled rows reuse them.
     */
    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public TextView checkMarkView;
        public SimpleDraweeView imgPhoto;
    }

}
