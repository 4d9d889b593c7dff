/*
 * Turns a list of search result sections into a two-level expandable list, with each section whose
 * type is non-empty becoming a group and its Search items becoming the children. setData fills
 * three parallel lists: group labels, child lists and server totals. Every other method reads
 * these lists by the same group index, so they must be cleared and appended together. When a
 * section's total exceeds three, one extra child row is added after the real items. getChildType
 * reports that row as type 0 and getChildView draws it as a "load more" row, while real children
 * are drawn by GenerateChildTagView.
 */
package com.garlalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.DoctorSearchInfo;
import com.garlalin.bean.Search;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class GeneralSearchAdapter extends BaseExpandableListAdapter
{
    private LayoutInflater inflater;
    /**
     * 搜索结果分组类型
     */
    private List<String> group;
    /**
     * Children of each group, indexed like group; setData never stores a null entry because it
     * substitutes an empty list.
     */
    private List<List<Search>> childIndex;
    /**
     * Total result count reported per group. It can be larger than the number of items in
     * childIndex, and a total above three is what adds the trailing extra row.
     */
    private List<Integer> nums;
    /**
     * View type of the trailing "load more" row. The per-section types 1 to 3 below sit beside it,
     * so getChildTypeCount must stay at 4.
     */
    public static final int ChildLastType = 0;
    private int doctor_name = 1, clinic_name = 2, doctor_hospital = 3;
    private BaseActivity context;

    public GeneralSearchAdapter(BaseActivity context)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        group = new ArrayList<String>();
        childIndex = new ArrayList<List<Search>>();
        nums = new ArrayList<Integer>();
    }

    /**
     * Kept alongside the data, though no method of this class reads it.
     */
    String keyword;

    public void setData(List<DoctorSearchInfo> datas, String keyword)
    {
        setData(datas);
        this.keyword = keyword;
    }

    /**
     * A null list leaves the current results in place, but observers are still notified. Entries
     * with an empty type are skipped; every other entry adds one slot to each of the three lists,
     * so they line up by position.
     */
    public void setData(List<DoctorSearchInfo> datas)
    {
        // 如果传来的搜索条目不为空,判断每个条目里是否又拥有子条目
        if (datas != null)
        {
            group.clear();
            childIndex.clear();
            nums.clear();
            for (int i = 0; i < datas.size(); i++)
            {

                DoctorSearchInfo data = datas.get(i);
                if (data.getType() == null || data.getType().equals(""))
                {
                    continue;
                }
                group.add(data.getType());

                childIndex.add(data.getItems() != null ? data.getItems() : new ArrayList<Search>());

                nums.add(datas.get(i).getTotal());
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return group == null ? 0 : group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {

        // The size checks guard the lookup in nums. For example, a total of 10 with 3 fetched
        // items gives 4 rows, the last being the extra one. The row count uses the item list size
        // plus one, not the total, so only fetched items are ever drawn as entries.
        if (nums.size() > 0 && nums.size() - 1 >= groupPosition && nums.get(groupPosition) > 3)
        {
            // 如果一个子项中的条目总数大于显示条目，就在列表尾显示未展开子项
            return childIndex.get(groupPosition).size() + 1;
        } else if (childIndex.get(groupPosition) != null && childIndex.get(groupPosition).size() > 0)
            return childIndex.get(groupPosition).size();

        return 0;
    }


    @Override
    public String getGroup(int groupPosition)
    {
        return group.get(groupPosition);
    }

    /**
     * Maps the three known type keys to their display labels; any other key is returned unchanged
     * and shown as it is.
     */
    public String getType(String type_str)
    {
        if (type_str.equals("doctor_name")) {
            type_str = "医生";
        } else if (type_str.equals("clinic_name")) {
            type_str = "云诊所";
        } else if (type_str.equals("doctor_hospital")) {
            type_str = "医院";
        }

        return type_str;
    }

    /**
     * Unknown keys fall back to the doctor type, so every non-trailing child gets a type from 1 to
     * 3.
     */
    public int getIntType(String type_str) {
        if (type_str.equals("doctor_name")) {
            return doctor_name;
        } else if (type_str.equals("clinic_name")) {
            return clinic_name;
        } else if (type_str.equals("doctor_hospital")) {
            return doctor_hospital;
        } else {
            return doctor_name;
        }
    }

    @Override
    public Search getChild(int groupPosition, int childPosition) {
        return childIndex.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {

        // The trailing extra row has no Search behind it, so it gets the number of groups as a
        // fallback id instead of an item id.
        if (childPosition <= childIndex.get(groupPosition).size() - 1)
            return childIndex.get(groupPosition).get(childPosition).getId();
        else
            return childIndex.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent)
    {
        convertView = inflater.inflate(R.layout.search_first_group, null);
        TextView textView = (TextView) convertView.findViewById(R.id.type);

        textView.setText(getType(getGroup(groupPosition)));
        return convertView;
    }

    /**
     * A child is the trailing row only when the row count exceeds the item list and it is the last
     * position. For example, 3 items with a total of 10 make 4 rows, and position 3 returns 0
     * while positions 0 to 2 get the section's type.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        // 如果有限制条目
        if (getChildrenCount(groupPosition) > childIndex.get(groupPosition).size()
                && childPosition == getChildrenCount(groupPosition) - 1)
            return ChildLastType;
        else
            return getIntType(getGroup(groupPosition));
    }

    @Override
    public int getChildTypeCount() {
        // Covers type 0 for the trailing row plus 1 to 3 from getIntType; getChildType must never
        // return a value outside 0 to 3.
        return 4;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        /**
         * 通过ChildType来区分Item显示不同的view<br>
         * 类型0:查看更多;<br>
         * 类型1:医生<br>
         * 类型2:云诊所<br>
         * 类型3:医院<br>
         */
        int type = getChildType(groupPosition, childPosition);
        switch (type)
		{
            case ChildLastType:
                // The label joins the load_more string resource with the group's display label
                // from getType.
                convertView = inflater.inflate(R.layout.search_first_last, null);
                TextView load_more = (TextView) convertView.findViewById(R.id.load_more);
                // 查看更多 + 分类名
                load_more.setText(context.getResources().getString(R.string.load_more)+getType(getGroup(groupPosition)));
                break;
            default:
                // All three item types share one layout in GenerateChildTagView, which does not
                // read its type argument.
                convertView = GenerateChildTagView(type, convertView, parent, childIndex.get(groupPosition).get(childPosition));
                break;

		}

        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    // 以下是生成指定类型的TAG
    public View GenerateChildTagView(int type, View convertView, ViewGroup parent, Search childItem) {
        // A passed-in convertView is reused, and its holder comes from the tag set when it was
        // first inflated.
        TagViewHolder holder = new TagViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item_tag_layout, null);
            holder.doctor_portrait = (CircularImage) convertView.findViewById(R.id.doctor_portrait);
            holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
            holder.clinic_name = (TextView) convertView.findViewById(R.id.clinic_name);
            holder.hospital_name = (TextView) convertView.findViewById(R.id.hospital_name);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        // Glide shows the default user photo until the avatar has loaded. Each text value is then
        // handed to StringUtils.setStytle together with the <em> and </em> markers and a colour
        // resource.
        Glide.with(context).load(childItem.getAvatar()).placeholder(R.drawable.default_user_photo).into(holder.doctor_portrait);
        holder.doctor_name.setText(StringUtils.setStytle(context,childItem.getName(),R.color.hint_text_color,"<em>","</em>"));
        holder.clinic_name.setText(StringUtils.setStytle(context,childItem.getClinic_name(),R.color.hint_text_color,"<em>","</em>"));
        holder.hospital_name.setText(StringUtils.setStytle(context,childItem.getHospital(),R.color.hint_text_color,"<em>","</em>"));

        return convertView;
    }

    /**
     * Holds the four views looked up once per inflated row and stored as that row's tag.
     */
    public class TagViewHolder {
        public CircularImage doctor_portrait;
        public TextView doctor_name;
        public TextView clinic_name;
        public TextView hospital_name;
    }

}
