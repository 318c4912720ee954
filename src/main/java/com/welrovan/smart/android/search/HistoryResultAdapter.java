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
 * The recently launched apps, as icon cells of the grid shown while the query is empty.
 */
public class HistoryResultAdapter extends RecyclerView.Adapter<HistoryResultAdapter.ViewHolder> {
    private final SearchLayout parent;
    private final QueryInterface queryInterface;
    private final ArrayList<Result> results;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_history_icon);
            name = itemView.findViewById(R.id.item_history_name);
        }
    }

    public HistoryResultAdapter(SearchLayout parent, QueryInterface queryInterface, ArrayList<Result> results) {
        this.parent = parent;
        this.queryInterface = queryInterface;
        this.results = results;
    }

    /**
     * Shows the recent apps; the query results are emptied meanwhile.
     */
    public void updateResults(List<Result> newResults) {
        results.clear();
        results.addAll(newResults);
        notifyDataSetChanged();
        parent.mAdapter.clear();
    }

    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_history, viewGroup, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Result result = results.get(position);
                    result.launch(queryInterface.getLauncher());
                    queryInterface.launchOccurred(position, result);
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
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
