/*
 * Backs a list of per-goods review forms for AddCommentsActivity, one row per CommentInfo. getView
 * builds each row's views and listeners once and keeps them in a ViewHolder. On every bind it
 * points the holder at the row's current comment, so the rating group and the photo grid's
 * callbacks write into whichever comment the row now shows. Photo re-uploads and zooming are
 * handed back to the activity, while deleting a photo edits the comment's comma-separated image
 * list in place. Data comes in through setData, which replaces the list, or addData, which appends
 * to it.
 */
package com.garlalin.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.AddCommentsActivity;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.bean.CommentInfo;
import com.garlalin.bean.ImageUploadInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentFormAdapter extends BaseAdapter {

    private List<CommentInfo> data;
    private LayoutInflater inflater;
    private AddCommentsActivity context;

    public CommentFormAdapter(AddCommentsActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        data = new ArrayList<CommentInfo>();
    }

    /**
     * Counts the backing list directly; the constructor creates it and setData and addData
     * recreate it if null, so it is never null here.
     */
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The row position doubles as the id, so a row's id shifts when rows before it are added or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends and notifies the view only when the input is non-empty; a null or empty list changes
     * nothing and triggers no redraw.
     */
    public void addData(List<CommentInfo> data) {
        if (this.data == null) {
            this.data = new ArrayList<CommentInfo>();
        }
        if (data != null && data.size() > 0) {
            this.data.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike addData, this clears the list and always notifies, so passing null or an empty list
     * empties the form.
     */
    public void setData(List<CommentInfo> data) {
        if (this.data == null) {
            this.data = new ArrayList<CommentInfo>();
        } else {
            this.data.clear();
        }

        if (data != null && data.size() > 0) {
            this.data.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentInfo comment = data.get(position);
        final ViewHolder holder;
        // Views and listeners are set only when a row is inflated. Listeners read the row's current
        // comment from the holder, which is rebound with the goods on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout params declared on the row layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.comment_form_item, null);
            holder.image_goods = (ImageView) convertView.findViewById(R.id.image_goods);
            holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);

            holder.comment_photo = (GridView) convertView.findViewById(R.id.comment_photo);
            // Each row gets its own ImageAdapter, whose callbacks read this row's current comment.
            holder.adapter = new ImageAdapter(context) {

                @Override
                public void retransmission(ImageUploadInfo data) {
                    // A null image or file path makes the retry a no-op; otherwise the path, this
                    // row's ImageAdapter and its comment go back to the activity to upload again.
                    CommentInfo comment = holder.comment;
                    if (data != null && data.getFile_path() != null)
                        CommentFormAdapter.this.context.upload_pictures(data.getFile_path(), true, this, comment);
                }

                @Override
                public void deleteImg(String indentifier) {
                    CommentInfo comment = holder.comment;
                    if (comment != null && comment.getComment_images() != null && indentifier != null) {
                        // Rebuilds the list without every entry equal to the identifier and keeps
                        // the order of the rest. With images "a,b,c" and identifier "b", the loop
                        // yields "a" and then "a,c". Deleting the only image leaves an empty
                        // string, not null.
                        String[] imgs = comment.getComment_images().split(",");
                        String comment_imgs = "";
                        for (String str : imgs) {
                            if (!indentifier.equals(str)) {
                                if ("".equals(comment_imgs)) {
                                    comment_imgs = str;
                                } else
                                    comment_imgs += "," + str;
                            }
                        }
                        comment.setComment_images(comment_imgs);
                    }
                }

                @Override
                public void clickZoom(ImageUploadInfo image) {
                    Intent intent = new Intent(CommentFormAdapter.this.context, ShowBigImage.class);
                    // The file path is parsed as a URI and passed under the key "uri" for
                    // ShowBigImage to display.
                    Uri uri = Uri.parse(image.getFile_path());
                    intent.putExtra("uri", uri);
                    CommentFormAdapter.this.context.startActivity(intent);
                }
            };
            holder.comment_photo.setAdapter(holder.adapter);
            holder.comment_content = (EditText) convertView.findViewById(R.id.comment_content);
            // While a finger is down or moving on the text box, the parent is told not to
            // intercept, so drags scroll the EditText instead of the list. Lifting the finger
            // hands interception back. Returning false lets the EditText's own touch handling
            // still run.
            holder.comment_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
            holder.comment_level_rg = (RadioGroup) convertView.findViewById(R.id.comment_level_rg);
            holder.comment_level_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    CommentInfo comment = holder.comment;
                    // Maps the chosen button to a rank: satisfied gives 5, general 3 and
                    // unsatisfied 1. Any other id, including -1 when the group is cleared, falls
                    // back to 5.
                    switch (checkedId) {
                        case R.id.comment_level_satisfied:
                            comment.setComment_rank((short) 5);
                            break;
                        case R.id.comment_level_general:
                            comment.setComment_rank((short) 3);
                            break;
                        case R.id.comment_level_unsatisfied:
                            comment.setComment_rank((short) 1);
                            break;
                        default:
                            comment.setComment_rank((short) 5);
                            break;

                    }

                }
            });
            holder.comment_level_satisfied = (RadioButton) convertView.findViewById(R.id.
                    comment_level_satisfied);
            holder.comment_level_general = (RadioButton) convertView.findViewById(R.id.
                    comment_level_general);
            holder.comment_level_unsatisfied = (RadioButton) convertView.findViewById(R.id.
                    comment_level_unsatisfied);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.comment = comment;
        // With a null comment the row keeps whatever image and name it showed before it was
        // recycled.
        if (comment != null) {
            // Glide shows the square placeholder drawable while the goods thumbnail loads.
            Glide.with(context).
                    load(comment.getGoods_thumb())
                    .placeholder(R.drawable.no_img_square)
                    .into(holder.image_goods);
            holder.goods_name.setText(comment.getGoods_name());
        }

        return convertView;
    }

    /**
     * Holds one row's views, its ImageAdapter and the comment the row is currently bound to; the
     * row's listeners read that comment field.
     */
    public class ViewHolder {
        private ImageView image_goods;
        private TextView goods_name;
        private GridView comment_photo;
        private EditText comment_content;
        private RadioButton comment_level_satisfied;
        private RadioButton comment_level_general;
        private RadioButton comment_level_unsatisfied;
        private RadioGroup comment_level_rg;
        private ImageAdapter adapter;
        private CommentInfo comment;
    }
}
