/*
 * Caches the views of the chart row: the custom Chart, an image used as the empty-chart
 * placeholder and the text shown when nothing has been opened yet. MostOpenedAdapter binds these
 * views and shows or hides the two empty-state views.
 */
package messenger.messenger.messenger.free.Views.Recyclers.MostOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Views.CustomViews.Chart;

public class ChartViewHolder extends RecyclerView.ViewHolder {

    protected Chart mChart;
    protected ImageView mEmptyChart;
    protected TextView mNoOpenedMessengerYet;

    /**
     * Constructor of ChartViewHolder
     *
     * @param view Instance of the current render view
     */
    public ChartViewHolder(View view) {
        super(view);

        // This Chart is the view that MostOpenedAdapter.updateChart invalidates to redraw.
        mChart = view.findViewById(R.id.customChart);
        mEmptyChart = view.findViewById(R.id.emptyChart);
        mNoOpenedMessengerYet = view.findViewById(R.id.emptyChartText);
    }
}
