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
 * 客服常见问题列表；未过滤时直接显示调用方传入并持续填充的列表
 */
public class QuestionAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<FaqModels.Question> questions;
    // 过滤结果；为 null 时显示完整的 questions
    private List<FaqModels.Question> filtered;
    private Filter filter;

    public QuestionAdapter(Context context, List<FaqModels.Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    private List<FaqModels.Question> current() {
        return filtered != null ? filtered : questions;
    }

    @Override
    public int getCount() {
        List<FaqModels.Question> list = current();
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return current().get(position);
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
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(current().get(position).getQuestion());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint == null || constraint.length() == 0 || questions == null) {
                        results.values = null;
                        results.count = 0;
                        return results;
                    }
                    String key = constraint.toString().toLowerCase(Locale.ROOT);
                    List<FaqModels.Question> list = new ArrayList<>();
                    int size = questions.size();
                    for (int i = 0; i < size; i++) {
                        FaqModels.Question q = questions.get(i);
                        String text = q == null ? null : q.getQuestion();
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
                    filtered = (List<FaqModels.Question>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
