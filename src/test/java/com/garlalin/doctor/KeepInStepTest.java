/*
 * Checks that the app follows server-side changes through chat CMD messages. Each test changes the
 * user's record on the server and then delivers a command: "update_doctors", "update_clinic" and
 * "update_profile" refetch into the local store, and "unbind_doctor" drops the clinic and reloads
 * the profile. A third test shows that text messages raise a notification only while no screen is
 * in front, naming one doctor or summarizing several. The main screen is opened first so the
 * doctors and clinic are stored, and the chat login comes before any message is delivered.
 */
package com.garlalin.doctor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.garlalin.MainActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor, clinic and profile kept in step with the server by cmd messages; messages notified in the background. */
@RunWith(RobolectricTestRunner.class)
public class KeepInStepTest {

	@Test
	public void updateCommandsFetchMyDoctorsClinicAndProfileAgain() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SignedIn me = new SignedIn(server, "real_binded");
			// Opening the main screen loads my doctors and clinic into the local store; the wait
			// below holds until the clinic is stored.
			MyDoctorsTest.main(app);
			SignedIn.waitFor("my clinic is kept", () -> ClinicDBHelper.getClinic(me.user.patientId, app) != null);
			EMChatManager.getInstance().login(me.user.easemobAccount, me.user.easemobPassword, null);

			// Only the server record changes here, so the local store gains doctor 3 only if the
			// command triggers a refetch.
			me.user.doctorIds.add(3);
			command("update_doctors");
			SignedIn.waitFor("the new doctor is kept", () -> names(app, me.user.patientId).contains("陈刚"));

			// Clinic 2 is the one named 城西高血压云诊所, so the awaited name proves the clinic was
			// fetched again.
			me.user.clinicId = 2;
			command("update_clinic");
			SignedIn.waitFor("the new clinic is kept",
					() -> "城西高血压云诊所".equals(ClinicDBHelper.getClinic(me.user.patientId, app).getName()));

			me.user.name = "王建军";
			command("update_profile");
			SignedIn.waitFor("the new name is kept",
					() -> "王建军".equals(UserDBHelper.getUser(me.user.patientId, app).getName()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unbindCommandDropsMyClinicAndReloadsMyProfile() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SignedIn me = new SignedIn(server, "real_binded");
			MyDoctorsTest.main(app);
			SignedIn.waitFor("my clinic is kept", () -> ClinicDBHelper.getClinic(me.user.patientId, app) != null);
			EMChatManager.getInstance().login(me.user.easemobAccount, me.user.easemobPassword, null);

			me.user.unbindable = true;
			SignedIn.post(server, me, "myself/unbind_doctor", "{}"); // the binding ends elsewhere
			// After the command the reloaded profile reports default_binded, and the stored clinic
			// is removed.
			command("unbind_doctor");
			SignedIn.waitFor("my profile is reloaded",
					() -> "default_binded".equals(UserDBHelper.getUser(me.user.patientId, app).getStatus()));
			assertNull(ClinicDBHelper.getClinic(me.user.patientId, app));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aMessageWhileNoScreenIsInFrontIsNotifiedWithTheDoctorsName() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SignedIn me = new SignedIn(server, "real_binded");
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
					new Intent(app, MainActivity.class).putExtra("isLogin", true)).setup();
			EMChatManager.getInstance().login(me.user.easemobAccount, me.user.easemobPassword, null);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

			MyDoctorsTest.reply("doctor_2", "化验单我看过了");
			// While a screen is in front, a message raises no notification.
			assertEquals("no notification while a screen is in front", 0, shadowOf(nm).size());

			// Pausing and stopping the screen puts the app in the background, so later messages
			// are notified.
			main.pause().stop();
			MyDoctorsTest.reply("doctor_1", "记得复查");
			assertEquals(1, shadowOf(nm).size());
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("医云健康 新消息提醒", shadowOf(n).getContentTitle().toString());
			// With one sender, the text names that doctor, 李华 for doctor_1.
			assertEquals("李华发来了一条消息", shadowOf(n).getContentText().toString());
			Intent click = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());

			MyDoctorsTest.reply("doctor_2", "饮食要清淡");
			n = shadowOf(nm).getAllNotifications().get(0);
			// The notification is replaced, not added, and counts only messages since the app went
			// to the background: one from doctor_1 and one from doctor_2 give 2 doctors and 2
			// messages, while the earlier doctor_2 message is not counted.
			assertEquals("2个医生，发来了2条消息", shadowOf(n).getContentText().toString());
		} finally {
			server.stop();
		}
	}

	/**
	 * Delivers a CMD message from "admin" carrying action to the chat manager, as if the server
	 * had pushed it.
	 */
	private static void command(String action) throws InterruptedException {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		message.setFrom("admin");
		message.addBody(new CmdMessageBody(action));
		EMChatManager.getInstance().receiveMessage(message);
		// This condition holds from the start; the wait that follows each command in the tests is
		// what checks its effect.
		SignedIn.waitFor("", () -> true);
	}

	/**
	 * Lists the names of the doctors held in the local store for patientId, in store order.
	 */
	private static List<String> names(Context app, String patientId) {
		List<String> names = new ArrayList<String>();
		for (ExpertInfo e : ExpertDBHelper.getExpertList(patientId, app)) {
			names.add(e.getName());
		}
		return names;
	}
}
