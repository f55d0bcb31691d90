/*
 * Collects an email, subject and description in an AlertDialog and posts them, with the details
 * set beforehand through the static setters, to a URL read from a string resource. All settings
 * live in static fields shared by every dialog, so the setters must run before Builder for the
 * values to appear. The request runs on its own thread, and the outcome returns to the UI thread
 * for the toast and the Zendesk notification. The dialog stays open after a failed send so the
 * player can retry.
 */
package com.zendesk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlania.Zendesk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The support-ticket dialog: email, subject and description, sent with the game's details as a
 * JSON ticket in an HTTP POST to the help desk whose address is the zendesk_url string resource.
 * The outcome, and the dialog's closing, reach native code through com.norlania.Zendesk.
 */
public class ZendeskDialog {
	/**
	 * These values are read only when Send is pressed, so a setter called while the dialog is open
	 * still reaches that ticket.
	 */
	private static String sTags = "";
	private static String sPackChecksum = "";
	private static String sAppVersion = "";
	private static String sUserId = "";
	private static String sCredentials = "";
	private static String sInitialSubject = "";
	private static String sInitialDescription = "";

	/**
	 * Title, field and button labels are read when Builder runs; the fill, fail and success labels
	 * are read only when their toast appears.
	 */
	private static String sTitleLabel = "";
	private static String sEmailLabel = "";
	private static String sSubjectLabel = "";
	private static String sDescLabel = "";
	private static String sCancelLabel = "";
	private static String sSendLabel = "";
	private static String sFillLabel = "";
	private static String sFailLabel = "";
	private static String sSuccessLabel = "";

	public static void setTags(String tags) {
		sTags = tags;
	}

	public static void setPackChecksum(String packChecksum) {
		sPackChecksum = packChecksum;
	}

	public static void setAppVersion(String appVersion) {
		sAppVersion = appVersion;
	}

	public static void setUserId(String userId) {
		sUserId = userId;
	}

	public static void setCredentials(String credentials) {
		sCredentials = credentials;
	}

	public static void SetInitialSubject(String subject) {
		sInitialSubject = subject;
	}

	public static void SetInitialDescription(String description) {
		sInitialDescription = description;
	}

	public static void setLocalizationData(String titleLabel, String emailLabel, String subjectLabel, String descLabel, String cancelLabel,
			String sendLabel, String fillLabel, String failLabel, String successLabel) {
		sTitleLabel = titleLabel;
		sEmailLabel = emailLabel;
		sSubjectLabel = subjectLabel;
		sDescLabel = descLabel;
		sCancelLabel = cancelLabel;
		sSendLabel = sendLabel;
		sFillLabel = fillLabel;
		sFailLabel = failLabel;
		sSuccessLabel = successLabel;
	}

	/**
	 * Appends a caption and then its field to the vertical form, so the order of calls is the
	 * order on screen. The field is returned so the Send handler can read its text.
	 */
	private static EditText addField(LinearLayout form, String label, String text, int inputType) {
		TextView labelView = new TextView(form.getContext());
		labelView.setText(label);
		form.addView(labelView);
		EditText field = new EditText(form.getContext());
		field.setInputType(inputType);
		field.setText(text);
		form.addView(field);
		return field;
	}

	/**
	 * The dialog's builder. Send keeps the dialog open: with an empty field it shows the fill
	 * label, otherwise it sends the ticket and closes once the help desk took it.
	 */
	public static AlertDialog.Builder Builder(final Activity activity) {
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		// Only the email field starts empty; the subject and description start from the initial
		// text set beforehand.
		final EditText email = addField(form, sEmailLabel, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText subject = addField(form, sSubjectLabel, sInitialSubject, InputType.TYPE_CLASS_TEXT);
		final EditText description = addField(form, sDescLabel, sInitialDescription, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		return new AlertDialog.Builder(activity) {
			// create is overridden because the dialog's buttons exist only once it is shown, so
			// the Send listener has to be attached from onShow.
			@Override
			public AlertDialog create() {
				final AlertDialog dialog = super.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					public void onShow(DialogInterface d) {
						// Replacing the button's own click listener keeps AlertDialog from
						// dismissing on Send, which lets validation and a failed send leave the
						// form open.
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// A field holding only spaces has a nonzero length and counts as
								// filled.
								if (email.length() == 0 || subject.length() == 0 || description.length() == 0) {
									Toast.makeText(activity, sFillLabel, Toast.LENGTH_LONG).show();
									return;
								}
								send(activity, dialog, email.getText().toString(), subject.getText().toString(), description.getText().toString());
							}
						});
					}
				});
				// Runs on every dismissal, whether by Cancel, back, or the dismiss after a
				// successful send, so the closing notice always follows the outcome notices.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						Zendesk.notifyZendeskClosed();
					}
				});
				return dialog;
			}
		}
		.setTitle(sTitleLabel)
		.setView(form)
		.setNegativeButton(sCancelLabel, null)
		.setPositiveButton(sSendLabel, null);
	}

	private static void send(final Activity activity, final AlertDialog dialog, String email, String subject, String description) {
		// The resource is looked up by name at run time. If the app has none, the identifier is 0
		// and getString throws Resources.NotFoundException.
		final String address = activity.getString(activity.getResources().getIdentifier("zendesk_url", "string", activity.getPackageName()));
		final String ticket;
		try {
			// The ticket text is built on the UI thread before the worker starts, so the thread
			// only sends a finished string.
			ticket = new JSONObject()
				.put("email", email)
				.put("subject", subject)
				.put("description", description)
				.put("tags", sTags)
				.put("pack_checksum", sPackChecksum)
				.put("app_version", sAppVersion)
				.put("user_id", sUserId)
				.put("credentials", sCredentials)
				.put("hardware_key", Zendesk.getHardwareKey())
				.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		// Android forbids network access on the main thread, so the POST runs on a named worker
		// thread.
		new Thread(new Runnable() {
			public void run() {
				boolean sent = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// Connect and read each time out after 10 seconds; a timeout arrives as an
					// IOException and counts as a failure.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(ticket.getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					// Any 2xx status counts as sent; for example, 201 passes, while 302 or 422
					// leaves sent false.
					sent = code >= 200 && code < 300;
					connection.disconnect();
				} catch (IOException e) {
					sent = false;
				}
				final boolean sent_ = sent;
				// Toasts and dismiss must run on the UI thread, so the result is handed back
				// through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (sent_) {
							Toast.makeText(activity, sSuccessLabel, Toast.LENGTH_LONG).show();
							Zendesk.notifyMessageSent();
							// dismiss fires the dismiss listener, so notifyZendeskClosed follows
							// notifyMessageSent.
							dialog.dismiss();
						} else {
							Toast.makeText(activity, sFailLabel, Toast.LENGTH_LONG).show();
							Zendesk.notifyMessageSendFailed();
						}
					}
				});
			}
		}, "ZendeskDialog send").start();
	}
}
