/*
 * Shows a banner, then a chart row, then one row per app from
 * MostOpenedMessengerApps.getMostOpenedAppsToDisplay. Positions 0 and 1 are fixed to the banner
 * and chart types. Every later position is an app row read at index position minus two. The item
 * count comes from MessengerOpenRatesCalculation plus two for the fixed rows. The chart holder
 * kept during binding lets updateChart redraw the chart later without rebinding.
 */
package messenger.messenger.messenger.free.Views.Recyclers.MostOpened;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import messenger.messenger.messenger.free.Model.MessengerApp;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Views.CustomViews.MessengerOpenRatesCalculation;
import messenger.messenger.messenger.free.Views.Recyclers.BannerViewHolder;

public class MostOpenedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values only tell layouts apart; onCreateViewHolder treats any type other than BANNER
     * or GRAPH as an app row.
     */
    private static final int REGULAR_APP_ICON = 0;
    private static final int GRAPH = 1;
    private static final int BANNER = 2;

    /**
     * Each field keeps the last holder bound for its row kind; only mChartViewHolder is read
     * again, by updateChart.
     */
    private ChartViewHolder mChartViewHolder;
    private MostOpenedViewHolder mMostOpenedViewHolder;
    private BannerViewHolder mBannerViewHolder;

    private Context mContext;

    /**
     * Constructor of MostOpenedAdapter
     *
     * @param context Instance of the current app context
     */
    public MostOpenedAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == BANNER ?
                new BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false)) :
                viewType == GRAPH ? new ChartViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chart, parent, false)) :
                        new MostOpenedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_opened_most, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // top banner
            mBannerViewHolder = (BannerViewHolder) holder;
            mBannerViewHolder.mTopBanner.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.banner_graph));
        } else if (position == 1) {
            mChartViewHolder = (ChartViewHolder) holder;
            // A total open rate of zero means no opens are recorded, so the placeholder image and
            // message are shown. Otherwise both are hidden, leaving the Chart itself visible.
            if (MostOpenedMessengerApps.get(mContext).getTotalOpenRate() == 0) {
                mChartViewHolder.mEmptyChart.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.chart_empty));
                mChartViewHolder.mNoOpenedMessengerYet.setVisibility(View.VISIBLE);
            } else {
                mChartViewHolder.mNoOpenedMessengerYet.setVisibility(View.GONE);
                mChartViewHolder.mEmptyChart.setVisibility(View.GONE);
            }
        } else {
            // most opened apps list
            mMostOpenedViewHolder = (MostOpenedViewHolder) holder;

            // Position 2 reads index 0 and position 6 reads index 4. getItemCount minus two must
            // not exceed this list's size, or the lookup goes out of range.
            MessengerApp app = MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay().get(position - 2); // -2 because of the banner and the chart

            mMostOpenedViewHolder.mDot.setImageDrawable(app.getAppIcon());
            mMostOpenedViewHolder.mTitle.setText(app.getAppName());
            // The text is the open count followed by " x", so 7 becomes "7 x".
            mMostOpenedViewHolder.mOpenRate.setText(app.getOpenRate() + " x");

            // in case the position is 6 then we change the app icon to a "others" icon
            if (position == 6) {
                // The row at position 6 (list index 4) gets the others icon in place of its app
                // icon, whichever app sits there.
                mMostOpenedViewHolder.mDot.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.others_icon));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Five items to display give seven rows: banner, chart and five app rows.
        return MessengerOpenRatesCalculation.getNumberOfItemsToDisplay(mContext) + 2;
    }

    @Override
    public int getItemViewType(int pos) {
        return pos == 0 ? BANNER : pos == 1 ? GRAPH : REGULAR_APP_ICON;
    }

    /**
     * Method to redraw the current chart
     */
    public void updateChart() {
        // Until position 1 has been bound there is no chart holder, so the call does nothing.
        if (mChartViewHolder != null && mChartViewHolder.mChart != null)
            mChartViewHolder.mChart.invalidate();
    }
}
