package messenger.messenger.messenger.free.Views.Recyclers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import messenger.messenger.messenger.free.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    public ImageView mTopBanner;

    /**
     * Constructor of BannerViewHolder
     *
     * @param view Instance of the current render view
     */
    public BannerViewHolder(View view) {
        super(view);
        mTopBanner = view.findViewById(R.id.bannerTop);
    }
}
