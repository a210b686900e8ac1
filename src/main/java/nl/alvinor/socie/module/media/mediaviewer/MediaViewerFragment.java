/*
 * Shows a list of image ids as full-screen pages that can be swiped. newInstance stores the list
 * as a Serializable argument, and onCreate picks a full-screen theme without a title. onCreateView
 * builds a ViewPager2 whose inline adapter creates one scaled image view per page. On bind, it
 * loads the large version of the image for that page's id.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.nested.KeyId;

/** Full-screen photo viewer: pages through the images, one SimpleDraweeView each. */
public class MediaViewerFragment extends DialogFragment {

    public static MediaViewerFragment newInstance(ArrayList<KeyId> images) {
        Bundle args = new Bundle();
        args.putSerializable("images", images);
        MediaViewerFragment fragment = new MediaViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called here rather
        // than in onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast matches the ArrayList stored by newInstance; the adapter below captures this
        // list.
        List<KeyId> images = (List<KeyId>) requireArguments().getSerializable("images");
        ViewPager2 viewPager = new ViewPager2(inflater.getContext());
        viewPager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
                // ViewPager2 requires pages that fill it, hence MATCH_PARENT in both directions.
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // FIT_CENTER shows the whole image, scaled to fit and centred, with bars where the
                // aspect ratios differ.
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the image view.
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((SimpleDraweeView) holder.itemView).setImageURI(ImageHelper.getLargeImageById(holder.itemView.getContext(), images.get(position).get_id()));
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        return viewPager;
    }
}
