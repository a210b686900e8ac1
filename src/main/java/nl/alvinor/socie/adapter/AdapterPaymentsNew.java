/*
 * Draws each payment as a list row with an optional date header, an icon, a name, the time, a
 * signed amount, the payment method or a failure status, and transaction costs. Rows with type
 * DONATION show the donation's first image, or a faded launcher icon, and a dash-prefixed amount.
 * Every other type is drawn as a charge with an arrow icon and an amount coloured by its sign.
 * Rows are recycled through a ViewHolder stored in the row tag, so properties changed by one
 * branch are reset before the branches or set again inside them. A date header appears where a
 * row's day differs from the row above, so the input should keep payments of the same day next to
 * each other.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.model.Payment;

/**
 * Adapter for payments and donation balance.
 */
public class AdapterPaymentsNew extends ArrayAdapter<Payment> {
    private final Context context;
    private final nl.alvinor.socie.model.Module module;
    /**
     * The same list handed to ArrayAdapter; getView and getCount read it directly by position.
     */
    private final List<Payment> payments;

    public AdapterPaymentsNew(Context context, nl.alvinor.socie.model.Module module, List<Payment> payments) {
        super(context, R.layout.adapter_view_transaction_new, payments);
        this.context = context;
        this.module = module;
        this.payments = payments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Payment payment = payments.get(position);
        ViewHolder viewHolder;

        // Views are inflated and looked up only for new rows; recycled rows reuse the holder
        // already in their tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.adapter_view_transaction_new, null);
            viewHolder = new ViewHolder();

            viewHolder.tvHeader = rowView.findViewById(R.id.tvHeader);
            viewHolder.imgIcon = rowView.findViewById(R.id.imgIcon);
            viewHolder.tvIcon = rowView.findViewById(R.id.tvIcon);
            viewHolder.tvName = rowView.findViewById(R.id.tvName);
            viewHolder.tvSub = rowView.findViewById(R.id.tvSub);
            viewHolder.tvAmount = rowView.findViewById(R.id.tvAmount);
            viewHolder.tvMethod = rowView.findViewById(R.id.tvMethod);
            viewHolder.tvTransactionCosts = rowView.findViewById(R.id.tvTransactionCosts);

            rowView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) rowView.getTag();

