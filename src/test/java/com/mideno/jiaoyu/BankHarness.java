package com.mideno.jiaoyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the question-bank and mock-exam tests: the texts a screen shows, taps on them. The
 * screen is tall enough for a whole list.
 */
@Config(qualifiers = "w400dp-h2000dp")
public abstract class BankHarness extends Harness {

    /** The texts of the shown views under this one, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view skips its whole subtree, so pages and views that are not shown add no
        // texts.
        if (!view.isShown()) {
            return texts;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Runs the main thread until the screen shows this text. */
    protected void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity).contains(text));
    }

    /** The shown view with exactly this text. */
    protected static View withText(View root, String text) {
        // Depth-first search; the first match in child order wins, and a hidden parent hides
        // everything under it.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view whose text starts so. */
    protected static TextView startingWith(View root, String prefix) {
        // Same walk as withText, but matches a prefix.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = startingWith(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows this text, or the row around it that takes the tap. */
    protected void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            fail("nothing shows \"" + text + "\" in " + texts(root));
        }
        // Climbs to the nearest ancestor with a click listener, so tapping a label clicks its row.
        // If no ancestor has one, the topmost view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles the main looper so work posted by the click runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The last dialog shown that is still open and shows this text. */
    protected static Dialog dialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first and skips closed dialogs, so an older dialog with the same text is
        // never chosen.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Confirms the open dialog that shows this text with its positive button. */
    protected void confirm(String text) {
        Dialog dialog = dialog(text);
        if (dialog == null) {
            fail("no dialog shows \"" + text + "\"");
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that this one started last, with its extras, without starting it. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // When nothing was started, the class name compared is null and the assert fails. The
        // intent is taken but not started.
        assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** The view with this id nearest to the one that shows this text (in its row). */
    protected static View beside(Activity activity, String text, int id) {
        View view = withText(activity.getWindow().getDecorView(), text);
        // Walks up from the label until an ancestor contains the id; findViewById also matches the
        // view itself.
        while (view != null && view.findViewById(id) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            fail("nothing beside \"" + text + "\"");
        }
        return view.findViewById(id);
    }

    /** Logs in user 2, whose profile holds the teacher's (free) and the accountant's (paid) certificates. */
    protected void loginWithTwoCertificates() {
        loginAs("13800000002");
        // Written straight into the backend's user row after the login, not through the app.
        backend.db.find("users", "id", "2").put("cert", JSON.parseArray("[{\"pid\":1,\"cid\":2},{\"pid\":1,\"cid\":5}]"));
    }
}
