/*
 * Supplies the two pages of the shortcut screen's pager: position 0 inflates a grid of last-opened
 * messengers, and any other position a list of most-opened ones. Each page's root view serves as
 * its own key, so isViewFromObject compares identity and destroyItem removes that view. The
 * activity reaches the statistics page through updateMostOpenedMessengers and updateChart.
 */
package messenger.messenger.messenger.free.UI.MessengerShortcut;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import messenger.messenger.messenger.free.Listeners.OnItemClickListener;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Views.Recyclers.LastOpened.LastOpenedAdapter;
import messenger.messenger.messenger.free.Views.Recyclers.MostOpened.MostOpenedAdapter;

public class ViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "VIEW PAGER";

    private RecyclerView mLastOpenedRecycler;
    private RecyclerView mMostOpenedRecyclerView;
    private OnItemClickListener mOnLastItemClickListener;

    private LastOpenedAdapter mLastOpenedAdapter;
    private MostOpenedAdapter mMostOpenedAdapter;

    private Context mContext;

    public ViewPagerAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mOnLastItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Fixed at two; the activity sets icons on exactly tabs 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;
        if (position == 0) {
            v = getAppsView(container);
        } else {
            v = getStatisticsView(container);
        }
        container.addView(v);
        return v;
    }

    private View getAppsView(ViewGroup container) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_apps, container, false);

        mLastOpenedRecycler = v.findViewById(R.id.lastOpeneRecycler);
        // A new LastOpenedAdapter, wired to the activity's click listener, is made each time this
        // page is built.
        mLastOpenedAdapter = new LastOpenedAdapter(mContext, mOnLastItemClickListener);
        GridLayoutManager gridManagr = new GridLayoutManager(mContext, 3);
        // Three columns, with the first item spanning all of them, so items 1 to 3 share the next
        // row.
        gridManagr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == 0 ? 3 : 1);
            }
        });
        mLastOpenedRecycler.setLayoutManager(gridManagr);
        mLastOpenedRecycler.setAdapter(mLastOpenedAdapter);

        return v;
    }

    private View getStatisticsView(ViewGroup container) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_statistics, container, false);
        mMostOpenedRecyclerView = v.findViewById(R.id.mostOpenedAppsRecycler);

        // The most-opened adapter is created once and reused when the page is rebuilt; only the
        // recycler is replaced.
        if(mMostOpenedAdapter == null){
            mMostOpenedAdapter = new MostOpenedAdapter(mContext);
        }

        mMostOpenedRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mMostOpenedRecyclerView.setAdapter(mMostOpenedAdapter);

        return v;
    }


    /**
     * Requires the statistics page to have been built at least once, since both fields are set
     * there.
     */
    public void updateMostOpenedMessengers() {
        mMostOpenedAdapter.notifyDataSetChanged();
        mMostOpenedRecyclerView.invalidate();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    /**
     * No titles; the tabs show icons set by the activity.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Does nothing until the statistics page has created its adapter.
     */
    public void updateChart() {
        if(mMostOpenedAdapter != null){
            mMostOpenedAdapter.updateChart();
        }
    }
}
