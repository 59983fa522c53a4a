/*
 * Supplies a fixed table of 34 single-character labels to a grid, one Button per cell. Cell views
 * are reused through a holder stored in the view's tag.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lantera.qinghua.R;

public class GrapeGridviewAdapter extends BaseAdapter {

    private Context context = null;

    /**
     * Public and static, so all instances share it. Position n both shows and returns mContent[n].
     */
    public static String[] mContent = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀",
            "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂",
            "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津",
            "贵", "云", "桂", "琼", "青", "新", "藏", "港",
            "澳", "台"};


    public GrapeGridviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mContent.length;
    }

    @Override
    public Object getItem(int position) {
        return mContent[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart; callers must use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_comment_grapegridview, null);
            viewHolder = new ViewHolder();
            viewHolder.mProvince = (Button) convertView.findViewById(R.id.btn_province);
            convertView.setTag(viewHolder);
        } else {
            // A reused cell already carries its holder in its tag, which skips another
            // findViewById.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mProvince.setText(mContent[position]);
        return convertView;
    }

    class ViewHolder {
        private Button mProvince;
    }
}
