/*
 * Drives a single-choice menu of BaikeListInfo names, one RadioButton per cell. The chosen index
 * lives in the adapter: a click or setSelected stores it and rebinds so that only the matching
 * button is checked. A click also reports the index to the CallBack if one was set.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.garlalin.R;
import com.garlalin.bean.BaikeListInfo;

import java.util.List;

public class KnowledgeBaikeGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<BaikeListInfo> menu_data;
    /**
     * Starts at 0, so the first cell is checked before any click; an index outside the list leaves
     * no button checked.
     */
    private int selected;
    private CallBack callBack;

    public KnowledgeBaikeGridAdapter(List<BaikeListInfo> menu_data, Context context) {
        // Kept by reference, not copied; it must be non-null, and later changes show after a
        // notify.
        this.menu_data = menu_data;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menu_data.size();
    }

    @Override
    public BaikeListInfo getItem(int i) {
        return menu_data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final BaikeListInfo type = menu_data.get(position);
        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.knowledge_baike_menu, null);
            holder = new ViewHolder();
            holder.baike_type = (RadioButton) view.findViewById(R.id.baike_type);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.baike_type.setText(type.getName());
        // A new listener is attached on every bind so a recycled button reports its current
        // position, not the one it was first bound to.
        holder.baike_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the index before notifying makes the rebind uncheck the previously
                // chosen button; the callback runs afterwards.
                selected = position;
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.clickSelected(position);
                }
            }
        });
        // Set both ways on each bind, or a recycled button would keep its old checked state.
        if (position == selected) {
            holder.baike_type.setChecked(true);
        } else {
            holder.baike_type.setChecked(false);
        }
        return view;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void clickSelected(int position);
    }

    public class ViewHolder {
        RadioButton baike_type;
    }
}
