/*
 * Shows a list of recommended courses handed in through the fragment's arguments, plus a button
 * that leads to the full course list when the arguments say more courses exist. initView finds the
 * list and the button and wires the button's click. initData then reads the arguments, binds the
 * adapter and sizes the list, so initView has to run before initData or mCourseListView is still
 * null. Tapping a row opens MonthWebClassActivity with that course's fields as extras. The button
 * opens CourseListActivity and records a tracking event.
 */
package com.talrolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import widget.ListViewHelper;
import common.Logger;

import com.talrolio.R;
import com.talrolio.activity.CourseListActivity;
import com.talrolio.activity.MonthWebClassActivity;
import com.talrolio.adapter.CourseAdapter;
import com.talrolio.data.RecommendCourseData;
import com.talrolio.util.EventTracker;

import java.util.ArrayList;

public class FragmentCourse extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static String TAG = FragmentCourse.class.getSimpleName();

    private ListView mCourseListView = null;
    private ArrayList<RecommendCourseData> mCourseList = null;
    private CourseAdapter mAdapter = null;
    private Button mLoadMoreButton = null;
    private boolean mHasMoreCourse = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-saves the list's height each time this page becomes visible to the user, not only
        // once at the end of initData.
        if (isVisibleToUser) {
            saveListViewHeight(mCourseListView);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mLoadMoreButton = (Button) getViewById(R.id.button_load_more);

        mCourseList = getArguments().getParcelableArrayList("course_list");
        // The flag arrives as an int and only 1 counts as true; a missing key defaults to 0, so 0,
        // 2 or no value at all hide the load-more button.
        mHasMoreCourse = (1 == getArguments().getInt("has_more_course", 0));

        mAdapter = new CourseAdapter(getActivity(), mCourseList);
        mCourseListView.setAdapter(mAdapter);
        // Runs after setAdapter so the height is worked out from the rows the adapter now holds;
        // saveListViewHeight at the end of this method then records that adjusted height.
        ListViewHelper.adjustHeight(mCourseListView);

        Logger.log(TAG, "has more course : " + mHasMoreCourse);

        if (mHasMoreCourse) {
            setViewVisibility(mLoadMoreButton, View.VISIBLE);
        } else {
            setViewVisibility(mLoadMoreButton, View.GONE);
        }
        mCourseListView.setOnItemClickListener(this);
        saveListViewHeight(mCourseListView);
    }

    @Override
    protected void initView() {
        mCourseListView = (ListView) getViewById(R.id.listview_course);
        mLoadMoreButton = (Button) getViewById(R.id.button_load_more);
        mLoadMoreButton.setOnClickListener(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_course;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MonthWebClassActivity.class);
        Bundle bundle = new Bundle();
        // position indexes mCourseList directly because this list adds no header rows; the
        // receiving activity must read these exact key strings, including "couse_price".
        bundle.putString("web_url", mCourseList.get(position).getMoncard_course_url());
        bundle.putString("course_id", mCourseList.get(position).getCourse_id());
        bundle.putString("course_name", mCourseList.get(position).getCourse_name());
        bundle.putString("venues_name", mCourseList.get(position).getVenues_name());
        bundle.putFloat("couse_price", mCourseList.get(position).getPrice());

        bundle.putLong("start_time", mCourseList.get(position).getStart_time());
        bundle.putLong("end_time", mCourseList.get(position).getEnd_time());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_load_more:
                Intent intent = new Intent(getActivity(), CourseListActivity.class);
                startActivity(intent);
                EventTracker.trackEvent(getActivity(), "click_home_ckeck_more_button");
                break;
            default:
                break;
        }
    }

}
