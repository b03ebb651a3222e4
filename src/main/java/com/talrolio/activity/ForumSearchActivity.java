/*
 * Searches coteries by keyword. The screen starts with the saved search history, and each
 * keystroke refills the same list with every entry of the static search data whose N or P contains
 * the typed text. Tapping an entry saves it to history and opens MyPostListActivity with its id,
 * name and the keyword. A footer clears the history.
 */
package com.talrolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.ForumSearchAdapter;
import com.talrolio.data.SearchStaticData;
import com.talrolio.data.SearchStaticDataModel;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class ForumSearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelText;
    private EditText searchInput;

    ListView historyList;
    TextView clearFooter;

    /**
     * Saved history; kept as an empty list when none is stored.
     */
    List<SearchStaticDataModel> historyRecords;

    SearchStaticData searchData;

    /**
     * Backing list of the adapter, cleared and refilled in place so the adapter keeps the same
     * reference.
     */
    List<SearchStaticDataModel> resultList;

    ForumSearchAdapter historyAdapter;

    /**
     * Last typed text, passed on with the chosen entry.
     */
    String keyword = "";

    @Override
    protected int setLayout() {
        return R.layout.activity_forum_search;
    }

    @Override
    protected void findView() {
        cancelText = (TextView) getViewById(R.id.tv_cancel);
        searchInput = (EditText) getViewById(R.id.edt_search);
        historyList = (ListView) getViewById(R.id.lv_history);

        // Footer that clears the history; it is attached only when history was loaded.
        clearFooter = (TextView) getLayoutInflater().inflate(R.layout.item_forun_search, null);
        clearFooter.setGravity(Gravity.CENTER);
        clearFooter.setText("清空历史记录");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        searchData = AppUtils.getSearchStaticData(this);

        historyRecords = AppUtils.getSearchHistory(this);

        resultList = new ArrayList<>();

        // With no stored history the list starts empty and no footer is added.
        if (historyRecords == null) {
            historyRecords = new ArrayList<SearchStaticDataModel>();
        } else {
            resultList.addAll(historyRecords);

            historyList.addFooterView(clearFooter);
        }

        historyAdapter = new ForumSearchAdapter(this, resultList);
        historyList.setAdapter(historyAdapter);

        cancelText.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s.toString();
                // Runs on every change, so the history shown at first is replaced as soon as
                // anything is typed.
                filterRecords(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer's click arrives as an item click; its position equals
                // resultList.size(), so it must be handled before resultList.get.
                if (view == clearFooter) {
                    onClick(view);
                    return;
                }

                SearchStaticDataModel record = resultList.get(i);
                // The record joins the history before the post list opens.
                AppUtils.saveSearchHistory((Context) ForumSearchActivity.this, record);

                Intent intent = new Intent(ForumSearchActivity.this, MyPostListActivity.class);
                intent.putExtra("code", 0);
                intent.putExtra("coterie_id", record.getId());
                intent.putExtra("coterie_name", record.getN());
                intent.putExtra("keyword", keyword);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == cancelText) {
            // The event is still logged, since finish only schedules the close.
            finish();

            EventTracker.onEvent(this, "forum_search_click_cancel");

        } else if (v == clearFooter) {

            EventTracker.onEvent(this, "forum_search_click_clear");

            // Both lists are emptied and the stored history is overwritten by a save with null;
            // the footer stays attached.
            resultList.clear();
            historyRecords.clear();
            historyAdapter.notifyDataSetChanged();
            AppUtils.saveSearchHistory((Context) this, (SearchStaticDataModel) null);
        }
    }

    /**
     * Walks every group of searchData and keeps entries whose N or P contains key. An empty key
     * matches everything, so clearing the box lists all entries, not the history.
     */
    final void filterRecords(CharSequence key) {
        resultList.clear();
        for (int i = 0; i < searchData.getL().size(); i++) {
            for (int j = 0; j < searchData.getL().get(i).getL().size(); j++) {
                if (searchData.getL().get(i).getL().get(j).getN().contains(key) || searchData.getL().get(i).getL().get(j).getP().contains(key)) {
                    resultList.add(searchData.getL().get(i).getL().get(j));
                }
            }
        }

        historyAdapter.notifyDataSetChanged();
    }

}