        // A header shows on the first row or when the creation day differs from the previous
        // row's; e.g. three Monday payments followed by one Tuesday payment give headers only on
        // rows 0 and 3.
        if (position == 0 || !DateHelper.onSameDay(payment.getCreated(), payments.get(position - 1).getCreated())) {
            viewHolder.tvHeader.setVisibility(View.VISIBLE);
            String dateString = DateHelper.getDateNoTime(getContext(), payment.getCreated());
            // Only the first character is upper-cased; a null or empty date string is set
            // unchanged.
            if (dateString != null && dateString.length() > 0) {
                dateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1);
            }
            viewHolder.tvHeader.setText(dateString);
        } else {
            viewHolder.tvHeader.setVisibility(View.GONE);
        }

        viewHolder.tvSub.setText(DateHelper.getTimeOfDate(payment.getCreated()));
        // Undo the opacity, strike-through and method text that the failed branches set, so a
        // recycled row from a failed payment does not keep them.
        viewHolder.tvAmount.setAlpha(1f);
        viewHolder.tvAmount.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        viewHolder.tvMethod.setText("");

        // The type check ignores case, and any type other than DONATION falls through to the
        // charge branch.
        if (payment.getType().equalsIgnoreCase("DONATION")) {
            viewHolder.tvIcon.setVisibility(View.GONE);

            viewHolder.tvName.setText(payment.getDonationName());
            viewHolder.tvName.setTypeface(null, Typeface.NORMAL);

            viewHolder.imgIcon.setVisibility(View.VISIBLE);
            // Donations with images show the first image's thumbnail cropped at full opacity;
            // without images the launcher icon is faded to 0.58 and fitted inside.
            if (payment.getDonationImages() != null && payment.getDonationImages().size() > 0) {
                viewHolder.imgIcon.setImageURI(ImageHelper.getThumbImageById(context, payment.getDonationImages().get(0).get_id()));
                viewHolder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.imgIcon.setAlpha(1f);
            } else {
                viewHolder.imgIcon.setAlpha(0.58f);
                viewHolder.imgIcon.setImageResource(R.mipmap.ic_launcher);
                viewHolder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            // No status means the donation is labelled as via credit; with a status but no
            // payment_id the method stays empty. SUCCESS names the method or falls back to
            // automatic, and EXPIRED or FAILED strikes through and fades the amount and icon;
            // other statuses leave the method empty.
            if (payment.getStatus() == null) {
                viewHolder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.common_credit)));
            } else if (payment.getPayment_id() != null) {
                if (payment.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (payment.getPaymentMethod() != null) {
                        viewHolder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), payment.getPaymentMethod()));
                    } else {
                        viewHolder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.donations_payment_automatic)));
                    }
                } else if (payment.getStatus().equalsIgnoreCase("EXPIRED") || payment.getStatus().equalsIgnoreCase("FAILED")) {
                    viewHolder.tvMethod.setText(R.string.donations_status_failed);
                    viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
                    viewHolder.tvAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.tvAmount.setAlpha(0.38f);
                    viewHolder.imgIcon.setAlpha(0.38f);
                }
            }

            // This runs after the status checks, so donation amounts always end up in the primary
            // colour, prefixed with a dash.
            viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
            viewHolder.tvAmount.setText(context.getString(R.string.common_prefix_dash_space, CurrencyHelper.getCurrency(payment.getAmount())));
        } else {
            viewHolder.imgIcon.setVisibility(View.GONE);

            viewHolder.tvIcon.setVisibility(View.VISIBLE);
            viewHolder.tvIcon.setText(R.string.fa_arrow_up);
            // The arrow and its green colour are set on every charge row, restoring rows that a
            // failed charge had switched to the red cross.
            viewHolder.tvIcon.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));

            viewHolder.tvName.setText(context.getResources().getString(R.string.common_charged));
            viewHolder.tvName.setTypeface(null, Typeface.BOLD);

            // Positive amounts are green with a plus; negative ones are negated before formatting
            // and shown red with a dash, e.g. -5 is formatted as 5 and prefixed; zero is formatted
            // plain in the primary colour.
            if (payment.getAmount() > 0) {
                viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
                viewHolder.tvAmount.setText(context.getString(R.string.common_prefix_plus_space, CurrencyHelper.getCurrency(payment.getAmount())));
            } else if (payment.getAmount() < 0) {
                viewHolder.tvAmount.setText(context.getString(R.string.common_prefix_dash_space, CurrencyHelper.getCurrency(payment.getAmount() * (-1))));
                viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtRed));
            } else {
                viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
                viewHolder.tvAmount.setText(CurrencyHelper.getCurrency(payment.getAmount()));
            }

            // No status gives a Scipio label. SUCCESS names the method only when provider and
            // method are both known and the provider is not SCIPIO; otherwise it shows automatic.
            if (payment.getStatus() == null) {
                viewHolder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.common_scipio)));
            } else if (payment.getStatus().equalsIgnoreCase("SUCCESS")) {
                if (payment.getPaymentProvider() == null || payment.getPaymentMethod() == null || payment.getPaymentProvider().equalsIgnoreCase("SCIPIO")) {
                    viewHolder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.donations_payment_automatic)));
                } else {
                    viewHolder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), payment.getPaymentMethod()));
                }
            } else if (payment.getStatus().equalsIgnoreCase("EXPIRED") || payment.getStatus().equalsIgnoreCase("FAILED")) {
                // Failed or expired charges swap the arrow for a red cross. The start of this
                // branch restores the arrow on recycled rows.
                viewHolder.tvIcon.setTextColor(context.getResources().getColor(R.color.txtRed));
                viewHolder.tvIcon.setText(R.string.fa_times);

                viewHolder.tvMethod.setText(R.string.donations_status_failed);
                // This overrides the sign colour chosen above, so a failed charge always shows a
                // struck-through primary-colour amount at 0.38 opacity.
                viewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
                viewHolder.tvAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.tvAmount.setAlpha(0.38f);
            } else {
                viewHolder.tvMethod.setText("");
            }
        }

        // Costs show only when above zero; the module's Mollie label replaces the default wording
        // when it is present and non-empty, and the null chain guards each step.
        if (payment.getTransactionCosts() > 0) {
            viewHolder.tvTransactionCosts.setVisibility(View.VISIBLE);

            String transactionCostsLabel = context.getString(R.string.common_transaction_costs);

            if (module != null && module.getPayment() != null && module.getPayment().getMollie() != null &&
                    module.getPayment().getMollie().getTransactionCostsLabel() != null && module.getPayment().getMollie().getTransactionCostsLabel().length() > 0) {
                transactionCostsLabel = module.getPayment().getMollie().getTransactionCostsLabel();
            }

            viewHolder.tvTransactionCosts.setText(CurrencyHelper.getCurrency(payment.getTransactionCosts()) + " " + transactionCostsLabel);

            // Costs are struck through only for EXPIRED or FAILED, checked null-safely; other rows
            // reset the flags so recycled rows lose the strike.
            if (payment.getStatus() != null && (payment.getStatus().equalsIgnoreCase("EXPIRED") || payment.getStatus().equalsIgnoreCase("FAILED"))) {
                viewHolder.tvTransactionCosts.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.tvTransactionCosts.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            viewHolder.tvTransactionCosts.setVisibility(View.GONE);
        }

        // The colour of the time and method texts is chosen by LabelHelper from the creation date,
        // after all branches have set their text.
        LabelHelper.setTextColor(context, payment.getCreated(), viewHolder.tvSub);
        LabelHelper.setTextColor(context, payment.getCreated(), viewHolder.tvMethod);

        return rowView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        if (payments == null) {
            return 0;
        }
        return payments.size();
    }

    /**
     * Holds the row's child views in the row tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tvHeader;
        public SimpleDraweeView imgIcon;
        public TextView tvIcon;
        public TextView tvName;
        public TextView tvSub;
        public TextView tvAmount;
        public TextView tvMethod;
        public TextView tvTransactionCosts;
    }
}
