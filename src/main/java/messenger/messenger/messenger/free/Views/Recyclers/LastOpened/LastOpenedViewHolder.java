/*
 * Caches the icon, title and container views of one app row and forwards taps on the container to
 * an OnItemClickListener. The reported position is the adapter position, which counts the banner
 * row, so the first app arrives as 1.
 */
package messenger.messenger.messenger.free.Views.Recyclers.LastOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import messenger.messenger.messenger.free.Listeners.OnItemClickListener;
import messenger.messenger.messenger.free.R;

public class LastOpenedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected LinearLayout mContainer;
    protected ImageView mAppIcon;
    protected TextView mAppTitle;

    protected OnItemClickListener mOnItemClickListener;

    /**
     * Constructor of LastOpenedViewHolder
     *
     * @param view Instance of the current render view
     */
    public LastOpenedViewHolder(View view, OnItemClickListener onItemClickListener) {
        super(view);
        mContainer = view.findViewById(R.id.itemLastOpenedContainer);
        mAppIcon = view.findViewById(R.id.appIconImageView);
        mAppTitle = view.findViewById(R.id.appTitleTextView);
        mOnItemClickListener = onItemClickListener;
        mContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition can return RecyclerView.NO_POSITION when the row has no current
        // adapter position, and that value is passed on unchanged.
        mOnItemClickListener.onItemClicked(getAdapterPosition());
    }
}
