/*
 * Lists past hide-fox rounds in a paginated XRecyclerView and fetches them through FoxApi ten at a
 * time. The first page is requested on create, load-more requests the next one, and
 * pull-to-refresh starts again from the beginning. Each response goes through onList, which parses
 * it into Match rows, and showList then replaces or appends rows and moves the offset forward.
 * page and hasMore are shared state: page is the row offset sent with the next request, and a true
 * hasMore stops further load-more requests until a refresh.
 */
package com.norvonor.firefox.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.game.adapter.HideFoxHistoryAdapter;
import com.norvonor.firefox.game.model.Match;

import java.util.ArrayList;

import org.json.JSONArray;

public class HideFoxListActivity extends BaseActivity implements View.OnClickListener,RecordListCallback {
    private HideFoxListActivity self;
    private LinearLayoutManager layoutManager;
    private XRecyclerView listView;
    private HideFoxHistoryAdapter adapter;

    FoxApi repository=new FoxApi();
    private final int pageSize=10;
    private int page=0;
    private boolean hasMore=false;
    private RecordListCallback pageCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_hide_list);
        self=this;
        initViews();
        initListeners();

    }

    private void initListeners(){

        // The first page is requested right away and does not wait for a scroll or a pull.
        requestPage();
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // A true hasMore means the last page has already arrived, so the load-more spinner
                // is only stopped and no request is sent.
                if(hasMore){
                    listView.loadMoreComplete();
                }else {
                    requestPage();
                }
            }
        });
    }

    /**
     * Each request gets its own callback, and only the latest one is passed on, so a page
     * requested before a refresh cannot land after it.
     */
    private void requestPage(){
        pageCallback=new RecordListCallback() {
            @Override
            public void onList(JSONArray array) {
                if(pageCallback==this) self.onList(array);
            }

            @Override
            public void onError(String error) {
                if(pageCallback==this) self.onError(error);
            }
        };
        // page is passed as a row offset, because showList advances it by the number of rows
        // received rather than by one.
        repository.loadHideList(pageCallback,page,pageSize);
    }

    private void initViews(){
        findViewById(R.id.llBack).setOnClickListener(this);
        layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView=(XRecyclerView)findViewById(R.id.xRecyclerView);

        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setRefreshProgressStyle(-1);
        listView.setLoadingMoreProgressStyle(-1);

        adapter=new HideFoxHistoryAdapter(self);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llBack:
                finish();
                break;

        }
    }

    @Override
    public void onError(String error) {
        // listView is null until initViews runs. Both indicators are stopped because an error can
        // answer either a refresh or a load-more.
        if(listView!=null){
            listView.refreshComplete();
            listView.loadMoreComplete();
        }
    }

    @Override
    public void onList(JSONArray jsonArray) {
        // Parse failures are logged and handled as errors, and the list keeps its current rows.
        try{
            showList(repository.parseHideList(jsonArray));
        }catch(Exception e){
            e.printStackTrace();
            onError(String.valueOf(e.getMessage()));
        }
    }

    public void refresh(){
        // Resetting hasMore allows load-more again. The new request replaces pageCallback, so a
        // page still in flight is dropped when it arrives.
        page=0;
        hasMore=false;
        if(repository!=null){
            requestPage();
        }
    }

    private void showList(ArrayList<Match> list){
        listView.refreshComplete();
        listView.loadMoreComplete();
        // An empty first page clears the list. An empty later page leaves the rows and the offset
        // as they were and marks the end.
        if(list==null||list.size()==0){
            if(page==0){
                adapter.setData(new ArrayList<Match>());
                listView.refreshComplete();
            }else{
                listView.loadMoreComplete();
            }
            hasMore=true;
            return;
        }
        if(page==0){
            adapter.setData(list);
            listView.refreshComplete();
        }else{
            adapter.addData(list);

            listView.loadMoreComplete();
        }

        // A short page means the last page has been reached
        if(list.size() < pageSize){
            hasMore=true;
        }else{
            page +=list.size();
        }


    }
}
