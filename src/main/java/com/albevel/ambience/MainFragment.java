/*
 * Shows the main sound grid. onActivityCreated sets the title and menu icon on MainActivity, then
 * calls initialize. initialize builds one Track per PlayerPool slot through TrackHelper and binds
 * the list to a MainAdapter in the CustomGridView. After that the loaded listener is notified, so
 * it must be registered before onActivityCreated to be called. The column count follows
 * orientation, both at start and on configuration changes. Getters expose the list, grid and
 * adapter to the host.
 */
package com.albevel.ambience;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    public static final String FRAGMENT_TAG = "MAIN";
    public static final String ARG_INT = "ARG_INT";

    public int mArg;
    private View mRootView;
    private CustomGridView mGridView;
    private MainAdapter mAdapter;
    private List<Track> mTrackList;
    /**
     * Called after initialize, so the receiver can already use getGridView and getGridAdapter.
     */
    private OnFragmentLoadedListener mFragmentLoadedListener;

    public interface OnFragmentLoadedListener {
        void onFragmentLoaded(MainFragment fragment);
    }

    public void setOnFragmentLoadedListener(OnFragmentLoadedListener l) {
        mFragmentLoadedListener = l;
    }

    public static MainFragment newInstance(int arg) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INT, arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mArg = args.getInt(ARG_INT);
        }
        mRootView = inflater.inflate(R.layout.fragment_main, container, false);
        setHasOptionsMenu(true);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();

        activity.setTitle(R.string.app_name);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows the menu icon here, unlike InfoFragment, which uses the default
        // arrow.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_menu);

        initialize();

        if (mFragmentLoadedListener != null) {
            mFragmentLoadedListener.onFragmentLoaded(this);
        }
    }

    public void initialize() {
        final TrackHelper trackHelper = new TrackHelper(getActivity());
        mTrackList = new ArrayList<>();
        // Track i comes from pool index i, so an adapter position equals the pool index used to
        // build that track.
        for (int i = 0; i < PlayerPool.getSize(); ++i) {
            mTrackList.add(trackHelper.getTrack(i));
        }

        mAdapter = new MainAdapter(getActivity(), mTrackList);
        mGridView = mRootView.findViewById(R.id.gridView);

        // Portrait gets 2 columns; any other orientation gets 4.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mGridView.setNumColumns(2);
        } else {
            mGridView.setNumColumns(4);
        }

        mGridView.setAdapter(mAdapter);

        //select night mode
        final SharedPreferences prefs = getActivity().getSharedPreferences(Const.PREF_FILE_NAME, Activity.MODE_PRIVATE);
        boolean nightMode = prefs.getBoolean(Const.PREF_NIGHT_MOD, false);
        if (nightMode) {
            mRootView.setBackgroundResource(R.drawable.background_dark);
        } else {
            mRootView.setBackgroundResource(R.drawable.background);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only landscape and portrait change the count; other orientation values keep the current
		// one. This needs mGridView, which initialize sets.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridView.setNumColumns(4);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mGridView.setNumColumns(2);
		}
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Returns the same list instance the adapter holds, so changes made through it reach the grid
     * once the adapter is refreshed.
     */
    public List<Track> getTracks() {
        return mTrackList;
    }
    public CustomGridView getGridView() {
        return mGridView;
    }
    public MainAdapter getGridAdapter() {
        return mAdapter;
    }
}
