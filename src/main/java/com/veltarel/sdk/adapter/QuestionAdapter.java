/*
 * Shows FAQ questions as one-line text rows and filters them by a case-insensitive substring of
 * the question text. On the first non-empty search a copy of the shown list is kept in all, and
 * later searches match against that copy. An empty search puts the copy's contents back and sets
 * all to null. performFiltering only reads the lists and builds a new one. publishResults does the
 * in-place change and then notifies the view.
 */
package com.veltarel.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.veltarel.sdk.model.FaqModels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 客服常见问题列表；过滤时就地改写调用方传入的列表，使调用方按 position 取到的就是显示的那一行
 */
public class QuestionAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<FaqModels.Question> questions;
    // 过滤期间保存的完整列表；清空搜索时放回 questions，未过滤时为 null
    private List<FaqModels.Question> all;
    private Filter filter;

    public QuestionAdapter(Context context, List<FaqModels.Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(questions.get(position).getQuestion());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // While a filter is active this is the saved full list; on the first search it
                    // is questions itself, which is still full then.
                    List<FaqModels.Question> source = all != null ? all : questions;
                    // Null values tell publishResults to restore the full list rather than show an
                    // empty one.
                    if (constraint == null || constraint.length() == 0 || source == null) {
                        results.values = null;
                        results.count = 0;
                        return results;
                    }
                    // Locale.ROOT keeps lower-casing the same under any device locale; under a
                    // Turkish locale, for example, "I" would not become "i".
                    String key = constraint.toString().toLowerCase(Locale.ROOT);
                    List<FaqModels.Question> list = new ArrayList<>();
                    int size = source.size();
                    for (int i = 0; i < size; i++) {
                        FaqModels.Question q = source.get(i);
                        String text = q == null ? null : q.getQuestion();
                        // Null entries and entries with null text never match, so they drop out of
                        // the filtered view and come back when the search is cleared.
                        if (text != null && text.toLowerCase(Locale.ROOT).contains(key)) {
                            list.add(q);
                        }
                    }
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    List<FaqModels.Question> list = (List<FaqModels.Question>) results.values;
                    // Clearing a search when no filter is active changes nothing.
                    if (list == null && all == null) {
                        return;
                    }
                    // The full list is copied before its first in-place overwrite, because
                    // questions is cleared on the next step.
                    if (all == null) {
                        all = new ArrayList<>(questions);
                    }
                    questions.clear();
                    // For example, full list [A, B, C] and a search matching only B leaves all =
                    // [A, B, C] and questions = [B]; an empty search then refills questions with
                    // [A, B, C] and sets all to null.
                    questions.addAll(list != null ? list : all);
                    if (list == null) {
                        all = null;
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
