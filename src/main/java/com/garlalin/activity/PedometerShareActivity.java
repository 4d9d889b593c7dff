/*
 * Builds a share preview of today's step record and hands a screenshot of it to the share screen.
 * initView reads the user and today's pedometer record from the local databases, fills the card,
 * sets the progress bar's maximum and value, and starts the bar's animation. The animation's end
 * listener enables sharing and calls activateShare, so the share screen opens on its own once the
 * bar has filled. activateShare posts a message to handler, which captures the scroll view as a
 * bitmap, saves it as a JPEG and starts ShareActivity for a result. can_share_to gates every
 * share: each send clears it, and only the animation end or a return from ShareActivity sets it
 * again.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.FileService;
import com.garlalin.tool.ScreenshotUtil;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircleBarView;
import com.garlalin.view.CircularImage;

import java.util.List;

public class PedometerShareActivity extends BaseActivity {
    /**
     * The only message code handler acts on, sent only by activateShare.
     */
    private static final int MSG_ACTIVATE_SHARE = 111;
    /**
     * The scroll view whose contents become the shared screenshot.
     */
    private ScrollView share_pedometer_image;
    private CircleBarView pedometer_progress;
    private TextView tex_distance;
    private TextView tex_calories;
    private TextView energy1;
    private TextView energy2;
    private TextView energy0;
    private ImageView energy_img1;
    private ImageView energy_img2;
    /**
     * Path of the saved screenshot. Together with screenBitmap it caches the capture, so later
     * shares reuse the first image instead of saving a new file.
     */
    private String image_local_url;
    /**
     * True only while a share may start. Without today's record no animation runs, so the flag
     * stays false and the right title button has no effect.
     */
    private boolean can_share_to = false;
    private Bitmap screenBitmap;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.pedometer_share_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("分享预览");
        setTitleLeftBtn(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This button goes through activateShare, so it does nothing before the progress animation
        // ends or while a share screen is still open.
        setTitleBtnRight(R.string.share_to, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activateShare();
            }

        });

        initView();
    }

    private void initView() {
        UserProfileInfo info = UserDBHelper.getUser(getPatient_id(), getCurrentActivity());
        CircularImage user_avatar = (CircularImage) findViewById(R.id.user_avatar);

        Glide.with(getCurrentActivity()).load(info.getAvatar_url()).placeholder(R.drawable.default_user_photo).into(user_avatar);

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(info.getName());

        TextView time = (TextView) findViewById(R.id.time);
        time.setText(DateUtil.stamp2CnYMD(System.currentTimeMillis()));

        share_pedometer_image = (ScrollView) findViewById(R.id.share_pedometer_image);
        pedometer_progress = (CircleBarView) findViewById(R.id.pedometer_progress);
        tex_distance = (TextView) findViewById(R.id.tex_distance);
        tex_calories = (TextView) findViewById(R.id.tex_calories);
        energy0 = (TextView) findViewById(R.id.energy0);
        energy1 = (TextView) findViewById(R.id.energy1);
        energy_img1 = (ImageView) findViewById(R.id.energy_img1);
        energy2 = (TextView) findViewById(R.id.energy2);
        energy_img2 = (ImageView) findViewById(R.id.energy_img2);

        PedometerUserProfileInfo pedometer_info = PedometerUserDBHelper.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(), getCurrentActivity());
        if (pedometer_info != null) {
            tex_distance.setText(String.valueOf(pedometer_info.getDistance()));
            tex_calories.setText(String.valueOf(pedometer_info.getCalories()));

            // Each mapped entry has the form "text,imageResourceId". The first entry fills
            // energy0, energy1 and energy_img1, the second fills energy2 with a " + " prefix and
            // energy_img2, and entries past the second are ignored. An entry that does not split
            // into exactly two parts shows only its text, and a non-numeric id throws
            // NumberFormatException.
            List<String> foot = PedometerUserProfileInfo.foodMapping(pedometer_info.getCalories());
            if (foot != null && foot.size() > 0) {
                for (int j = 0; j < foot.size(); j++) {
                    String[] strs = foot.get(j).split(",");
                    if (j == 0) {
                        energy0.setVisibility(View.VISIBLE);
                        energy1.setVisibility(View.VISIBLE);
                        energy1.setText(strs[0]);
                        if (strs.length == 2) {
                            energy_img1.setVisibility(View.VISIBLE);
                            energy_img1.setImageResource(Integer.valueOf(strs[1]));
                        }
                    }
                    if (j == 1) {
                        energy2.setVisibility(View.VISIBLE);
                        energy2.setText(" + " + strs[0]);
                        if (strs.length == 2) {
                            energy_img2.setVisibility(View.VISIBLE);
                            energy_img2.setImageResource(Integer.valueOf(strs[1]));
                        }
                    }
                }
            }

            // setMaxStep runs before setProgress, so the bar already has today's goal, or 5000
            // steps, as its maximum when the value is set.
            setUpText(pedometer_info);
            setMaxStep(pedometer_info);
            // Rounds the recorded count to whole steps, for example 4321.6 becomes 4322.
            int current_step = Math.round(pedometer_info.getCurrent_setp());
            pedometer_progress.setProgress(current_step, 1);
            // The listener is attached before startCustomAnimation so that it receives the end
            // event. This relies on the bar holding an animation after setProgress, because
            // getAnimation is dereferenced directly.
            pedometer_progress.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ending the animation both enables sharing and triggers it, so the share
                    // screen opens once without a tap.
                    can_share_to = true;
                    activateShare();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            pedometer_progress.startCustomAnimation();

        }


    }

    /**
     * Clears the flag as soon as the message is queued. Repeated taps or a late animation end
     * therefore send at most one share until onActivityResult sets the flag again.
     */
    private void activateShare() {
        if (can_share_to) {
            Message msg = new Message();
            msg.what = MSG_ACTIVATE_SHARE;
            handler.sendMessage(msg);
            can_share_to = false;
        }

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread's looper and may touch views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ACTIVATE_SHARE:
                    // The message can run after the user pressed cancel. A finishing activity
                    // neither captures the screen nor opens the share screen.
                    if (!PedometerShareActivity.this.isFinishing()) {
                        // The capture happens only on the first share. The file is named by the
                        // current time in milliseconds plus ".jpeg".
                        if (screenBitmap == null || StringUtils.isEmpty(image_local_url)) {
                            screenBitmap = ScreenshotUtil.getViewBitmap(share_pedometer_image);
                            image_local_url = FileService.saveBitmap(screenBitmap, "/pedometer/share",
                                    System.currentTimeMillis() + ".jpeg");
                        }
                        ShareMessage share_msg = new ShareMessage();
                        share_msg.setImg_local_url(image_local_url);
                        share_msg.setType(1);
                        share_msg.setTitle("今日跑步数据");
                        share_msg.setDesc("跑步数据统计图");
                        share_msg.setModel("step_share");
                        Intent intent=new Intent(getCurrentActivity(), ShareActivity.class);
                        intent.putExtra("SHARE_MSG",share_msg);
                        PedometerShareActivity.this.startActivityForResult(intent,ShareActivity.SHARE_REQUEST);

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Labels the bar as goal reached when the step count is at least the target, for example 5200
     * against "5000". An empty target leaves the label unchanged, and a non-numeric target throws
     * NumberFormatException.
     */
    private void setUpText(PedometerUserProfileInfo info) {
        if (info != null) {
            if (!StringUtils.isEmpty(info.getTarget_footsteps()))
                if (info.getCurrent_setp() >= Integer.valueOf(info.getTarget_footsteps()))
                    pedometer_progress.updateUpText("已达成目标");
        }
    }

    /**
     * Uses the record's target as the bar's maximum and falls back to 5000 when there is no record
     * or the target is empty. A non-numeric target throws NumberFormatException.
     */
    private void setMaxStep(PedometerUserProfileInfo info) {
        int maxStep = 5000;
        if (info != null) {
            String max = info.getTarget_footsteps();
            if (!StringUtils.isEmpty(max)) {
                maxStep = Integer.valueOf(max);
            }
        }
        pedometer_progress.setMax(maxStep);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from ShareActivity re-enables sharing, whatever its result code. The cached
        // screenshot is reused for the next share.
        if(requestCode==ShareActivity.SHARE_REQUEST){
            can_share_to=true;

        }
    }
}
