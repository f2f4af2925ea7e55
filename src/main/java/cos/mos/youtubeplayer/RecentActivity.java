package cos.mos.youtubeplayer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cos.mos.youtubeplayer.contract.RecentContract;
import cos.mos.youtubeplayer.presenter.RecentModule;
import cos.mos.youtubeplayer.presenter.RecentPresenter;
import cos.mos.youtubeplayer.utils.ListActivityModule;
import cos.mos.youtubeplayer.utils.RecentDividerDecoration;
import cos.mos.youtubeplayer.utils.RecentListAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;

/**
 * Recently played videos grouped by day. "Select" turns the list into a multi-select list whose
 * selected videos "Delete" removes from the recent playlist.
 */
public class RecentActivity extends PlayVideoActivity implements RecentContract.RecentView {
    @Inject
    RecentPresenter presenter;

    private RecyclerView recyclerView;
    private View loadingIndicator;
    private View failedView;
    private View emptyView;
    private RecentListAdapter adapter;
    private boolean selecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        Toolbar toolbar = findViewById(R.id.recent_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recent_activity_recycler_view);
        loadingIndicator = findViewById(R.id.recent_activity_loading_indicator);
        failedView = findViewById(R.id.recent_activity_failed);
        emptyView = findViewById(R.id.recent_activity_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecentDividerDecoration(this));
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPlaylistChanged();
            }
        });

        DaggerRecentActivityComponent.builder()
                .setUtilModule(new ListActivityModule(this))
                .setDataModule(new RecentModule(this))
                .build()
                .inject(this);
        presenter.refresh();
    }

    @Override
    public void setPresenter(RecentContract.RecentPresenterApi presenter) {
        adapter = new RecentListAdapter(presenter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recent, menu);
        menu.findItem(R.id.recent_menu_select).setVisible(!selecting);
        menu.findItem(R.id.recent_menu_select_all).setVisible(selecting);
        menu.findItem(R.id.recent_menu_delete).setVisible(selecting);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.recent_menu_select) {
            selecting = true;
            adapter.enterSelectionMode().subscribe(new Consumer<Set<Integer>>() {
                @Override
                public void accept(Set<Integer> positions) throws Exception {
                    invalidateOptionsMenu();
                }
            });
            invalidateOptionsMenu();
        } else if (id == R.id.recent_menu_select_all) {
            adapter.toggleSelectAll();
        } else if (id == R.id.recent_menu_delete) {
            presenter.deleteVideos(new ArrayList<>(adapter.getSelectedPositions()));
            exitSelection();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void exitSelection() {
        selecting = false;
        adapter.exitSelectionMode();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if (selecting) {
            exitSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        failedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        failedView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void updateList() {
        adapter.notifyDataSetChanged();
    }
}
