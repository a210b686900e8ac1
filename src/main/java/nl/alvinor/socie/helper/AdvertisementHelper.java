package nl.alvinor.socie.helper;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Module;

/**
 * Plain stand-in for the advertising service: a module's advertisement (an image id and a link)
 * comes from the session's module data and is shown in R.id.advertisement_view.
 */
public class AdvertisementHelper {
    public static boolean hasAdvertisement(String moduleId) {
        return DataController.getInstance().getModule(moduleId).advertisement != null;
    }

    /** Shows the image; a tap opens the link outside the app. */
    public static void initAdvertisement(Context context, View rootView, String moduleId) {
        Module.Advertisement advertisement = DataController.getInstance().getModule(moduleId).advertisement;
        SimpleDraweeView view = rootView.findViewById(R.id.advertisement_view);
        view.setImageURI(ImageHelper.getLargeImageById(context, advertisement.image));
        view.setOnClickListener(v -> ActionHelper.openUrlExternal(context, advertisement.link, "Advertisement Opened", "module_id", moduleId));
    }
}
