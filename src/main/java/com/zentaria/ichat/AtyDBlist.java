/*
 * Shows the names of this app's chat database files and opens AtyMsglist for the one tapped,
 * passing its name as the "DBNAME" extra. The filtered names are kept in the list field, which the
 * adapter reads for its count, items and rows.
 */
package com.zentaria.ichat;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//条目选中之后就跳转到列表聊天记录
public class AtyDBlist extends AppCompatActivity implements AdapterView.OnItemClickListener{
    private ListView lv_db_list;
    private List<String> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_db_list);

        // databaseList returns the names of the databases in this app's private database
        // directory.
        String[] strings = databaseList();
        System.out.println("=====FilePath strings=" + strings.length);
        if (strings.length > 0) {
            System.out.println("=====FilePath strings=" + strings[0]);
        }
        list = new ArrayList<>();
        for (String st : strings) {
            if (st.startsWith("ichatmsg02")) {
                if (st.endsWith(".db")) {
                    // The prefix and suffix together take 13 characters, so this skips the bare
                    // "ichatmsg02.db" and keeps names such as "ichatmsg02x.db" (14 characters).
                    if (st.length() > 13) {
                        list.add(st);
                    }
                }
            }
        }

        lv_db_list = (ListView) findViewById(R.id.lv_db_list);

        // The list must already be filled here, since the adapter reads it on every call.
        lv_db_list.setAdapter(new DBListAdaper());
        lv_db_list.setOnItemClickListener(this);
    }

    /**
     * 数据库文件名称适配器
     */
    private class DBListAdaper extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new tips_item row and sets only its key text.
            View view = getLayoutInflater().inflate(R.layout.tips_item, null);

            TextView tv_item_key = (TextView) view.findViewById(R.id.tv_item_key);

            tv_item_key.setText(list.get(position));

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("not null === mmsgdbconfig");
            // The click position matches the list index, because the adapter serves rows in list
            // order.
            startActivity(new Intent(this, AtyMsglist.class).putExtra("DBNAME", list.get(position)));
    }
}
