/*
 * Tests the support dialog against a local HelpDeskServer on the port named in the zendesk_url
 * resource. Before each test, the dialog labels, the initial subject and an empty description are
 * set and the server is started; after each test it is stopped. show opens the dialog for "uid-7",
 * field picks its text fields, and send fills in email and description, presses Send and returns
 * the notify lines the engine heard. The tests cover a full ticket, an empty email, a stopped
 * server and cancel.
 */
package com.norlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Nornetia.Android.GameTest;

import helpdesk.HelpDeskServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ZendeskTest extends GameTest {
	private HelpDeskServer server;

	@Before
	public void startHelpDesk() throws Exception {
		// The nine strings become, in order, the title, field labels, buttons and the toasts for
		// an empty field, a failure and success.
		Zendesk.addLocalizationData("Support", "Email", "Subject", "Describe it", "Cancel", "Send", "Fill in every field", "Not sent", "Sent");
		Zendesk.SetInitialSubject("Lost gems");
		Zendesk.SetInitialDescription("");
		// The server takes the URL's port, so the dialog's requests reach it.
		server = new HelpDeskServer(Uri.parse(activity.getString(com.Nornetia.Android.R.string.zendesk_url)).getPort());
	}

	@After
	public void stopHelpDesk() {
		server.stop();
	}

	private AlertDialog show() {
		Zendesk.show("uid-7");
		engine("");
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static EditText field(AlertDialog dialog, int index) {
		// Labels and fields alternate, so field index i is child 2i+1: email at 1, subject at 3,
		// description at 5.
		return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(2 * index + 1);
	}

	/** Presses Send and waits for the answer to reach the engine. */
	private static List<String> send(AlertDialog dialog, String email, String description) {
		field(dialog, 0).setText(email);
		field(dialog, 2).setText(description);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The prefix matches both Sent and SendFailed. An empty email sends nothing, so nothing is
		// waited for.
		waitFor(() -> email.isEmpty() || !engine("Zendesk.notifyMessageSen").isEmpty());
		return engine("Zendesk.notify");
	}

	@Test
	public void sendTicket() throws Exception {
		// Tags, checksum, app version and user id are carried in the next ticket.
		Zendesk.addTag("vip");
		Zendesk.addTag("android");
		Zendesk.addPackChecksum("c0ffee");
		Zendesk.addAppVersion("2.1");
		Zendesk.addUserId("player-9");
		AlertDialog dialog = show();
		assertEquals("Support", shadowOf(dialog).getTitle());
		assertEquals("Send", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Subject", ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(2)).getText().toString());
		assertEquals("Lost gems", field(dialog, 1).getText().toString());

		assertEquals("[Zendesk.notifyMessageSent, Zendesk.notifyZendeskClosed]", send(dialog, "me@example.com", "They vanished").toString());
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
		JSONObject ticket = new JSONObject(server.tickets().get(0));
		// Tags arrive as one string with a space before each tag, and credentials carry the uid
		// given to show.
		assertEquals("me@example.com|Lost gems|They vanished| vip android|c0ffee|2.1|player-9|uid-7|engine-hardware-key",
			ticket.getString("email") + "|" + ticket.getString("subject") + "|" + ticket.getString("description") + "|" + ticket.getString("tags")
			+ "|" + ticket.getString("pack_checksum") + "|" + ticket.getString("app_version") + "|" + ticket.getString("user_id")
			+ "|" + ticket.getString("credentials") + "|" + ticket.getString("hardware_key"));

		// The tags went with that show only.
		engine.Engine.calls.clear();
		// A second show after the first send carries no tags.
		send(show(), "me@example.com", "Again");
		assertEquals("", new JSONObject(server.tickets().get(1)).getString("tags"));
	}

	@Test
	public void emptyFieldSendsNothing() {
		AlertDialog dialog = show();
		// No engine line, a toast, the dialog stays open and no ticket reaches the server.
		assertEquals("[]", send(dialog, "", "It crashed").toString());
		assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(server.tickets().isEmpty());
	}

	@Test
	public void serverDown() {
		server.stop();
		// With the server down, the engine hears only the failure and the "Not sent" toast
		// appears.
		assertEquals("[Zendesk.notifyMessageSendFailed]", send(show(), "me@example.com", "It crashed").toString());
		assertEquals("Not sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancel() {
		// Cancel reports only that the dialog closed.
		show().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEngine("Zendesk.notify", "Zendesk.notifyZendeskClosed");
	}
}
