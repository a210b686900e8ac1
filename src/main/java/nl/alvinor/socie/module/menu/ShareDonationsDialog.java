package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import nl.alvinor.socie.R;

/** Shows a donation's share link; with share set, its button opens the system share sheet on it. */
public class ShareDonationsDialog extends AlertDialog {

    public ShareDonationsDialog(Context context, String link, boolean share) {
        super(context, R.style.SocieDialog);
        setTitle(R.string.donation_share);
        setMessage(link);
        if (share) {
            setButton(BUTTON_POSITIVE, context.getString(R.string.donation_share), (dialog, which) -> context.startActivity(
                    Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null)));
        }
    }
}
