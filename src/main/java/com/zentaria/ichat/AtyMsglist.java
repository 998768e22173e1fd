/*
 * Shows the messages stored in one chat database, whose file name comes from the "DBNAME" extra
 * that AtyDBlist sends. onCreate loads every row of the ChatMessage table into the list field
 * before attaching the adapter. The adapter then shows each message's content as the key and its
 * datetime as the value of a tips_item row.
 */
package com.zentaria.ichat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录消息列表
 */

public class AtyMsglist extends AppCompatActivity {
    private ListView lv_db_list;
    private List<ChatMessage> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_db_list);

        String[] strings = databaseList();
        System.out.println("=====FilePath strings=" + strings.length);
        if (strings.length > 0) {
            System.out.println("=====FilePath strings=" + strings[0]);
        }

        lv_db_list = (ListView) findViewById(R.id.lv_db_list);
        // This runs before setAdapter so the adapter finds a filled list. A missing extra gives an
        // empty list instead of null.
        list = loadMessages(getIntent().getStringExtra("DBNAME"));
        lv_db_list.setAdapter(new DBListAdaper());
    }

    // Reads the messages of the chat database chosen in AtyDBlist, newest first.
    private List<ChatMessage> loadMessages(String dbName) {
        List<ChatMessage> messages = new ArrayList<>();
        // Without a name there is no file to open, so the list stays empty.
        if (dbName == null) {
            return messages;
        }
        // getDatabasePath resolves the bare name inside the app's database directory. The file is
        // opened read-only, and openDatabase throws if it cannot be opened.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The try-with-resources closes the cursor before the finally block closes the database.
        try (Cursor cursor = db.rawQuery("SELECT message, mDatetime FROM ChatMessage ORDER BY mDatetime DESC", null)) {
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                // Column indexes 0 and 1 follow the order of the SELECT list, message then
                // mDatetime.
                message.setContent(cursor.getString(0));
                message.setDatetime(cursor.getString(1));
                messages.add(message);
            }
        } finally {
            db.close();
        }
        return messages;
    }

    /**
     * 聊天记录数据库详细列表适配器
     */
    private class DBListAdaper extends BaseAdapter {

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
            View view = getLayoutInflater().inflate(R.layout.tips_item, null);

            TextView tv_item_key = (TextView) view.findViewById(R.id.tv_item_key);
            TextView tv_item_value = (TextView) view.findViewById(R.id.tv_item_value);

            // The content goes into the key view and the datetime into the value view of the same
            // row.
            tv_item_key.setText(list.get(position).getContent());
            tv_item_value.setText(list.get(position).getDatetime());

            return view;
        }
    }
}
