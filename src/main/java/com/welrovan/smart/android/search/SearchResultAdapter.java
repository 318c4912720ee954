/*
 * Binds a list of Result objects into rows and launches the tapped result through the
 * QueryInterface. The list passed in is filled and emptied in place; updateResults replaces its
 * contents and then calls clearOther, which empties the parent's other adapter, so query results
 * and the recent-apps grid are not shown together. Subclasses change only the row layout and which
 * adapter gets cleared.
 */
package com.welrovan.smart.android.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.result.Result;
import com.welrovan.smart.android.search.searcher.QueryInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a typed query, one row each: icon, name and an optional second line.
 * HistoryResultAdapter shows the recent apps the same way in its own cells.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    protected final SearchLayout parent;
    private final QueryInterface queryInterface;
    /**
     * The caller's list, changed in place by updateResults and clear.
     */
    private final ArrayList<Result> results;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_result_icon);
            name = itemView.findViewById(R.id.item_result_name);
            description = itemView.findViewById(R.id.item_result_description);
        }
    }

    public SearchResultAdapter(SearchLayout parent, QueryInterface queryInterface, ArrayList<Result> results) {
        this.parent = parent;
        this.queryInterface = queryInterface;
        this.results = results;
    }

    /**
     * Shows the results of a query; the recent-apps grid is emptied meanwhile.
     */
    public void updateResults(List<Result> newResults) {
        results.clear();
        results.addAll(newResults);
        notifyDataSetChanged();
        // Runs after this adapter is refreshed; each adapter empties the other one through the
        // parent.
        clearOther();
    }

    protected void clearOther() {
        parent.mHistoryAdapter.clear();
    }

    protected int getLayout() {
        return R.layout.item_search_result;
    }

    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayout(), viewGroup, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time; it is NO_POSITION when the row has left the
                // data before layout catches up, and the click is then dropped.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    SearchResultAdapter.this.onClick(position, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Result result = results.get(position);
        holder.icon.setImageDrawable(result.getIcon(holder.itemView.getContext()));
        holder.name.setText(result.getName());
        // The description view is optional, as a subclass layout may have none; a null description
        // hides the second line.
        if (holder.description != null) {
            String description = result.getDescription(holder.itemView.getContext());
            holder.description.setText(description);
            holder.description.setVisibility(description == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void onClick(int position, View v) {
        Result result = results.get(position);
        result.launch(queryInterface.getLauncher());
        // The query side hears of the launch only after the result has been launched, with the
        // row's position and the result.
        queryInterface.launchOccurred(position, result);
    }
}
