/*
 * Walks the consultation flows end to end against the ServerStub. The case form checks the text
 * length, sends the user to buy a graphic card, then opens the chat. The free consultation spends
 * points and later lets the form jump straight into the open chat. A phone card applies for a call
 * that the history lists and that can then be cancelled, and doctor pages link to the phone
 * consultation. Tests seed data through SignedIn (the user record and posted cards) and check
 * results through started intents and the server's stored records. statuses reads the history rows
 * through the activity's private adapter field.
 */
package com.garlalin.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.BuyConsultCardActivity;
import com.garlalin.activity.CallInformationActivity;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.ConsultationActivity;
import com.garlalin.activity.ConsultingTemplateActivity;
import com.garlalin.activity.FreeConsultingNextActivity;
import com.garlalin.activity.PhoneChatActivity;
import com.garlalin.activity.PhoneHistoryListActivity;
import com.garlalin.activity.PhoneListActivity;
import com.garlalin.activity.UnbindDoctorProfileActivity;
import com.garlalin.activity.VisitActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.fragment.ConsultationFragment;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Graphic consultation with the case form, a free consultation paid with points, a phone consultation and its history. */
@RunWith(RobolectricTestRunner.class)
public class ConsultingTest {

	@Test
	public void caseFormBuysTheCardThenOpensTheChatWithTheCase() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			// Doctor 2 is read from the local expert table for this patient and handed to the form
			// as its expert extra.
			ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, 2, RuntimeEnvironment.getApplication());
			ConsultingTemplateActivity form = Robolectric.buildActivity(ConsultingTemplateActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ConsultingTemplateActivity.class)
							.putExtra("expert", doctor)).setup().get();
			ListView fields = (ListView) form.findViewById(R.id.content_list);
			// The profile fields load asynchronously, so the test waits until at least one is
			// listed.
			SignedIn.waitFor("the profile fields show", () -> fields.getAdapter().getCount() > 0);
			((EditText) form.findViewById(R.id.consult_content)).setText("短");
			// A one-character text is rejected, so no screen is started.
			form.findViewById(R.id.right_btn).performClick();
			assertEquals(null, shadowOf(form).getNextStartedActivity());

			((EditText) form.findViewById(R.id.consult_content)).setText("最近一周空腹血糖都在八以上，需要调药吗");
			form.findViewById(R.id.right_btn).performClick();
			Intent buy = shadowOf(form).getNextStartedActivity();
			assertEquals(BuyConsultCardActivity.class.getName(), buy.getComponent().getClassName());
			assertEquals(2, buy.getIntExtra("doctor_id", 0));
			assertEquals("graphic", buy.getStringExtra("consult_type"));

			// Replaying RESULT_OK as the card purchase result makes the form start the chat and
			// finish itself.
			shadowOf(form).receiveResult(buy, Activity.RESULT_OK, new Intent());
			Intent chat = shadowOf(form).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals("最近一周空腹血糖都在八以上，需要调药吗", chat.getStringExtra("content"));
			// profile_desc is built from the profile fields and begins with a full-width opening
			// parenthesis.
			assertTrue(chat.getStringExtra("profile_desc").startsWith("（"));
			assertTrue(form.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void freeConsultationSpendsThePointsAndOpensTheChat() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			// Points are recorded first so the 50-point cost can be checked as a difference.
			int before = me.user.point;
			FreeConsultingNextActivity next = Robolectric.buildActivity(FreeConsultingNextActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), FreeConsultingNextActivity.class)
							.putExtra("content", "餐后两小时血糖偏高怎么办").putExtra("pic_paths", "")).setup().get();
			TextView points = (TextView) next.findViewById(R.id.consult_point);
			SignedIn.waitFor("the points show", () -> "50积分".equals(points.getText().toString()));
			next.findViewById(R.id.btn_submit).performClick();
			SignedIn.waitFor("the consultation opens", next::isFinishing);
			assertEquals(before - 50, me.user.point);
			JsonObject order = me.user.list("im_orders").get(0).getAsJsonObject();
			assertEquals(2, order.get("doctor_id").getAsInt());
			// The source air_flow_free marks the free consultation; the form below is started with
			// the same source so it finds this order.
			assertEquals("air_flow_free", order.get("source").getAsString());

			// the case form now finds the open consultation and goes straight to its chat
			ConsultingTemplateActivity form = Robolectric.buildActivity(ConsultingTemplateActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ConsultingTemplateActivity.class)
							.putExtra("source", "air_flow_free")).setup().get();
			((EditText) form.findViewById(R.id.consult_content)).setText("餐后两小时血糖偏高怎么办呢");
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
			// Pending start requests are drained first so peekNextStartedActivity only sees what
			// this click starts.
			form.findViewById(R.id.right_btn).performClick();
			SignedIn.waitFor("the chat opens", () -> shadowOf(form).peekNextStartedActivity() != null);
			Intent chat = shadowOf(form).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals(2, ((ExpertInfo) chat.getParcelableExtra("expert")).getId());
			// end_time equals the order's will_end_at, so the chat belongs to the existing order
			// rather than a new one.
			assertEquals(order.get("will_end_at").getAsLong(), chat.getLongExtra("end_time", 0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void phoneCardAppliesForACallThatShowsInTheHistoryAndCanBeCancelled() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			// A phone number is set on the user before applying for a call, using the shared
			// SignedIn.PHONE.
			me.user.phone = SignedIn.PHONE;
			ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, 1, RuntimeEnvironment.getApplication());
			// Redeeming the code on the server yields a PhoneCard with one call, which the
			// application below uses up (left_count goes to 0).
			JsonObject card = SignedIn.post(server, me, "myself/cards", "{\"code\":\"CARD-PHONE-1\"}");
			assertEquals("PhoneCard", card.get("type").getAsString());

			PhoneListActivity phone = Robolectric.buildActivity(PhoneListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), PhoneListActivity.class).putExtra("expert", doctor))
					.setup().get();
			TextView apply = (TextView) phone.findViewById(R.id.apply_for_phone);
			// The apply button only becomes visible after the doctor's phone data has loaded.
			SignedIn.waitFor("the call can be applied for", () -> apply.isShown());
			apply.performClick();
			SignedIn.waitFor("the card count asks", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog title shows the remaining count, one call before applying.
			assertEquals("您还有1次电话咨询", ((TextView) ask.getWindow().findViewById(R.id.title)).getText().toString());
			ask.getWindow().findViewById(R.id.ok).performClick();
			// The same button's text switches to cancel_apply after the application succeeds, so
			// the next click cancels.
			SignedIn.waitFor("the call is applied for",
					() -> phone.getString(R.string.cancel_apply).equals(apply.getText().toString()));
			assertEquals(0, me.user.list("cards").get(0).getAsJsonObject().get("left_count").getAsInt());

			PhoneHistoryListActivity history = Robolectric.buildActivity(PhoneHistoryListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), PhoneHistoryListActivity.class).putExtra("expert", doctor))
					.setup().get();
			// The history shows exactly one entry after the first application.
			SignedIn.waitFor("the application is in the history", () -> statuses(history).size() == 1);

			// A second click on the same button cancels the application.
			apply.performClick();
			SignedIn.waitFor("the call is cancelled",
					() -> phone.getString(R.string.apply_for_telephone_booking).equals(apply.getText().toString()));
			// A new history screen is built to read the list after the cancel.
			PhoneHistoryListActivity again = Robolectric.buildActivity(PhoneHistoryListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), PhoneHistoryListActivity.class).putExtra("expert", doctor))
					.setup().get();
			SignedIn.waitFor("the cancellation is in the history", () -> statuses(again).size() == 2);
			// The cancelled entry is listed before the pending application.
			assertEquals(Arrays.asList("已取消", "申请中"), statuses(again));
		} finally {
			server.stop();
		}
	}

	@Test
	public void callScheduleListsTheDoctorsCallTimes() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			new SignedIn(server, "real_binded");
			UnbindDoctorProfileActivity profile = Robolectric.buildActivity(UnbindDoctorProfileActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), UnbindDoctorProfileActivity.class).putExtra("doctor_id", 1))
					.setup().get();
			TextView price = (TextView) profile.findViewById(R.id.graphic_consultation_price);
			// The price text confirms the doctor's profile has loaded before the call info is
			// tapped.
			SignedIn.waitFor("the profile loads", () -> "30.0元/次".equals(price.getText().toString()));
			profile.findViewById(R.id.call_info_layout).performClick();
			CallInformationActivity info = Robolectric.buildActivity(CallInformationActivity.class,
					shadowOf(profile).getNextStartedActivity()).setup().get();
			ListView times = (ListView) info.findViewById(R.id.call_information_list);
			// Doctor 1 has a single call time.
			assertEquals(1, times.getAdapter().getCount());
			android.view.View tuesday = times.getAdapter().getView(0, null, times);
			assertEquals("专家门诊", ((TextView) tuesday.findViewById(R.id.text_clinic_type)).getText().toString());
		} finally {
			server.stop();
		}
	}

	/** The shown status of each row of the history list (its adapter without the list's header and footer). */
	private static List<String> statuses(PhoneHistoryListActivity history) {
		try {
			// The history adapter is read from a private field named adapter; if the field is
			// renamed, this helper fails with an AssertionError.
			java.lang.reflect.Field f = PhoneHistoryListActivity.class.getDeclaredField("adapter");
			f.setAccessible(true);
			android.widget.BaseAdapter rows = (android.widget.BaseAdapter) f.get(history);
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < rows.getCount(); i++) {
				// Each row is built with a null convertView and parent, so each is a fresh view.
				shown.add(((TextView) rows.getView(i, null, null).findViewById(R.id.apply_status)).getText().toString());
			}
			return shown;
		} catch (ReflectiveOperationException e) {
			// Reflection failures become test failures instead of exceptions the test must
			// declare.
			throw new AssertionError(e);
		}
	}

	@Test
	public void privateDoctorAndVisitPagesOpenThePhoneConsultationWithTheirDoctor() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			new SignedIn(server, "real_binded");
			ConsultationActivity page = Robolectric.buildActivity(ConsultationActivity.class).setup().get();
			// The page's doctor name is already present after setup, with no waiting.
			assertEquals("赵敏", ((TextView) page.findViewById(R.id.doctor_name)).getText().toString());
			page.findViewById(R.id.phone).performClick();
			Intent phone = shadowOf(page).getNextStartedActivity();
			assertEquals(PhoneChatActivity.class.getName(), phone.getComponent().getClassName());
			// The private-doctor page's phone button uses doctor 2.
			assertEquals(2, ((ExpertInfo) phone.getParcelableExtra("expert")).getId());

			page.findViewById(R.id.visit).performClick();
			VisitActivity visit = Robolectric.buildActivity(VisitActivity.class, shadowOf(page).getNextStartedActivity())
					.setup().get();
			assertEquals("主任医师", ((TextView) visit.findViewById(R.id.doctor_postion)).getText().toString());
			visit.findViewById(R.id.phone).performClick();
			Intent leader = shadowOf(visit).getNextStartedActivity();
			assertEquals(PhoneChatActivity.class.getName(), leader.getComponent().getClassName());
			// The visit page's phone button uses doctor 1, a different doctor from the previous
			// page's.
			assertEquals(1, ((ExpertInfo) leader.getParcelableExtra("expert")).getId());
		} finally {
			server.stop();
		}
	}

	@Test
	public void consultationPageOpensInTheFrameWithMyDoctorAndAppliesForACall() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			me.user.phone = SignedIn.PHONE;
			// A phone card is redeemed up front so that the tap on the phone button has a card to
			// apply with.
			SignedIn.post(server, me, "myself/cards", "{\"code\":\"CARD-PHONE-1\"}");
			FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
			ConsultationFragment page = new ConsultationFragment();
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, page).commit();
			// The fragment only attaches once the main looper runs, so getView is available only
			// after this.
			ShadowLooper.idleMainLooper();
			assertEquals("咨询", ((TextView) page.getView().findViewById(R.id.title_text)).getText().toString());
			TextView name = (TextView) page.getView().findViewById(R.id.doctor_name);
			SignedIn.waitFor("my doctor shows", () -> "赵敏".equals(name.getText().toString()));
			page.getView().findViewById(R.id.phone).performClick();
			// Success is read from the server's calls object, keyed by doctor id as a string; "2"
			// is my doctor shown on the page.
			SignedIn.waitFor("the call is applied for", () -> me.user.object("calls").has("2"));
		} finally {
			server.stop();
		}
	}
}
