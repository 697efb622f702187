/*
 * Shows saved user names one per row, using the platform's one-line text layout and reusing a
 * recycled row when one is given. The list is held by reference, so the caller's later changes
 * show after notifyDataSetChanged, and a null list gives no rows.
 */
package com.veltarel.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 登录页下拉框中已保存的用户名列表
 */
public class UserListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> users;

    public UserListAdapter(Context context, List<String> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(users.get(position));
        return convertView;
    }
}
