/*
 * Drives two side-menu screens under Robolectric against the test server that AppTestBase
 * provides. The settings test reads the seeded profile into the form and edits two fields. It then
 * feeds a picked image back through a faked activity result, saves, and checks both the server
 * record and the avatar file on disk. The contact test sends with fields missing one at a time and
 * picks a reason from its popup. It then sends once to an unreachable server before restoring the
 * real one, so the same screen must keep its input for a retry.
 */
package com.priritia.ccg.activities;

import static com.priritia.ccg.activities.MainScreenTest.menuItem;
import static com.priritia.ccg.activities.SideMenuTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priritia.ccg.AppTestBase;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J24 personal settings and J25 contact us, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest extends AppTestBase {

    @Test
    public void personalSettingsShowTheProfileAndSaveItWithANewAvatarKeepingTheDate() throws Exception {
        CoursesActivity main = loggedIn();
        menuItem(main, 1);
        PersonalSettingsActivity settings = (PersonalSettingsActivity) follow(main);
        // The expected values are the server's seeded student profile, listed in the same order as
        // the form fields are read.
        assertEquals(Arrays.asList("student", "student@example.com", "سارة أحمد", "14 - 05 - 2000", "انثى", "0500000001"),
                Arrays.asList(text(settings, R.id.un_et), text(settings, R.id.email_et), text(settings, R.id.full_name_et),
                        text(settings, R.id.birthdate_et), text(settings, R.id.gender_et), text(settings, R.id.phone_et)));

        type(settings, R.id.full_name_et, "سارة علي");
        type(settings, R.id.phone_et, "0500000099");
        // The old photo value and the avatar file's bytes are captured before the pick, so the
        // later asserts can prove that both changed.
        Object photo = server.user("student").get("photo");
        File avatar = new File(app.getFilesDir(), "usravtr1");
        byte[] before = Files.readAllBytes(avatar.toPath());
        click(settings, R.id.profil_avatar);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // No picker is really shown: the content resolver is told to serve a stub PNG for this
        // URI, and the pending result intent is answered with RESULT_OK carrying that URI.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/data/files/course2.png"));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        click(settings, R.id.footer);
        assertEquals(settings.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = server.user("student");
        // Only the edited name and phone change; the date goes back in the form it was shown in,
        // and the password stays as the server had it.
        assertEquals(Arrays.asList("سارة علي", "0500000099", "14 - 05 - 2000", "pass123"),
                Arrays.asList(user.get("full_name"), user.get("mobile"), user.get("birth_date"), user.get("password")));
        assertNotEquals(photo, user.get("photo"));
        // The avatar under the app's files directory is rewritten with the picked image, not only
        // the server's photo field.
        assertFalse(Arrays.equals(before, Files.readAllBytes(avatar.toPath())));

        // saved again from a fresh screen, the date comes back as it was
        settings = open(PersonalSettingsActivity.class);
        assertEquals("14 - 05 - 2000", text(settings, R.id.birthdate_et));
        click(settings, R.id.footer);
        assertEquals("14 - 05 - 2000", server.user("student").get("birth_date"));
    }

    @Test
    public void contactUsShakesEachEmptyFieldAndSendsAFullMessage() {
        signedInAs("student");
        CoursesActivity main = open(CoursesActivity.class);
        menuItem(main, 6);
        ContactUsActivity contact = (ContactUsActivity) follow(main);

        View send = contact.findViewById(R.id.footer);
        // With every field empty, one click shakes only the first missing field. The order of
        // checks is title, then message, then reason, and each shake is detected by an animation
        // being set on that view.
        send.performClick();
        assertNotNull(contact.findViewById(R.id.message_title_et).getAnimation());
        type(contact, R.id.message_title_et, "سؤال");
        send.performClick();
        assertNotNull(contact.findViewById(R.id.message_field).getAnimation());
        type(contact, R.id.message_field, "متى تصدر الدورة القادمة؟");
        send.performClick();
        assertNotNull(contact.findViewById(R.id.contact_reason).getAnimation());
        settle();
        // After settle, nothing has reached the server's mail records and the screen is still
        // open.
        assertEquals(0, server.records("mail").size());
        assertFalse(contact.isFinishing());

        click(contact, R.id.contact_reason);
        // The reason picker is a popup whose content is a LinearLayout of rows; the row at index 1
        // is tapped, and its text becomes the reason sent.
        PopupWindow reasons = shadowOf(app).getLatestPopupWindow();
        ((LinearLayout) reasons.getContentView()).getChildAt(1).performClick();
        click(contact, R.id.footer);
        Map<String, String> mail = server.records("mail").get(0);
        // The server keeps the reason under the key "reson", exactly as sent, next to the
        // signed-in student's id.
        assertEquals(Arrays.asList("1", "ملاحظات أو مشاكل تقنية حول أداء التطبيق", "سؤال", "متى تصدر الدورة القادمة؟"),
                Arrays.asList(mail.get("user_id"), mail.get("reson"), mail.get("message_title"), mail.get("message")));
        assertTrue(contact.isFinishing());

        // a message the server cannot take stays on the screen, without a spinner, to be sent again
        contact = open(ContactUsActivity.class);
        type(contact, R.id.message_title_et, "سؤال آخر");
        type(contact, R.id.message_field, "هل توجد شهادة؟");
        ((TextView) contact.findViewById(R.id.contact_reason)).setText("مشكلة في حساب المستخدم");
        // Nothing answers on port 1 of localhost, so the send fails. Afterwards no fragment (the
        // spinner) is left, and the activity stays open with its fields filled.
        PowerApp.save(app, PowerApp.SERVER, "http://localhost:1");
        click(contact, R.id.footer);
        assertTrue(contact.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(contact.isFinishing());
        // Pointing back at the test server lets the same click resend the kept input, which lands
        // as the second mail record.
        PowerApp.save(app, PowerApp.SERVER, server.base());
        click(contact, R.id.footer);
        assertEquals("هل توجد شهادة؟", server.records("mail").get(1).get("message"));
        assertTrue(contact.isFinishing());
    }
}
