/*
 * A dialog fragment that shows an icon and a text given through init(), which must run before the
 * dialog is shown. The values live only in fields, not in the fragment's arguments. When
 * autoDismiss is set, a delayed task on the view closes the dialog.
 */
package nl.alvinor.socie.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontAwesomeHelper;

/** A small dialog with an icon ("HEART" or "WALLET") and a text, closing itself after 2 s when autoDismiss. */
public class DialogToast extends DialogFragment {
    private String icon;
    private boolean autoDismiss;
    private String text;

    public void init(String icon, boolean autoDismiss, String text) {
        this.icon = icon;
        this.autoDismiss = autoDismiss;
        this.text = text;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_toast, container, false);
        // Any icon value other than "WALLET", including null, falls back to the second glyph.
        FontAwesomeHelper.getInstance(getContext()).setIconFa(view.findViewById(R.id.dialog_toast_icon),
                "WALLET".equals(icon) ? "FAS_f0d6" : "FAS_f004");
        ((TextView) view.findViewById(R.id.dialog_toast_text)).setText(text);
        if (autoDismiss) {
            // By the time the delay ends, the dialog may already be gone or its state saved;
            // isAdded skips a removed fragment, and dismissAllowingStateLoss avoids the
            // IllegalStateException a plain dismiss throws after state is saved.
            view.postDelayed(() -> {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }, 2000);
        }
        return view;
    }
}
