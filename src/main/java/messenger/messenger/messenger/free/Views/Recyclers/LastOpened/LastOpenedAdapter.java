/*
 * Feeds a RecyclerView with one banner row followed by one row per messenger app from
 * MessengerApps. Position 0 always uses view type 0 and a BannerViewHolder. Every later position
 * uses type 1 and a LastOpenedViewHolder, which reports clicks to the supplied listener. Row
 * positions are offset by one from the app list, so position 3 shows app index 2.
 */
package messenger.messenger.messenger.free.Views.Recyclers.LastOpened;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import messenger.messenger.messenger.free.Listeners.OnItemClickListener;
import messenger.messenger.messenger.free.Model.MessengerApp;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Views.Recyclers.BannerViewHolder;

public class LastOpenedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These holder fields keep whichever holder of each kind was bound last; each bind overwrites
     * them.
     */
    private LastOpenedViewHolder mLastOpenedViewHolder;
    private BannerViewHolder mBannerViewHolder;

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private int size;

    private static final String TAG = "updateChart";

    /**
     * Constructor of LastOpenedAdapter
     *
     * @param context Instance of the current app context
     */
    public LastOpenedAdapter(Context context, OnItemClickListener onItemClickListener) {
        mContext = context;
        mOnItemClickListener = onItemClickListener;
        // The count is fixed here: the app list size plus one for the banner, so four apps give
        // five rows. Apps added or removed later do not change it unless a new adapter is built.
        size = MessengerApps.get(mContext).getMessengerApps().size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type from getItemViewType picks the layout: type 0 inflates the banner, and any
        // other value inflates an app row.
        return  viewType == 0 ?
                new BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false)) :
                new LastOpenedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_opened_last, parent, false), mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The casts below rely on getItemViewType giving only position 0 the banner type, so each
        // holder class matches its position.
        if (position == 0) {
            // banner top
            mBannerViewHolder = (BannerViewHolder) holder;
            mBannerViewHolder.mTopBanner.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.banner_messenger_videocall));

        } else {
            mLastOpenedViewHolder = (LastOpenedViewHolder) holder;
            // Subtract one for the banner at position 0.
            MessengerApp app = MessengerApps.get(mContext).getMessengerApps().get(position - 1);
            mLastOpenedViewHolder.mAppIcon.setImageDrawable(app.getAppIcon());
            mLastOpenedViewHolder.mAppTitle.setText(app.getAppName());
        }
    }

    @Override
    public int getItemViewType(int pos) {
        return pos == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return size;
    }

}
