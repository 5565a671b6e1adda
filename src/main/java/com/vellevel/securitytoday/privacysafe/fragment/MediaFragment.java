package com.vellevel.securitytoday.privacysafe.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;

/**
 * One page of the full-screen viewer: the item's image under the transition name its thumbnail
 * had in the list ("view_" + position).
 */
public class MediaFragment extends Fragment {

    private boolean initialItem;

    /**
     * The viewer pages in the cache's order, so the item is known by its path and position.
     */
    public static MediaFragment newInstance(FileItem item, int position, int sortOrder, int viewMode) {
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString("extra_path", item.getPath());
        args.putInt("extra_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page the viewer opened on; it ends the postponed enter transition.
     */
    public void setInitialItem(boolean initialItem) {
        this.initialItem = initialItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = (ImageView) view.findViewById(R.id.media_image);
        ViewCompat.setTransitionName(image, "view_" + getArguments().getInt("extra_position"));
        Glide.with(this).load(getArguments().getString("extra_path")).into(image);
        if (initialItem) {
            ActivityCompat.startPostponedEnterTransition(getActivity());
        }
    }
}
