/*
 * Caches the icon, title and open-count views of one row in the most-opened list.
 * MostOpenedAdapter fills them and may swap the icon for an others icon.
 */
package messenger.messenger.messenger.free.Views.Recyclers.MostOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import messenger.messenger.messenger.free.R;

public class MostOpenedViewHolder extends RecyclerView.ViewHolder {

    protected ImageView mDot;
    protected TextView mTitle;
    protected TextView mOpenRate;

    /**
     * Constructor of MostOpenedViewHolder
     *
     * @param view Instance of the current render view
     */
    public MostOpenedViewHolder(View view) {
        super(view);
        mDot = view.findViewById(R.id.dot);
        mTitle = view.findViewById(R.id.mostOpenedAppTitle);
        mOpenRate = view.findViewById(R.id.appOpenRate);
    }
}
