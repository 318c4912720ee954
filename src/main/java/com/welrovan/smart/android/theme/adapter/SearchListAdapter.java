/*
 * Backs a search suggestion dropdown over a fixed list of SearchItems, filtering and ranking them
 * by fuzzy match against the typed text. getFilter hands out one ArrayFilter whose
 * performFiltering copies the original items, scores them with search, and stores a highlighting
 * scorer in the shared fuzzyScore field. publishResults then replaces the adapter's contents with
 * one notification. getView uses that scorer to bold the matched parts of each row's name and adds
 * a tag or launch icon. An empty query yields no rows, not the full list.
 */
package com.welrovan.smart.android.theme.adapter;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.utils.FuzzyScore;
import com.welrovan.smart.android.theme.utils.SearchItem;
import com.welrovan.smart.android.theme.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<SearchItem> {
    /**
     * Created lazily by getFilter and reused for every query.
     */
    private Filter filter = null;
    /**
     * Copy of the list given at construction. Filtering always starts from it because
     * publishResults clears the adapter's own list.
     */
    private final List<SearchItem> mOriginalValues;
    /**
     * Highlighting scorer for the current query, written by performFiltering and read by getView.
     * It is null for an empty query, which makes rows render as plain text.
     */
    private FuzzyScore fuzzyScore;

    public SearchListAdapter(SearchThemeActivity context, List<SearchItem> list) {
        super(context, android.R.layout.simple_dropdown_item_1line, list);
        mOriginalValues = new ArrayList<>(list);
    }

    /**
     * Returns true only when bold spans were applied; the text is set in every case.
     */
    protected boolean displayHighlighted(StringNormalizer.Result query,
                                         String text, @NonNull TextView textView) {
        FuzzyScore fuzzyScore = this.fuzzyScore;
        if (fuzzyScore == null) {
            textView.setText(text);
            return false;
        }

        // The query here is the item's normalized name, matched against the typed text the scorer
        // was built from.
        FuzzyScore.MatchInfo matchInfo = fuzzyScore.match(query.codePoints);
        if (!matchInfo.match) {
            textView.setText(text);
            return false;
        }

        SpannableString span = new SpannableString(text);
        for (Pair<Integer, Integer> range : matchInfo.getMatchedSequences()) {
            // Match ranges are indices into the normalized code points, so mapPosition converts
            // each end back to an offset in the displayed text before the span is set.
            int start = query.mapPosition(range.first);
            int end = query.mapPosition(range.second);
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(span);
        return true;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base view is inflated from simple_dropdown_item_1line, which is a TextView, so this
        // branch normally runs.
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            SearchItem item = getItem(position);
            TextView textView = (TextView) view;
            displayHighlighted(item.queryNormalized, item.name, textView);
            // The icon goes in the right-hand slot: ic_tag for tag items and ic_launch for all
            // others.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    item.isTag ? R.drawable.ic_tag : R.drawable.ic_launch, 0);
        }
        return view;
    }

    @NonNull
    public Filter getFilter() {
        if (filter == null)
            filter = new ArrayFilter();
        return filter;
    }

    /**
     * Returns the matching items ordered by descending score. As a side effect, the relevance
     * field of each kept item is overwritten.
     */
    private List<SearchItem> search(String prefix,
                                    List<SearchItem> values) {
        List<SearchItem> newValues = new ArrayList<>();
        StringNormalizer.Result query = StringNormalizer.normalizeWithResult(prefix, false);
        // A prefix that normalizes to no code points matches nothing, so an empty list is returned
        // before any scorer is built.
        if (query.codePoints.length == 0) {
            return newValues;
        }
        FuzzyScore fs = new FuzzyScore(query.codePoints);

        // Keep the items that fuzzy-match the query, remembering their score
        for (final SearchItem item : values) {
            FuzzyScore.MatchInfo matchInfo = fs.match(item.queryNormalized.codePoints);
            // Matches with a score of 0 or less are dropped as well.
            if (matchInfo.match && matchInfo.score > 0) {
                item.relevance = matchInfo.score;
                newValues.add(item);
            }
        }

        // On API levels above M, List.sort is tried first; if it throws, control falls through to
        // Collections.sort below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                newValues.sort(Comparator.comparingInt(o -> -o.relevance));
                return newValues;
            } catch (Exception ignored) {
            }
        }

        // Sort the list first by descending relevance, as above, then
        // by hashcode to make order deterministic
        Collections.sort(newValues, (o1, o2) -> {
            final int comparison;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Both branches give descending order: with relevance 30 and 12, comparing (12,
                // 30) yields -1, so the item scored 30 sorts first.
                comparison = Integer.compare(o2.relevance, o1.relevance);
            } else {
                comparison = o2.relevance > o1.relevance ? 1
                        : (o2.relevance < o1.relevance ? -1 : 0);
            }
            if (comparison != 0)
                return comparison;
            // Equal scores fall back to the difference of the two hash codes.
            return o1.hashCode() - o2.hashCode();
        });

        return newValues;
    }

    private class ArrayFilter extends Filter {

        /**
         * Guards the copy of mOriginalValues and the call to search.
         */
        private final Object mLock = new Object();

        @NonNull
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (prefix == null || prefix.length() == 0) {
                fuzzyScore = null;
                List<SearchItem> list;
                synchronized (mLock) {
                    list = new ArrayList<>();
                }
                results.values = list;
                results.count = 0;
            } else {
                String prefixStr = prefix.toString();
                final List<SearchItem> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final List<SearchItem> newValues;
                synchronized (mLock) {
                    newValues = search(prefixStr, values);
                }

                results.values = newValues;
                results.count = newValues.size();

                // Scorer used to highlight the matched parts of each row
                StringNormalizer.Result normalizedPrefix =
                        StringNormalizer.normalizeWithResult(prefixStr, false);
                if (normalizedPrefix.codePoints.length > 0) {
                    // Built separately from the scorer in search, with the two-argument
                    // constructor. Only displayHighlighted uses it, through the fuzzyScore field.
                    fuzzyScore = new FuzzyScore(normalizedPrefix.codePoints, true);
                } else {
                    fuzzyScore = null;
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.values != null) {
                List<SearchItem> values = (List<SearchItem>) results.values;
                // Notifications are suspended so clear and addAll do not each fire one. A single
                // change or invalidation is sent afterwards, and auto-notify is then restored.
                setNotifyOnChange(false);
                clear();
                addAll(values);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the data set instead of reporting a change.
                    notifyDataSetInvalidated();
                }
                setNotifyOnChange(true);
            }
        }
    }
}
