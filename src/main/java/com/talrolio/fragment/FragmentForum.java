/*
 * Hosts two child fragments declared in its layout and switches between them with a radio group,
 * hiding one and showing the other rather than replacing them. onActivityCreated registers a
 * receiver for the "ForumTips" action, looks up the views, collects the two child fragments and
 * shows the first one before the tab listener is attached. onDestroy unregisters the receiver on
 * the same context. The message entry opens the login screen when no login info is stored and the
 * message list otherwise. Each "ForumTips" broadcast shows or hides the unread marker using the
 * stored count response.
 */
package com.talrolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.talrolio.R;
import com.talrolio.activity.ForumMessageListActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.data.CountResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;

public class FragmentForum extends Fragment implements View.OnClickListener {

    private Fragment[] tabFragments;
    RadioGroup tabGroup;
    RadioButton heatRadio, circleRadio;
    RelativeLayout msgLayout;
    ImageView tipsImage;

    ForumTipsReceiver tipsReceiver = null;

    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater
                .inflate(R.layout.fragment_forum, container,
                        false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        tipsReceiver = new ForumTipsReceiver();
        // Registered on the activity context kept in the field, which onDestroy uses to unregister
        // it, so registration and removal stay on the same object.
        context.registerReceiver(tipsReceiver, new IntentFilter("ForumTips"));

        tabGroup = (RadioGroup) getView().findViewById(R.id.main_fragment_forum);
        heatRadio = (RadioButton) getView().findViewById(R.id.rbn_heat);
        circleRadio = (RadioButton) getView().findViewById(R.id.rbn_circle);
        msgLayout = (RelativeLayout) getView().findViewById(R.id.rlt_msg);
        msgLayout.setOnClickListener(this);
        tipsImage = (ImageView) getView().findViewById(R.id.iv_forum_tips);


        initTabFragments();
        // The first tab is shown directly, before the check-change listener is attached, so the
        // starting state does not depend on a listener call.
        showTab(0);
        tabGroup.setOnCheckedChangeListener(new ForumTabListener(this));

    }

    /**
     * index must be 0 or 1, because tabFragments holds exactly two entries, both found through the
     * child fragment manager, which holds the fragment tags of this fragment's layout.
     */
    final void showTab(int index) {
        // Hiding both and then showing one in a single transaction leaves exactly that tab
        // visible, whichever tab was showing before.
        getChildFragmentManager().beginTransaction().hide(tabFragments[0]).hide(tabFragments[1])
                .show(tabFragments[index]).commit();
    }

    void initTabFragments(){
        tabFragments = new Fragment[2];
        // Array order matters: index 0 is the heat tab and index 1 the circle tab, matching how
        // the tab listener maps radio ids to indexes.
        tabFragments[0] = getChildFragmentManager()
                .findFragmentById(R.id.fragment_heat);
        tabFragments[1] = getChildFragmentManager().findFragmentById(
                R.id.fragment_circle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlt_msg:
                EventTracker.trackEvent(context,"forum_home_click_message");
                // When no login info is stored, the login screen opens instead of the message
                // list.
                if (AppUtils.getLoginInfo(getActivity()) == null) {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),ForumMessageListActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(tipsReceiver);
    }

    class ForumTipsReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own extras are ignored; the count comes from
            // AppUtils.getCountResponse, and a null result is swapped for a new CountResponse so
            // the check below always runs on an object.
            CountResponse response = AppUtils.getCountResponse(FragmentForum.this.context);
            response = response==null?new CountResponse():response;
            if (response.getUnReadForumCount() > 0) {
                tipsImage.setVisibility(View.VISIBLE);
            } else {
                tipsImage.setVisibility(View.GONE);
            }
        }
    }

    static class ForumTabListener implements RadioGroup.OnCheckedChangeListener {
        private final FragmentForum fragment;

        ForumTabListener(FragmentForum fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id other than rbn_circle, rbn_heat included, selects tab 0.
            fragment.showTab(checkedId == R.id.rbn_circle ? 1 : 0);
        }
    }
}
